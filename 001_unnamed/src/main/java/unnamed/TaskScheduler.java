package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks once after a delay, such as a pay-per-minute charge that is tried again a minute
 * later.
 */
public final class TaskScheduler {

	private static final TaskScheduler instance = new TaskScheduler();

	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1,
			new NamedThreadFactory("scheduled task thread"));

	private TaskScheduler() {
	}

	public static TaskScheduler getInstance() {
		return instance;
	}

	public final ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit) {
		return executor.schedule(task, delay, unit);
	}
}
