package unnamed;

/**
 * The log executor under the name some callers use: EventBus.getInstance() is the LoggerExecutor.
 */
public final class EventBus {

	private EventBus() {
	}

	public static LoggerExecutor getInstance() {
		return LoggerExecutor.getInstance();
	}
}
