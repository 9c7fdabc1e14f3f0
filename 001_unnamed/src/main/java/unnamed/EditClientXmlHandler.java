package unnamed;

import org.apache.log4j.Logger;

public class EditClientXmlHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(EditClientXmlHandler.class);

	private static String resultMessages[] = { "EDIT_CLIENT_XML_SUCCESS",
			"EDIT_CLIENT_XML_ERROR" };

	@Override
	public final void handle(final Connection2 c, final Object value) {
		final Message2 m = (Message2) value;
		final ClientSession sender = resolveUser(c, value);
		if (sender == null) {
			return;
		} else if (!sender.isLoggedIn()) {
			MessageTypes.sendMessage(c, null);
			return;
		} else {
			final ChatGroup g = sender.getServer();
			final String userName = sender.getUser().getName();
			final CaseInsensitiveKey superAdmin = g
					.getStatsCollector().get(
							sender.getUser().getAccount()
									.getUserGroup());
			final boolean editClientXml = superAdmin.getPermissions().canEditClientXml();
			if (!editClientXml) {
				LoggerExecutor
						.getInstance()
						.execute(
								new DelayedLogTask(
										new LogSource(logger),
										"edit client xml, no permission - "
												+ userName,
										0));
				return;
			}
			int resultCode = 0;
			try {
				Message2 flashvars = m.clone();
				flashvars.addChild(g.getEventFilter().getSection(
						"FCClient"));
				flashvars = g.getEventFilter().normalize(flashvars);
				synchronized (g.getSyncLock()) {
					Message2 applied = g
							.getEventFilter().getCurrent();
					Message2 tmp = g
							.getEventFilter()
							.merge(flashvars, applied,
									MessageUtils
											.getMergeRules(flashvars));

					if (g
							.getEventFilter()
							.save(tmp)) {
						g.getEventFilter().reload(
								false);
					} else {
						resultCode = 1;
					}
				}
			} catch (Exception ex1) {
				resultCode = 1;
			}

			Message2 reply = m.clone();
			reply.putField("r", String.valueOf(resultCode));
			if (resultCode == 0) {
				g.requestSender.broadcast(reply, true);
			} else {
				sender.sendMessage(reply);
			}
			g.sendSystemMessage(sender.getUser().getName()
					+ "[ip: " + sender.getPageIndex() + "] edit client xml  -- "
					+ resultMessages[resultCode]);
		}
	}
}
