/*
 * Handles a message whose service is not found by submitting a log task with the sender's remote
 * address and the argument; nothing is sent back.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ServiceNotFoundHandler implements MessageHandler2 {
	private static final Logger log = Logger.getLogger(ServiceNotFoundHandler.class);

	@Override
	public final void handle(Connection2 conn, Object arg) {
		String logString = "Error message processing from :" + conn.getRemoteSocketAddress()
				+ " ,service not found -- " + arg;

		LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(log), logString,2));
	}
}
