package unnamed;

/**
 * The access settings of one side of a group's data API (query or push): on/off, the API
 * password and the hosts allowed to call it.
 */
public final class MessageQueue extends ToggleState {

	private volatile String password = "";

	private final HostAllowList allowList = new HostAllowList();

	public final void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public final HostAllowList getAllowList() {
		return this.allowList;
	}

	public final HostAllowList getBuffer() {
		return getAllowList();
	}
}
