package unnamed;

/**
 * The log executor under the name some callers use: LogDispatcher.getInstance() is the
 * LoggerExecutor.
 */
public final class LogDispatcher {

	private LogDispatcher() {
	}

	public static LoggerExecutor getInstance() {
		return LoggerExecutor.getInstance();
	}
}
