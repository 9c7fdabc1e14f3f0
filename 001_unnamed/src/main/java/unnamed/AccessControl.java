package unnamed;

/**
 * Server-level access to the API for super admins: the fcserver.xml host/allow-access-from node,
 * with its password and the hosts it allows.
 */
public final class AccessControl {

	private boolean enabled = false;

	private String password = "";

	private final HostAllowList allowedHosts = new HostAllowList();

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final HostAllowList getAllowedHosts() {
		return allowedHosts;
	}
}
