package unnamed;

import java.util.concurrent.Executor;

/**
 * Executor that runs each task on a new daemon thread.
 */
final class DaemonExecutor implements Executor
{

	/**
	 * Instantiates a new daemon executor.
	 *
	 * @param server the owning server
	 */
	DaemonExecutor(SocketClient server)
	{
	}

	@Override
	public final void execute(Runnable runnable)
	{
		// Each task gets its own new daemon thread, with no pooling or limit, so running tasks
		// never keep the JVM alive.
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}
}
