package unnamed;

import java.util.Iterator;

/**
 * Handles a mute request for the user named in the "un" field, within the requester's current
 * room. "mt" is the mute type (default 1) and "d" the duration in milliseconds (default the
 * group's mute duration). The counterpart of UnmuteCommand.
 */
public final class MuteHandler extends AbstractRequestHandler
{
	/**
	 * Indexed by the result code below: 0 success, 1 error.
	 */
	private static String[] muteResults = {"MUTE_SUCCESS", "MUTE_ERROR"};

	private static final MuteHandler INSTANCE = new MuteHandler();

	public static MuteHandler getInstance() {
		return INSTANCE;
	}

	private MuteHandler() {
	}

	/**
	 * Blocks the key in the room for the mute's duration, gives every member matching the muted
	 * session, address or name the mute type as turn count, and broadcasts the Mute message.
	 */
	public static void applyMute(ChatRoom room, ChatSession session, HostedPlayerProxy player, RangeEntry entry, BanReason mute, Message2 muteMessage)
	{
		room.addMute(entry, mute);
		player.setTurnCount(mute.getType());
		for (Iterator it = room.findMembers(player.getSessionId(), player.getPageIndex(), player.getContext().getUserName()).iterator(); it.hasNext();)
		{
			((HostedPlayerProxy) it.next()).setTurnCount(mute.getType());
		}
		room.broadcastMessage(muteMessage, null, null, 0, 0.0F);
	}

	@Override
	public final void handle(Connection2 connection, Object data)
	{
		Message2 msg = (Message2) data;
		HostedPlayerProxy player = this.resolveRoom(connection, data);

		if (player == null)
			return;

		if (!player.isLoggedIn())
		{
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup group = player.getServer();

		if (!group.getSecurity().isEnabled())
			return;

		ChatRoom room = player.getRoom();

		if (room == null)
			return;

		int result = 1;
		Message2 msg1 = msg.clone();
		String targetUserName = msg.getField("un").getValue();
		HostedPlayerProxy user = room.findMemberByName(targetUserName);
		BanReason mute = new BanReason();
		mute.setUserName(targetUserName);

		if (user != null)
		{
			UserSession operatorSession = player.getContext();
			UserSession targetSession = user.getContext();

			// Same rights as for an unmute: a hidden operator may mute anyone; an admin or a
			// moderator of the room may mute a member who is neither hidden, admin nor moderator.
			if (operatorSession.isHidden())
				result = 0;
			else if ((room.isAdmin(operatorSession) || room.isUserConnected(operatorSession))
					&& !targetSession.isHidden() && !room.isAdmin(targetSession) && !room.isUserConnected(targetSession))
				result = 0;
		}

		msg1.putField("op", player.getContext().getNickname());
		msg1.putField("r", String.valueOf(result));

		if (result == 0)
		{
			int type = 1;
			if (msg.getField("mt") != null)
				type = Integer.parseInt(msg.getField("mt").getValue());
			long duration = group.getSecurity().getTimeout();
			if (msg.getField("d") != null)
				duration = Long.parseLong(msg.getField("d").getValue());

			mute.setUserName(user.getContext().getUserName());
			mute.setSessionId(user.getSessionId());
			mute.setHost(user.getPageIndex());
			mute.setTime(System.currentTimeMillis());
			mute.setDuration(duration);
			mute.setType(type);
			mute.setOperator(player.getContext().getUserName());

			msg1.putField("un", user.getContext().getUserName());
			msg1.putField("unk", user.getContext().getNickname());
			msg1.putField("mt", String.valueOf(type));

			applyMute(room, user.getChatSession(), user,
					new RangeEntry(user.getContext().getUserName(), user.getPageIndex(), user.getSessionId()), mute, msg1);
		}
		else
		{
			// A failure goes only to the requester.
			player.sendMessage(msg1);
		}

		group.sendSystemMessage(
				player.getContext().getUserName()
				+ "[ip: " + player.getPageIndex() + "] mute "
				+ mute + " -- " + muteResults[result]);
	}
}
