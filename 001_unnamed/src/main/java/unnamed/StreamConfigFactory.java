package unnamed;

public final class StreamConfigFactory {
	/**
	 * Every call builds a new SessionRegistry2 (the room's media seats), and nothing is cached.
	 */
	public static SessionRegistry2 create(ChatRoom room) {
		return new SessionRegistry2(room);
	}
}
