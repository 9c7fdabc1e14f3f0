/*
 * Runs one invitation module chosen by the client's token: an MsnTask for "msn", a
 * NotificationSender for "gmail", and a StartupModule otherwise. The constructor hands the module
 * to the client, and run launches it and waits for its worker thread.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ImInvitationTask implements Runnable {
	private static final Logger log = Logger.getLogger(ImInvitationTask.class);
	
	private ModuleBase task;
	
	public ImInvitationTask(AppSettings ctx, AbstractClient client, ModuleListener handler) {
		task = client.getToken().equals("msn") ? new MsnTask(ctx, client, handler) :
			client.getToken().equals("gmail") ? new NotificationSender(ctx, client, handler) :
				new StartupModule(ctx, client, handler);
		client.send(task);
	}
	
	@Override
	public void run() {
		Thread t = null;
		try {
			t = task.launch().getWorkerThread();
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Execute im inviation task error: " + e, 2));
		} finally {
			if (t != null) {
				// Joining keeps this runnable busy until the worker ends; an interrupt while
				// waiting is ignored.
				try {t.join();} catch (Exception e) {}
			}
		}
	}
}
