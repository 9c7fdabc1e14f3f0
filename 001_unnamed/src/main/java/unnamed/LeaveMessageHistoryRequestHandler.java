package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * RLHIF: replies with the group's live help settings (eab, h, p), the fields ELHIF edits.
 */
public final class LeaveMessageHistoryRequestHandler extends AbstractRequestHandler
{
	@Override
	public final void handle(Connection2 connection, Object message)
	{
		Message2 req = (Message2) message;
		ClientSession session;
		if ((session = resolveUser(connection, message)) == null) {
			return;
		}
		LiveHelpSettings liveHelp = session.getServer().getCallback();

		// The reply is a clone of the request with the live help settings written in.
		Message2 msg = req.clone();
		msg.putField("eab", liveHelp.isEnabled() ? "1" : "0");
		msg.putField("h", liveHelp.getHost().equals("*") ? ServerBootstrap2.getLocalHostAddress() : liveHelp.getHost());
		msg.putField("p", String.valueOf(liveHelp.getPort()));
		session.sendMessage(msg);
	}
}
