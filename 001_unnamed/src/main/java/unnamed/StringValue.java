package unnamed;

/**
 * One traffic sample of a group: the server it was counted on, the user count and the time.
 */
public final class StringValue extends TimedCounter {

	private String serverId;

	public void setValue(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId;
	}
}
