package unnamed;

import org.apache.log4j.Logger;

/**
 * ChangeLang: the admin panel switches the language pack it edits; the reply is the request with
 * the whole pack "n" as child (what EditLang saves back), or without a child when there is none.
 */
public class LanguageChangeHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(LanguageChangeHandler.class);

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

		// Without permission the attempt is only logged, and the client gets no reply.
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableBasicSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "change language, no permission - " + session.getContext().getUserNameValue(), 0));
			return;
		}

		Message2 r = m.clone();
		Message2 pack = group.getMessageCatalog().loadLanguage(m.getField("n").getType().trim(), true);
		if (pack != null) {
			r.addChild(pack.clone());
		}
		session.sendMessage(r);
	}
}
