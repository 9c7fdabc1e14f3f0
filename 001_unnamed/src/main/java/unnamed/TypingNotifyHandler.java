/*
 * Relays a typing notification through the sender's room: a clone of the request with "user" set
 * to the sender's user name is passed to broadcastMessage.
 */
package unnamed;

import org.apache.log4j.Logger;

public class TypingNotifyHandler extends AbstractRequestHandler
{
	private static Logger log2 = Logger.getLogger(TypingNotifyHandler.class);

	@Override
	public final void handle(Connection2 session, Object data)
	{
		Message2 message = (Message2) data;

		HostedPlayerProxy roomAgent = resolveRoom(session, data);

		if (roomAgent == null)
		{
			return;
		}
		else if (!roomAgent.isLoggedIn())
		{
			// A sender who is not logged in gets a null message, and nothing is broadcast.
			MessageTypes.sendMessage(session, null);

			return;
		}

		ChatRoom login_room = roomAgent.getRoom();

		if (login_room != null)
		{
			Message2 clone = message.clone();

			clone.putField("user", roomAgent.getContext().getUserName());

			login_room.broadcastMessage(clone, null, null, 1, 0.0f);

			// The typing log entry is skipped when SystemInfo.defaultLevel is 3.
			if (SystemInfo.defaultLevel != 3)
			{
				LoggerExecutor.getInstance().execute(
						new DelayedLogTask(new LogSource(log2), roomAgent.getContext().getUserName() + " typing", 3));
			}

			return;
		}

		// When there is no login room, only a log entry is written.
		LoggerExecutor.getInstance().execute(
				new DelayedLogTask(new LogSource(log2), "login room is null, ignore typing message", 0));

		return;
	}
}
