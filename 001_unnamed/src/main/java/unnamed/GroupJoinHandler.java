package unnamed;

/**
 * AFG: a user of an outside client (another server of the cluster or the web messenger) joins
 * the group without a chat session here: &lt;AFG g un [nk] uip usid/&gt;, with the field names of
 * SBSCRBRM. The user is kept as a presence of the group (its name is taken while present, and
 * private messages reach it through the session store). The reply is the request with "r":
 * 0 joined, 1 no such group.
 */
public final class GroupJoinHandler implements MessageHandler2 {
	private static final GroupJoinHandler INSTANCE = new GroupJoinHandler();

	public static GroupJoinHandler getInstance() {
		return INSTANCE;
	}

	private GroupJoinHandler() {
	}

	@Override
	public final void handle(Connection2 conn, Object o) {
		ConnectionLimiter.activeConnections.remove(conn);
		Message2 request = (Message2) o;
		Message2 response = request.clone();
		String userName = request.getField("un").getType();
		String nickname = (request.getField("nk") != null) ? request.getField("nk").getType() : userName;
		String userIp = request.getField("uip").getType();
		String sessionId = request.getField("usid").getType();

		int resultCode = 1;
		ChatGroup group;
		if ((group = ChatGroup.findGroup(request.getField("g").getType())) != null) {
			PresenceInfo presence = group.addChannel(userName, new PresenceInfo(group.getGroupName(), userName, nickname, "", userIp, false));
			presence.addMember(new UserSession2(presence, userName, 0, conn.getSessionId(), sessionId, System.currentTimeMillis()));
			resultCode = 0;
		}
		response.putField("r", String.valueOf(resultCode));
		conn.write(response, false);
	}
}
