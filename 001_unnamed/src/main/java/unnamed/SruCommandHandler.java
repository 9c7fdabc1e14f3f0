package unnamed;

/**
 * SRU: a packet a peer server relays to one user (UserSession2.sendServerUpdate): SRU gn (group),
 * un (user name), uid and the packet as child. Every child goes to the sessions of that user on
 * this server; a user not here is skipped.
 */
public final class SruCommandHandler implements MessageHandler2 {

	@Override
	public final void handle(Connection2 connection, Object value) {
		Message2 packet = (Message2) value;
		ChatGroup group = ChatGroup.findGroup(packet.getField("gn").getType());
		if (group == null) {
			return;
		}
		UserSession user = group.findMember(packet.getField("un").getType());
		if (user == null) {
			return;
		}
		for (Message2 child : packet.getChildren()) {
			user.broadcast(child);
		}
	}
}
