package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import com.alsara.jchat.ServerBootstrap2;

/**
 * The subscription of one outside connection (SBSCRBRM) to one room: the subscribers it brought
 * in, each listed among the room's users under a name reserved in the group, and the connection
 * the room's traffic is relayed to.
 */
public final class ChatRoomSession {

	private final ChatGroup group;

	private final ChatRoom room;

	private final Connection2 connection;

	private final ConcurrentHashMap<String, ServiceHandle> subscribers = new ConcurrentHashMap<String, ServiceHandle>();

	public ChatRoomSession(ChatGroup group, ChatRoom room, Connection2 connection) {
		this.group = group;
		this.room = room;
		this.connection = connection;
	}

	/**
	 * Adds a subscriber under its reserved name.
	 */
	public final void register(String name, ServiceHandle subscriber) {
		this.subscribers.put(name.toLowerCase(), subscriber);
	}

	public final ServiceHandle[] getHandlers() {
		return this.subscribers.values().toArray(new ServiceHandle[0]);
	}

	/**
	 * Relays a message to the subscribing connection.
	 */
	public final void broadcast(Message2 message) {
		this.connection.write(message, false);
	}

	/**
	 * Drops the subscriber of that name (UNSBSCRBRM).
	 */
	public final void setUserName(String name) {
		this.subscribers.remove(name.toLowerCase());
	}

	/**
	 * Ends the subscription when its connection closes: the subscribers' names are released.
	 */
	public final void closeAll() {
		for (String name : this.subscribers.keySet()) {
			this.group.removePolicy(name);
		}
		this.subscribers.clear();
		ServerBootstrap2.getMessageBundle().remove(this.connection.getSessionId());
	}
}
