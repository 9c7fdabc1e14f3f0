/*
 * Logs a message-processing failure with the remote address, the offending data and the throwable,
 * handing the write to LoggerExecutor as a DelayedLogTask instead of logging on the caller's
 * thread.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ErrorLogger {

    private static final Logger logger = Logger.getLogger(ErrorLogger.class);

    public final void logError(Connection2 connection, Object data, Throwable error) {
        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("Error message processing from :").append(connection.getRemoteSocketAddress()).append(" ,error catched -- ").append(data).append(" -- ").append(error).toString(), 2));
    }
}
