package unnamed;

public final class StreamConfigFactory {
	/**
	 * Every call builds a new StreamConfig, and nothing is cached.
	 */
	public static StreamConfig create(ChatRoom room) {
		return new StreamConfig(room);
	}
}
