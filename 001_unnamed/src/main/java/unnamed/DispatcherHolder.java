package unnamed;

/**
 * Holds the single LoggerExecutor; the class loads, and creates it, on first use.
 */
final class DispatcherHolder {

	static final LoggerExecutor dispatcher = new LoggerExecutor();

	private DispatcherHolder() {
	}
}
