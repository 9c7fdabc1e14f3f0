/*
 * Deletes a gift on a client request. The session must be logged in, and its user group must have
 * the virtual-currency permission; without it the attempt is only logged. The category comes from
 * "cgid" and the gift from "id". The gift is removed from storage first and then from the
 * in-memory category. The request is echoed with result "r": a success is broadcast to the groups,
 * while an error goes only to the sender. Each handled request is then announced as a system
 * message.
 */
package unnamed;

import org.apache.log4j.Logger;

public class DelGiftHandler extends PercentValueSupport
{
	private static final Logger logger = Logger.getLogger(DelGiftHandler.class);
	/**
	 * The codes index messageKeys, so both must stay aligned: 0 means success, 1 means storage
	 * removal failed, 2 means the category or gift is missing.
	 */
	private static int CODE_SUCCESS = 0, CODE_ERROR = 1, CODE_NOT_EXIST = 2;
	private static String[] messageKeys = { "DEL_GIFT_SUCCESS", "DEL_GIFT_ERROR", "DEL_GIFT_ERROR_GIFT_NOT_EXIST" };
	
	private static final DelGiftHandler INSTANCE = new DelGiftHandler();
	
	public static DelGiftHandler getInstance()
	{
		return INSTANCE;
	}
	private DelGiftHandler()
	{
	
	}
	
	@Override
	public final void handle(Connection2 conn, Object o)
	{
		Message2 request = (Message2)o;
		ClientSession session;
		if((session = resolveUser(conn, o)) == null)
			return;
		
		if(!session.isLoggedIn())
		{
			// A session that is not logged in gets a null message and nothing more.
			MessageTypes.sendMessage(conn, null);
			return;
		}
		ChatGroup group = session.getServer();
		String userName = session.getContext().getName();
		
		if(!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableVirtualCurrency())
		{
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "del gift, no permission - " + userName, 0));
			return;
		}

		int resultCode = 0;
		
		ConnectRequest cg;
		UserInfo ui;
		if((cg = group.getSyncer().getGiftStore().getCategories().findCategory(request.getField("cgid").getType())) != null)
		{
			if((ui = cg.getExtras().find(request.getField("id").getType())) != null)
			{
				// The in-memory entry is dropped only when storage removal succeeds. A failed
				// removal leaves both places unchanged.
				if(group.getStorage().removeGift(cg, ui))
					cg.getExtras().remove(ui.getName());
				else
					resultCode = CODE_ERROR;
			}
			else
				resultCode = CODE_NOT_EXIST;
		}
		else
			resultCode = CODE_NOT_EXIST;
		
		Message2 response = request.clone();
		response.putField("r", String.valueOf(resultCode));
		if(resultCode == CODE_SUCCESS)
			group.requestSender.broadcastToGroups(response, true);
		else
			session.sendMessage(response);
		
		group.sendSystemMessage(session.getContext().getName() +"[ip: " + session.getUserIp() + "] " + "del gift" + " -- " + messageKeys[resultCode]);
	}
}
