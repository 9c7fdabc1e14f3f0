package unnamed;

/**
 * A room subscriber: a user who watches a room from outside the chat (SBSCRBRM) and is listed
 * among its users under a name reserved in the group. It holds the subscriber's address, unique
 * session id, reserved name and the country of the address.
 */
public final class ServiceHandle {
	private final ChatGroup group;
	private final String ip;
	private final String sessionId;
	private final String name;
	private final String country;

	public ServiceHandle(ChatGroup group, String ip, String sessionId, String name, String country) {
		this.group = group;
		this.ip = ip;
		this.sessionId = sessionId;
		this.name = name;
		this.country = country;
	}

	public final String getName() {
		return name;
	}

}
