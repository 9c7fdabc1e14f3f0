package unnamed;

import org.apache.log4j.Logger;

/**
 * ESX: saves the skin xml named "n" (the request's child) and loads it again into the cache that
 * ISX (InitSkinHandler) answers from. The reply is the request with r: 0 saved, 1 error.
 */
public class EditSkinXmlHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(EditSkinXmlHandler.class);

	private static String[] resultCodes = new String[] { "EDIT_SKIN_XML_SUCCESS", "EDIT_SKIN_XML_ERROR" };

	@Override
	public final void handle(Connection2 conn, Object message) {
		Message2 m = (Message2) message;
		ClientSession session = resolveUser(conn, message);
		if (session == null) {
			return;
		} else if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}
		ChatGroup group = session.getServer();
		String adminLoginName = session.getContext().getUserNameValue();

		// Without permission the attempt is only logged, and the client gets no reply.
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableBasicSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit skin xml, no permission - " + adminLoginName, 0));
			return;
		}

		int result = 1;
		try {
			String name = m.getField("n").getType().trim();
			Message2 config = m.getChildren().get(0);
			if (group.getTicketPool().storeSkinConfig(name, config)) {
				// Reload, so the next reader gets the saved one.
				group.getTicketPool().getSkin(name, false);
				result = 0;
			}
		} catch (Exception e) {
			result = 1;
		}

		Message2 r = m.clone();
		r.removeAllChildren();
		r.putField("r", String.valueOf(result));
		session.sendMessage(r);
		group.sendSystemMessage(adminLoginName + "[ip: " + session.getPageIndex() + "] edit skin xml -- " + resultCodes[result]);
	}
}
