package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The user groups of a chat group (server.xml user-groups), each with its permissions, found by
 * name without regard to case and listed in the order they were added.
 */
public final class StatsCollector implements Cloneable {

	private LinkedHashMap<String, CaseInsensitiveKey> groups = new LinkedHashMap<String, CaseInsensitiveKey>();

	public final synchronized boolean hasGroup(String name) {
		return groups.containsKey(name.toLowerCase());
	}

	/**
	 * Null when there is no user group of that name.
	 */
	public final synchronized CaseInsensitiveKey getGroup(String name) {
		return groups.get(name.toLowerCase());
	}

	/**
	 * A user group of the same name is replaced.
	 */
	public final synchronized void addGroup(CaseInsensitiveKey group) {
		groups.put(group.getKey().toLowerCase(), group);
	}

	public final synchronized ArrayList<CaseInsensitiveKey> getGroups() {
		return new ArrayList<CaseInsensitiveKey>(groups.values());
	}

	/**
	 * A registry of its own, listing the same user group entries.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final synchronized StatsCollector clone() {
		try {
			StatsCollector copy = (StatsCollector) super.clone();
			copy.groups = (LinkedHashMap<String, CaseInsensitiveKey>) groups.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Moves the logged-in user of that name, if any, to another user group.
	 */
	public final void updateAccount(ChatGroup group, String userName, String userGroup) {
		UserSession member = group.findMember(userName);
		if (member != null) {
			member.getSettings().setUserGroup(userGroup);
		}
	}

	/**
	 * The user group list as the client reads it: one "ugp" child per group with its name n and a
	 * "upms" child with the permission flags ("1" or "0") and the rooms limit prl, the same fields
	 * that an edit of the list (EUGPLST) sends back. The requester's rooms do not change the list.
	 */
	public final Message2 recordRequest(String command, Object rooms) {
		Message2 reply = new Message2(command);
		for (Iterator<CaseInsensitiveKey> it = getGroups().iterator(); it.hasNext();) {
			CaseInsensitiveKey group = it.next();
			UserPermission sd = group.getStore();
			Message2 ugp = new Message2("ugp");
			ugp.putField("n", group.getKey());
			Message2 upms = new Message2("upms");
			upms.putField("eli", sd.isMuted() ? "1" : "0");
			upms.putField("ecg", sd.isHidden() ? "1" : "0");
			upms.putField("ebs", sd.isLocked() ? "1" : "0");
			upms.putField("ers", sd.isPinned() ? "1" : "0");
			upms.putField("ess", sd.isStarred() ? "1" : "0");
			upms.putField("eum", sd.isArchived() ? "1" : "0");
			upms.putField("ems", sd.isBlocked() ? "1" : "0");
			upms.putField("esm", sd.isFlagged() ? "1" : "0");
			upms.putField("egs", sd.isVisible() ? "1" : "0");
			upms.putField("eilh", sd.isEnabled() ? "1" : "0");
			upms.putField("ea", sd.isActive() ? "1" : "0");
			upms.putField("est", sd.isReserved() ? "1" : "0");
			upms.putField("efs", sd.isDeleted() ? "1" : "0");
			upms.putField("emtp", sd.isVerified() ? "1" : "0");
			upms.putField("prl", String.valueOf(sd.getLimit()));
			upms.putField("ecavt", sd.isCustomAvatarEnabled() ? "1" : "0");
			upms.putField("evc", sd.isVirtualCurrencyEnabled() ? "1" : "0");
			upms.putField("esccnct", sd.isSocialConnectEnabled() ? "1" : "0");
			ugp.addChild(upms);
			reply.addChild(ugp);
		}
		return reply;
	}
}
