package unnamed;

import org.apache.log4j.Logger;

/**
 * A named thread that calls runTick() every ten seconds until it is interrupted. A failing tick is
 * logged and the next one still runs.
 */
public abstract class PeriodicTask extends Thread {

	protected static final Logger log = Logger.getLogger(PeriodicTask.class);

	private static final long TICK_MILLIS = 10000L;

	protected PeriodicTask() {
		this.setName("GroupAndRoomTask Thread");
	}

	public abstract void runTick();

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(TICK_MILLIS);
				runTick();
			} catch (Exception e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "group and room task error: " + e, 2));
			}
		}
	}
}
