package unnamed;

import org.apache.log4j.Logger;

/**
 * EditLang: saves the language pack "n" (the request's child, the whole document ChangeLang
 * hands out) and loads it again, so its sections are served from the saved one. The reply is the
 * request without the pack, with r: 0 saved, 1 error.
 */
public class EditLanguageHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(EditLanguageHandler.class);

	private static String[] resultCodes = new String[] { "EDIT_LANGUAGE_SUCCESS", "EDIT_LANGUAGE_ERROR" };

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
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit language, no permission - " + adminLoginName, 0));
			return;
		}

		int result = 1;
		try {
			String code = m.getField("n").getType().trim();
			if (group.getMessageCatalog().saveLanguage(code, m.getChildren().get(0))) {
				// The raw document first, then the sections built from it.
				group.getMessageCatalog().loadLanguage(code, false);
				group.getMessageCatalog().getLanguage(0, code, false);
				result = 0;
			}
		} catch (Exception e) {
			result = 1;
		}

		Message2 r = m.clone();
		r.removeAllChildren();
		r.putField("r", String.valueOf(result));
		session.sendMessage(r);
		group.sendSystemMessage(adminLoginName + "[ip: " + session.getPageIndex() + "] edit language -- " + resultCodes[result]);
	}
}
