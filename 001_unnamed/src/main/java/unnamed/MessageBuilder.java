package unnamed;

import java.util.Iterator;

/**
 * Cluster relay of a group change made by an admin: build wraps the change as an "SRUM" packet for
 * the peer servers, and the handler applies an incoming one on this server and passes it on to the
 * group's local clients.
 */
public final class MessageBuilder implements MessageHandler2 {

	public final void handle(final Connection2 connection, final Object value) {
		final Message2 packet = (Message2) value;
		final ChatGroup group = ChatGroup.findGroup(packet.getField("gn").getType());
		if (group == null)
			return;
		for (Iterator it = packet.getChildren().iterator(); it.hasNext();) {
			final Message2 child = (Message2) it.next();
			final String type = child.getName();
			if (type.equals("ChangedRoom")) {
				RoomEditHandler.getInstance().applyRoomChange(group, child.getField("id").getType(), child);
				group.requestSender.broadcastToGroups(child, false);
			} else if (type.equals("ChangeAdminPwd")) {
				// The origin server already saved the shared config; only the account here changes.
				final String user = child.getField("un").getType();
				final String userGroup = child.getField("ugp").getType();
				final UserAccount account = group.getAdmin(user);
				if (account != null) {
					account.setPassword(child.getField("md5pwd").getType());
					account.setEncrypted(true);
					account.setRole(userGroup);
					group.getStatsCollector().updateAccount(group, user, userGroup);
				}
			} else if (!type.equals("ULS")) {
				// ULS carries a peer user's login state and address for the servers, not the clients.
				group.requestSender.broadcastToAll(child, false);
			}
		}
	}

	public static Message2 build(final String group, final Message2 child) {
		final Message2 m = new Message2("SRUM");
		m.putField("gn", group);
		m.addChild(child.clone());
		return m;
	}
}
