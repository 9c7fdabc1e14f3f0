/*
 * Handles a logged-in user's request to unmute a named user in their current room, and only while
 * the group's security feature is on. The request is checked against the room's mute list and the
 * roles of both users. On success it is broadcast to the room; otherwise it is sent back only to
 * the operator. Every attempt that reaches a room is reported as a system message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class UnmuteCommand extends AbstractRequestHandler
{
	private static String[] unmuteResults = {"UNMUTE_SUCCESS", "UNMUTE_ERROR"};

	@Override
	public final void handle(Connection2 connection, Object data)
	{
		Message2 msg = (Message2) data;
		ChatGroup group;
		ChatRoom room;
		HostedPlayerProxy player;

		player = this.resolveRoom(connection, data);

		if (player == null)
			return;

		if (!player.isLoggedIn())
		{
			// user should be logged in
			MessageTypes.sendMessage(connection, null);
			return;
		}

		group = player.getServer();

		// With security disabled, the request is dropped without any reply.
		if (!group.getSecurity().isEnabled())
			return;

		room = player.getRoom();

		if (room != null)
		{
			Message2 msg1;
			Message2 msg2;
			HostedPlayerProxy user;
			RangeEntry deletedBan = null;
			String targetUserName;
			BanReason ban;
			// Stays 1 unless every check below passes. It also indexes unmuteResults, so only 0
			// and 1 are valid.
			int result = 1; // 0 = success, 1 = error
			ArrayList handlers = null;

			msg1 = msg.clone();
			targetUserName = msg.getField("un").getValue();

			ban = new BanReason();
			ban.setUserName(targetUserName);

			user = room.findMemberByName(targetUserName);

			if (user != null)
			{				
				deletedBan = new RangeEntry(user.getContext().getUserName(),
						user.getPageIndex(), user.getSessionId());

				if (room.isMuted(deletedBan))
				{
					UserSession operatorSession;
					UserSession targetSession;

					operatorSession = player.getContext();
					targetSession = user.getContext();

					if (operatorSession.isHidden())
					{
						result = 0; // allow hidden user to unmute
					}
					else
					{
						// A visible operator must be an admin or connected user of the room, and
						// the target must be none of hidden, admin or connected. A hidden operator
						// skips these checks.
						if (room.isAdmin(operatorSession) || room.isUserConnected(operatorSession))
						{
							if (!targetSession.isHidden() && !room.isAdmin(targetSession) 
										&& !room.isUserConnected(targetSession))
								result = 0;
						}						
					}
				}
			}

			msg1.putField("op", player.getContext().getNickname());
			msg1.putField("r", String.valueOf(result));

			if (result == 0)
			{
				if (user != null)
				{
					user.setTurnCount(0);
					// Other handlers that match the target's session id, page index and user name
					// are collected so that each can be reset and announced.
					handlers = room.findMembers(user.getSessionId(),
							user.getPageIndex(),
							user.getContext().getUserName());
				}
				
				room.removeMute(deletedBan);
				room.broadcastMessage(msg1, null, null, 0, 0.0F);

				if (handlers != null)
				{
					Iterator iter;
					HostedPlayerProxy handler;

					// The target was already reset and announced through msg1, so it is removed
					// before the loop. Only handlers with a non-zero turn count get their own
					// copy.
					handlers.remove(user);
					iter = handlers.iterator();

					while (iter.hasNext())
					{
						handler = (HostedPlayerProxy) iter.next();

						if (handler.getTurnCount() != 0)
						{
							handler.setTurnCount(0);
							msg2 = msg1.clone();
							msg2.putField("un", handler.getContext().getUserName());
							msg2.putField("unk", handler.getContext().getNickname());
							room.broadcastMessage(msg2, null, null, 0, 0.0F);
						}
					}
				}
			}
			else
			{
				player.sendMessage(msg1);
			}

			// Sent for both outcomes; the ban's text names the target user.
			group.sendSystemMessage(
					player.getContext().getUserName()
					+ "[ip: " + player.getPageIndex() + "] unmute "
					+ ban + " -- " + unmuteResults[result]);
		}
	}
}
