package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class SessionManager extends ItemRegistry {

	private ChatGroup room;

	static {
		Logger.getLogger(SessionManager.class);
	}

	public SessionManager(ChatGroup room) {
		this.room = room;
	}
	
	public final void reloadBans() {
		CopyOnWriteArrayList bans = this.room.getStorage().getSharedList();
		for (Iterator iterator = bans.iterator(); iterator.hasNext();) {
			BanReason item = (BanReason) iterator.next();
			String userName = null;
			if (item.getName().length() > 0) {
				userName = item.getName();
			}
			String userIp = null;
			if (item.getUserIp().length() > 0) {
				userIp = item.getUserIp();
			}
			String userKey = null;
			if (item.getKey().length() > 0) {
				userKey = item.getKey();
			}
			this.add(new RangeEntry(userName, userIp, userKey), item);
		}
	}

	public final int addBan(RangeEntry pattern, BanReason ban) {
		int code = 0;
	
		if (this.add(pattern, ban)) {
			this.room.getStorage().updateBanList(this.values());
		} else {
			code = 1;
		}

		return code;
	}
	
	public final int addBanKey(RangeEntry keyBanKey) {
		int code = 0;

		if (this.find(keyBanKey) != null) {
			this.room.getStorage().updateBanList(this.values());
		} else {
			code = 3;
		}
		return code;
	}

	public final int applyPendingBans() {
		this.clear();
		this.room.getStorage().updateBanList(this.values());
		return 0;
	}

	public final void flushExpiredBans() {
		if (this.state.removeExpired(System.currentTimeMillis()).size() > 0) {
			this.room.getStorage().updateBanList(this.values());
		}
	}

	/*
	 * The names the group and the ban commands use.
	 */

	/** Loads the group's stored bans. */
	public final void initialize() {
		reloadBans();
	}

	public final boolean isBlocked(RangeEntry key) {
		return contains(key);
	}

	public final boolean isBlockedEntry(RangeEntry key) {
		return contains(key);
	}

	public final boolean isReserved(RangeEntry key) {
		return contains(key);
	}

	/** Lifts the ban of that key: 0 done, 3 no such ban. */
	public final int unban(RangeEntry key) {
		return addBanKey(key);
	}

	public final int unbanAll() {
		return applyPendingBans();
	}

	public final BanReason[] getBans() {
		return values();
	}
}
