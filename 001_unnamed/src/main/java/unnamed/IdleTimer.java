package unnamed;

/**
 * The forum and CMS post notifier settings of a group (server.xml new-post-notifier): the switch,
 * the most posts a poster may send per minute (0 for no limit), the password and the hosts that
 * may post.
 */
public final class IdleTimer {

	private boolean enabled = false;

	private int value = 0;

	private String password = "";

	private final HostAllowList allowList = new HostAllowList();

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final int getValue() {
		return value;
	}

	public final void setPostFrequencyLimit(int value) {
		this.value = value;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final HostAllowList getAllowList() {
		return allowList;
	}

	public final HostAllowList getAddresses() {
		return allowList;
	}
}
