package unnamed;

public final class StreamConfigFactory {
	/**
	 * Every call builds a new BroadcasterRegistry (the room's media seats), and nothing is cached.
	 */
	public static BroadcasterRegistry create(ChatRoom room) {
		return new BroadcasterRegistry(room);
	}
}
