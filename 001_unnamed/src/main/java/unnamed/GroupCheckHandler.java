package unnamed;

/**
 * DFG: the counterpart of AFG; the outside user's session leaves the group,
 * &lt;DFG g un usid/&gt;. The presence goes when its last session has gone. The reply is the
 * request with "r": 0 left, 1 not present.
 */
public final class GroupCheckHandler implements MessageHandler2 {
	private static final GroupCheckHandler INSTANCE = new GroupCheckHandler();

	public static GroupCheckHandler getInstance() {
		return INSTANCE;
	}

	private GroupCheckHandler() {
	}

	@Override
	public final void handle(Connection2 conn, Object o) {
		ConnectionLimiter.activeConnections.remove(conn);
		Message2 request = (Message2) o;
		Message2 response = request.clone();
		String userName = request.getField("un").getType();
		String sessionId = request.getField("usid").getType();

		int resultCode = 1;
		ChatGroup group;
		PresenceInfo presence;
		if ((group = ChatGroup.findGroup(request.getField("g").getType())) != null
				&& (presence = group.findChannel(userName)) != null) {
			for (java.util.Iterator it = presence.memberIterator(); it.hasNext();) {
				if (((UserSession2) it.next()).getSessionId().equals(sessionId)) {
					it.remove();
					resultCode = 0;
				}
			}
			if (presence.getCount() == 0) {
				group.removeChannel(userName);
			}
		}
		response.putField("r", String.valueOf(resultCode));
		conn.write(response, false);
	}
}
