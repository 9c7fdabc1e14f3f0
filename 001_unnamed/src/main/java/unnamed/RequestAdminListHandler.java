/*
 * Answers a request for the admin list. A session that is not logged in gets a null message. A
 * user whose group lacks system management permission is only logged. Otherwise the reply holds
 * one u node per admin, giving username and role, and a system message then names the requester.
 */
package unnamed;

import org.apache.log4j.Logger;

/**
 * Replies with the admin list:
 * <RequestAdminList>
 * <u id="userId" ugp="userGroup" />
 * <u id="userId" ugp="userGroup" />
 * <u id="userId" ugp="userGroup" /> ... </RequestAdminList>
 */
public class RequestAdminListHandler extends AbstractRequestHandler
{
	private final static Logger	logger	= Logger.getLogger(RequestAdminListHandler.class);

	@Override
	public final void handle(Connection2 ch, Object message)
	{
		ClientSession session = resolveUser(ch, message);
		if (session == null)
			return;
		if (!session.isLoggedIn())
		{
			MessageTypes.sendMessage(ch, null);
			return;
		}
		if (!session.getServer().getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemManagement())
		{
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "RequestAdminList, no permission - " + session.getContext().getName(), 0));
			return;
		}
		ChatGroup group = session.getServer();
		Message2 rep = new Message2("RequestAdminList");
		UserAccount[] adrn = group.getAdmins();
		// Admins appear in the order getAdmins() returns them; an empty array yields an empty
		// RequestAdminList.
		for (int i = 0; i < adrn.length; i++)
		{
			UserAccount account = adrn[i];
			Message2 userNode = new Message2("u");
			userNode.putField("id", account.getUsername());
			userNode.putField("ugp", account.getRole());
			rep.addChild(userNode);
		}
		session.sendMessage(rep);
		group.sendSystemMessage(session.getContext().getName() + "[ip: " + session.getPageIndex() + "] request admin list");
	}
}
