/*
 * Runs invitation tasks on a fixed pool of imInvitationWorkers named threads. The unbounded
 * LinkedBlockingQueue makes submit queue extra tasks rather than reject them.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.alsara.jchat.ServerBootstrap2;

public final class InviteThreadPool {
	private final ExecutorService executor = new ThreadPoolExecutor(ServerBootstrap2.imInvitationWorkers, ServerBootstrap2.imInvitationWorkers, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("im inviation thread"));

	public final void submit(Runnable task) {
		this.executor.execute(task);
	}
}
