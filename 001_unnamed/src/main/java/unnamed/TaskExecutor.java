/*
 * Runs tasks on a named pool. Because the queue is unbounded, the pool never grows past its one
 * core thread, so tasks run one at a time in submission order.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor
{
    private final ExecutorService executor = new ThreadPoolExecutor(1, 5, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("group reach license limit notify task thread"));

    public final void execute(Runnable runnable)
    {
        this.executor.execute(runnable);
    }
}
