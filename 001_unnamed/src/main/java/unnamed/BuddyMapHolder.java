package unnamed;

import java.util.HashMap;

/**
 * The result of loading a friend list: the result code, and the buddies read (keyed by the
 * lower-cased buddy name).
 */
public final class BuddyMapHolder extends ConnectionInfo2 {

	private HashMap buddyMap = new HashMap();

	public final HashMap getBuddyMap() {
		return this.buddyMap;
	}

	public final void setBuddyMap(HashMap buddyMap) {
		this.buddyMap = buddyMap;
	}
}
