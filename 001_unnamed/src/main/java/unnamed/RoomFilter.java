package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ban list of one room (table room_ban_list). Entries are matched by user name, address (or
 * address range) and uuid; a ban with a duration ends by itself, one with duration 0 lasts until
 * it is lifted. Every change is written to the group storage.
 */
public final class RoomFilter {
	private final ChatRoom room;
	private final ResourceIndex bans = new ResourceIndex();

	public RoomFilter(ChatRoom room) {
		this.room = room;
	}

	private static String valueOrNull(String value) {
		return (value == null || value.length() == 0) ? null : value;
	}

	/** Fills the list from the rows read from storage, without writing them back. */
	public final synchronized void load(List list) {
		bans.clear();
		for (Iterator it = list.iterator(); it.hasNext();) {
			BanReason ban = (BanReason) it.next();
			bans.add(new RangeEntry(valueOrNull(ban.getUserName()), valueOrNull(ban.getUserIp()), valueOrNull(ban.getUuid())), ban);
		}
	}

	/** True when the key matches a ban that has not ended. */
	public final synchronized boolean isBlockedEntry(RangeEntry key) {
		flush();
		return bans.contains(key);
	}

	/** Adds a ban: 0 when added and saved, 1 when the key is already banned, 2 on a storage error. */
	public final synchronized int put(RangeEntry key, BanReason ban) {
		flush();
		if (!bans.add(key, ban)) {
			return 1;
		}
		if (!room.getServer().getStorage().addRoomBanListLog(room.getRoomKey(), ban)) {
			bans.remove(key);
			return 2;
		}
		return 0;
	}

	/** The bans that have not ended. */
	public final synchronized BanReason[] getAll() {
		flush();
		return (BanReason[]) bans.getAll().toArray(new BanReason[0]);
	}

	/** Lifts the ban matching the key: 0 when lifted, 3 when none matches. */
	public final synchronized int unban(RangeEntry key) {
		BanReason ban = bans.remove(key);
		if (ban == null) {
			return 3;
		}
		room.getServer().getStorage().addBans(room.getRoomKey(), ban);
		return 0;
	}

	/** Lifts every ban of the room: 0, or 2 on a storage error. */
	public final synchronized int unbanAll() {
		bans.clear();
		return room.getServer().getStorage().isBannedName(room.getRoomKey()) ? 0 : 2;
	}

	/** Drops the bans whose duration has run out, from the list and from storage. */
	public final synchronized void flush() {
		long now = System.currentTimeMillis();
		ArrayList ended = new ArrayList();
		for (Iterator it = bans.getAll().iterator(); it.hasNext();) {
			BanReason ban = (BanReason) it.next();
			if (ban.getDuration() > 0 && ban.getStartTime() + ban.getDuration() <= now) {
				ended.add(ban);
			}
		}
		if (ended.size() > 0) {
			for (Iterator it = ended.iterator(); it.hasNext();) {
				bans.remove(((BanReason) it.next()).getEntry());
			}
			room.getServer().getStorage().addBans(room.getRoomKey(), (BanReason[]) ended.toArray(new BanReason[0]));
		}
	}
}
