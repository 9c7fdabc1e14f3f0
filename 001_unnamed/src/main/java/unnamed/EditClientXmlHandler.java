/*
 * Lets a logged-in user whose group has the basic-settings permission change the client
 * configuration from a request, then reports the outcome. The request copy is renamed to the
 * mapped FCClient tag and converted with toOriginal. It is then merged into the loaded config
 * under the group's sync lock and applied through getConfig(false) only when the merged result
 * passes hasPermission.
 */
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
					.getStatsCollector().getGroup(
							sender.getContext().getProfile()
									.getUserGroup());
			final boolean editClientXml = superAdmin.getPermission().isEnableBasicSettings();
			// Without the permission only a log entry is queued on LoggerExecutor; the client gets
			// no reply at all.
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
				// The request carries the client.xml root (FCClient) in mapped names.
				Message2 flashvars = m.clone();
				flashvars.setName(g.getUserHandler().getTagName(
						"FCClient"));
				flashvars = g.getUserHandler().toOriginal(flashvars);
				// Loading, merging and applying happen under one lock, so other code holding the
				// same lock cannot run between the read and the apply.
				synchronized (g.getSyncLock()) {
					Message2 applied = g
							.getUserHandler().loadConfig();
					Message2 tmp = g
							.getUserHandler()
							.mergeInto(flashvars, applied,
									true);

					if (g
							.getUserHandler()
							.hasPermission(tmp)) {
						g.getUserHandler().getConfig(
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
			// On success the reply is broadcast to all users; on failure only the sender receives
			// it.
			if (resultCode == 0) {
				g.requestSender.broadcastToAll(reply, true);
			} else {
				sender.sendMessage(reply);
			}
			// resultCode is only ever 0 or 1 here, and it indexes resultMessages for the system
			// message.
			g.sendSystemMessage(sender.getUser().getName()
					+ "[ip: " + sender.getPageIndex() + "] edit client xml  -- "
					+ resultMessages[resultCode]);
		}
	}
}
