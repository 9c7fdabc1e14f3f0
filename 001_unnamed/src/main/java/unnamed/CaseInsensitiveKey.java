package unnamed;

/**
 * A user group (admin level): its name, compared without case, and its permissions.
 */
public final class CaseInsensitiveKey {

	private final String key;

	private final UserPermission permission = new UserPermission();

	public CaseInsensitiveKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/** The group's permissions, live: setters change the group. */
	public UserPermission getPermission() {
		return permission;
	}

	// The names other callers use for the permissions.
	public UserPermission getPermissions() {
		return permission;
	}

	public UserPermission getStore() {
		return permission;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CaseInsensitiveKey && key.equalsIgnoreCase(((CaseInsensitiveKey) other).key);
	}

	@Override
	public int hashCode() {
		return key.toLowerCase().hashCode();
	}
}
