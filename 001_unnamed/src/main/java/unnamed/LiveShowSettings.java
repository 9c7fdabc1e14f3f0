package unnamed;

/**
 * A room's live show: on/off, and who may talk while it is on. The talk permissions are one
 * "0"/"1" flag per level: 0 admin, 1 room owner, 2 moderator, 3 member, 4 guest.
 */
public final class LiveShowSettings extends ToggleState {
	private volatile String talkPermissions = "11111";

	public final String getTalkPermissions() {
		return talkPermissions;
	}

	public final void setTalkPermission(String talkPermissions) {
		this.talkPermissions = (talkPermissions == null) ? "" : talkPermissions;
	}

	/** A level missing from the flags may talk. */
	public final boolean allows(int level) {
		String flags = talkPermissions;
		return level >= flags.length() || flags.charAt(level) == '1';
	}
}
