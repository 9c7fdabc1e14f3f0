/*
 * Handles a request to change the user's avatar. After resolving the session and confirming login,
 * it stores the new value in the user's settings and presence entry. It then spreads one "Avatar"
 * message carrying user and avatar through the session store, every open session of the user, the
 * context's broadcast and, under some conditions, the buddy list.
 */
package unnamed;

import org.apache.log4j.Logger;

public class AvatarChangeHandler extends AbstractRequestHandler {
	private static Logger logger = Logger.getLogger(AvatarChangeHandler.class);

	@Override
	public final void handle(final Connection2 connection, final Object object) {
		final ChatSession session;
		final Message2 message, newMessage, updateMessage;
		message = (Message2) object;
		String avatar;
		// A null session ends the request with nothing sent.
		if ((session = resolveUser(connection, object)) == null) {
			return;
		}
		if (!session.isLoggedIn()) {
			// Not logged in.
			MessageTypes.sendMessage(connection, null);
		} else {
			final ChatGroup group;
			group = session.getServer();
			avatar = message.getField("a").getType();
			// Submitting the current avatar again returns before any state changes or messages, so
			// repeated requests cause no broadcast.
			if (avatar.equals(session.getContext().getSettings().getAvatar())) {
				if (SystemInfo.defaultLevel != 3)
					LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
							"same with the old avatar, return", 3));
				return;
			}
			session.getContext().getSettings().setAvatar(avatar);
			session.getContext().getSettings().setVisits(2);
			final PresenceInfo channel;
			if ((channel = group.findChannel(session.getContext().getUserName())) != null) {
				channel.setAvatar(avatar);
			}
			// Build avatar message.
			updateMessage = new Message2("Avatar");
			updateMessage.putField("user", session.getContext().getUserName());
			updateMessage.putField("a", avatar);
			newMessage = MessageBuilder.build(group.getGroupName(), updateMessage);
			// Publish the avatar change.
			com.alsara.jchat.ServerBootstrap2.getSessionStore().onRequest(newMessage);
			// Send the avatar change to each of the user's sessions.
			final ChatSession[] players = session.getContext().getPlayers();
			// Each session is guarded on its own, so an exception from one skips only that session
			// and the rest still get the update.
			for (int index = 0; index < players.length; index++) {
				try {
					final ChatSession player;
					if ((player = players[index]) != null) {
						player.broadcastToHandlers(false, updateMessage, null, 1);
					}
				} catch (Exception e) {
					// Failures for a single session are ignored.
				}
			}
			// Broadcast avatar change.
			session.getContext().broadcast(updateMessage);
			// Online status is appended for buddies only when the group's driver is off, its
			// dispatcher is on, and the user is a non-guest with a buddy list.
			if (!group.getDriver().isEnabled() && group.getDispatcher().isEnabled()) {
				if (!session.getContext().isGuest()) {
					if (session.getContext().getBuddyList() != null) {
						BuddyListHelper.appendOnlineStatus(session.getContext(), updateMessage);
					}
				}
			}
			if (SystemInfo.defaultLevel != 3)
				LoggerExecutor.getInstance()
						.execute(new DelayedLogTask(new LogSource(logger),
								session.getContext().getUserName() + " change avatar to " + avatar, 3));
		}
	}

}
