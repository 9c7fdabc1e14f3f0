package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class BanListSyncTask extends ItemRegistry {

	private ChatGroup room;

	static {
		Logger.getLogger(BanListSyncTask.class);
	}

	public BanListSyncTask(ChatGroup room) {
		this.room = room;
	}
	
	public final void reloadBans() {
		CopyOnWriteArrayList bans = this.room.getMessageRouter().getPendingBans();
		for (Iterator iterator = bans.iterator(); iterator.hasNext();) {
			BanReason item = (BanReason) iterator.next();
			String userName = null;
			if (item.getName().length() > 0) {
				userName = item.getName();
			}
			String userIp = null;
			if (item.getId().length() > 0) {
				userIp = item.getId();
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
			this.room.getMessageRouter().store(this.values());
		} else {
			code = 1;
		}

		return code;
	}
	
	public final int addBanKey(RangeEntry keyBanKey) {
		int code = 0;

		if (this.find(keyBanKey) != null) {
			this.room.getMessageRouter().store(this.values());
		} else {
			code = 3;
		}
		return code;
	}

	public final int applyPendingBans() {
		this.clear();
		this.room.getMessageRouter().store(this.values());
		return 0;
	}

	public final void flushExpiredBans() {
		if (this.items.expireBefore(System.currentTimeMillis()).size() > 0) {
			this.room.getMessageRouter().store(this.values());
		}
	}

}
