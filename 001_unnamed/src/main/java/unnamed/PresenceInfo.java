package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user of this group who is logged in on another server of the cluster (or the web
 * messenger), not here: its profile, and its sessions there (UserSession2, keyed by session
 * id). Messages to the user go to those sessions through the session store.
 */
public final class PresenceInfo {
	private final String groupName;
	private final String userName;
	private final String ip;
	private final boolean guest;
	private volatile String nickname;
	private volatile String avatar;
	private volatile int status = 0;
	private final ConcurrentHashMap members = new ConcurrentHashMap();

	public PresenceInfo(String groupName, String userName, String nickname, String avatar, String ip, boolean guest) {
		this.groupName = groupName;
		this.userName = userName;
		this.nickname = nickname;
		this.avatar = avatar;
		this.ip = ip;
		this.guest = guest;
	}

	public final String getGroupName() {
		return groupName;
	}

	public final String getUserName() {
		return userName;
	}

	public final String getName() {
		return userName;
	}

	public final String getNickname() {
		return nickname;
	}

	public final String getAlias() {
		return nickname;
	}

	public final String getDisplayName() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final int getStatus() {
		return status;
	}

	public final String getIp() {
		return ip;
	}

	public final boolean isGuest() {
		return guest;
	}

	/** Adds one of the user's sessions on another server. */
	public final void addMember(UserSession2 member) {
		members.put(member.getSessionId(), member);
	}

	/** The user's sessions (UserSession2); remove() drops one. */
	public final Iterator memberIterator() {
		return members.values().iterator();
	}

	public final int getCount() {
		return members.size();
	}

	/** The servers (routes) the user's sessions are on, comma separated, each once. */
	public final String getChannelList() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = members.values().iterator(); it.hasNext();) {
			String route = ((UserSession2) it.next()).getRoute();
			if (("," + sb + ",").indexOf("," + route + ",") == -1) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(route);
			}
		}
		return sb.toString();
	}

	/** Sends the message to each of the user's sessions on the other servers. */
	public final void send(Message2 message) {
		for (Iterator it = members.values().iterator(); it.hasNext();) {
			((UserSession2) it.next()).sendServerUpdate(message);
		}
	}

	public final void sendMessage(Message2 message) {
		send(message);
	}

	/** Adds the user's presence (name, nickname, avatar and status) to the node as a "u" child. */
	public final void appendTo(Message2 node) {
		Message2 u = new Message2("u");
		u.putField("id", userName);
		u.putField("nickname", nickname);
		u.putField("avatar", avatar);
		u.putField("st", String.valueOf(status));
		node.addChild(u);
	}
}
