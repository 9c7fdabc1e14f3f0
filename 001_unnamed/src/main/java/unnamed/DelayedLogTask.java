package unnamed;

/**
 * One log line, written on a LoggerExecutor thread. Levels: 0 warn, 1 info, 2 error, 3 (and any
 * other) debug. The message object reaches log4j unchanged, so layouts can cast it back.
 */
public class DelayedLogTask implements Runnable {

	private final LogSource source;

	private final Object message;

	private final int level;

	public DelayedLogTask(LogSource source, Object message, int level) {
		this.source = source;
		this.message = message;
		this.level = level;
	}

	public final void run() {
		switch (level) {
		case 0:
			source.getLogger().warn(message);
			break;
		case 1:
			source.getLogger().info(message);
			break;
		case 2:
			source.getLogger().error(message);
			break;
		default:
			source.getLogger().debug(message);
		}
	}
}
