package unnamed;

/**
 * The same log task as DelayedLogTask, under the name some callers use.
 */
public final class LogEvent extends DelayedLogTask {

	public LogEvent(LogSource source, Object message, int level) {
		super(source, message, level);
	}
}
