package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The subscriber connections of a room (SBSCRBRM), keyed by the connection's session id.
 */
public final class RoomSubscribers {
	private final ConcurrentHashMap sessions = new ConcurrentHashMap();

	public final ChatRoomSession get(String sessionId) {
		return (ChatRoomSession) sessions.get(sessionId);
	}

	/** Adds the session unless one is there already; returns the one that was there, or null. */
	public final ChatRoomSession put(String sessionId, ChatRoomSession session) {
		return (ChatRoomSession) sessions.putIfAbsent(sessionId, session);
	}

	public final ChatRoomSession[] getHandlers() {
		return (ChatRoomSession[]) sessions.values().toArray(new ChatRoomSession[0]);
	}
}
