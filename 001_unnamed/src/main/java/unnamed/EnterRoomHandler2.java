package unnamed;

import org.apache.log4j.Logger;

/**
 * Enters the logged-in user into a room: &lt;Enter room [pwd] [hidden] [ps]/&gt;. Without "room" the
 * session's initial room is entered; "hidden"="1" lets an admin login enter unseen while the
 * invisible-admin module is on; "ps" is the member's position in visual avatar chat (chatmode 5).
 * <p>
 * The reply is the request with "r" (the ChatRoom.joinRoom code) and "room". On success it also
 * carries the room's cipher key "k" while encrypt-message is on (as Suhk carries the session's),
 * the room node, one "u" node per member but hidden entries and the room's recent messages, and it
 * is queued as a pending push on the session's own connection (a comet client's next poll): writing
 * it turns the new member keep-alive, and only then do room messages reach the member directly.
 * The room gets RoomAddUser.
 */
public final class EnterRoomHandler2 extends AbstractRequestHandler
{
	private static Logger log = Logger.getLogger(EnterRoomHandler2.class);

	@Override
	public final void handle(Connection2 connection, Object message)
	{
		Message2 request = (Message2) message;
		ChatSession session = resolveUser(connection, message);
		if (session == null)
			return;

		if (!session.isLoggedIn())
		{
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = session.getServer();
		String roomKey = (request.getField("room") != null) ? request.getField("room").getType() : session.getLocale();
		Message2 reply = request.clone();
		reply.putField("room", roomKey);

		ChatRoom room = group.findRoom(roomKey);
		if (room == null)
		{
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "enter room, no room: " + roomKey, 0));
			reply.putField("r", String.valueOf(6));
			session.sendMessage(reply);
			return;
		}

		String pwd = (request.getField("pwd") != null) ? request.getField("pwd").getType() : "";
		boolean hidden = group.getNotifier().isEnabled() && session.getContext().isHidden()
				&& request.getField("hidden") != null && request.getField("hidden").getType().equals("1");

		HostedPlayerProxy proxy = new HostedPlayerProxy(session);
		if (request.getField("ps") != null)
			proxy.setPlaySize(request.getField("ps").getType());
		ResponseHolder result = room.joinRoom(proxy, pwd, hidden, false);
		reply.putField("r", String.valueOf(result.getCode()));
		if (result.getCode() != 0)
		{
			session.sendMessage(reply);
			return;
		}

		if (result.getFirst() != null)
			room.broadcastMessage(result.getFirst(), connection, result.getSecond(), 0, 0.0F);

		// a room made before EditEM turned the module on has no cipher (ChatRoom.getCipherKey throws)
		if (group.getCommandRouter().isEnabled())
			try {
				reply.putField("k", room.getCipherKey());
			} catch (NullPointerException roomWithoutCipher) {
			}
		reply.addChild(room.buildRoomInfo("room", session.getChatMode()));
		HostedPlayerProxy[] members = room.getMembersArray();
		for (int i = 0; i < members.length; i++)
		{
			HostedPlayerProxy member = members[i];
			if (member.getContext() != null && (member == proxy
					|| !(member.getContext().isHidden() && member.getContext().isReady())))
				reply.addChild(member.fillState(new Message2("u")));
		}
		Message2[] recent = room.getRecentMessages();
		for (int i = 0; i < recent.length; i++)
			reply.addChild(recent[i].clone());

		group.addPendingRequest(new PendingPush(proxy, room.getRoomKey(), group.nextSequence(), reply,
				System.currentTimeMillis(), session.getConnection(), true));
	}
}
