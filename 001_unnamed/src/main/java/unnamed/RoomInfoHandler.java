/*
 * Replies with a clone of the request carrying the group's filter chain count in "cn", its user
 * count in "ln" and its room count in "rn".
 */
package unnamed;

public final class RoomInfoHandler extends AbstractRequestHandler
{
	@Override
	public final void handle(Connection2 session, Object data)
	{
		Message2 message = (Message2) data;

		ChatSession clientSession = resolveUser(session, data);

		// When no session resolves, no reply is sent.
		if (clientSession == null)
		{
			return;
		}

		ChatGroup server = clientSession.getServer();

		// clone the message

		Message2 clone = message.clone();

		clone.putField("cn", String.valueOf(server.getFilterChain().getCount()));

		clone.putField("ln", String.valueOf(server.getUserCount()));

		clone.putField("rn", String.valueOf(server.getRoomCount()));

		clientSession.sendMessage(clone);
	}
}
