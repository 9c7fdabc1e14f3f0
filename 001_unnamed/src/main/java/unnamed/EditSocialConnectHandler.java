package unnamed;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * EDTSCCNCT: edits the group's social connect module (the "social-connect" element). The request
 * has the fields of RQSTSCCNCT: eab, dm, atppupivtfdpnl, and one child per provider with eab, md,
 * fl, apik and apiscrt. Replies r: 0 saved, 1 error.
 */
public final class EditSocialConnectHandler extends AbstractRequestHandler
{
	private static final Logger						logger		= Logger.getLogger(EditSocialConnectHandler.class);

	private static final EditSocialConnectHandler	INSTANCE	= new EditSocialConnectHandler();

	public static EditSocialConnectHandler getInstance()
	{
		return INSTANCE;
	}

	@Override
	public final void handle(Connection2 conn, Object message)
	{
		Message2 msg = (Message2) message;
		ClientSession session = resolveUser(conn, message);
		if (session == null) {
			return;
		}
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}

		ChatGroup group = session.getServer();
		String adminLoginName = session.getContext().getLoginName();

		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableModuleSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit social connect, no permission - " + adminLoginName, 0));
			return;
		}

		int result;
		try {
			boolean enable = msg.getField("eab").getValue().equals("1");
			String domain = msg.getField("dm").getValue().trim();
			boolean autoPopup = msg.getField("atppupivtfdpnl").getValue().equals("1");

			synchronized (group.getLock()) {
				Message2 config = group.getRoomDirectory().load(true);
				Message2 element = config.findChild("social-connect");
				element.putField("enable", enable ? "On" : "Off");
				element.putField("domain", domain);
				element.putField("autoPopupInviteFriendsPanel", autoPopup ? "On" : "Off");
				for (Message2 item : (List<Message2>) msg.getChildren()) {
					Message2 provider = element.findChild(item.getName());
					if (provider != null) {
						provider.putField("enable", item.getField("eab").getValue().equals("1") ? "On" : "Off");
						provider.putField("mode", item.getField("md").getValue());
						provider.putField("apiKey", item.getField("apik").getValue());
						provider.putField("apiSecret", item.getField("apiscrt").getValue());
						if (item.getField("fl") != null) {
							provider.putField("follow", item.getField("fl").getValue());
						}
					}
				}

				if (group.getRoomDirectory().save(group.getRoomDirectory().load(true))) {
					// The running settings change only after a successful save.
					group.getRoomBuilder().setEnabled(enable);
					group.getRoomBuilder().setDomain(domain);
					group.getRoomBuilder().setAutoPopupInvitePanel(autoPopup);
					for (Message2 item : (List<Message2>) msg.getChildren()) {
						ResourceEntry provider = group.getRoomBuilder().findResource(item.getName());
						if (provider != null) {
							provider.setEnabled(item.getField("eab").getValue().equals("1"));
							provider.setIndex(Integer.parseInt(item.getField("md").getValue()));
							provider.setUrl(item.getField("apik").getValue());
							provider.setType(item.getField("apiscrt").getValue());
							if (item.getField("fl") != null) {
								provider.setPath(item.getField("fl").getValue());
							}
						}
					}
					result = 0;
				} else {
					// Drop the unsaved edits from the loaded document.
					group.getRoomDirectory().load(false);
					result = 1;
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit social connect error: " + e, 2));
			result = 1;
		}

		Message2 response = msg.clone();
		response.putField("r", String.valueOf(result));
		session.sendMessage(response);
		group.sendSystemMessage(adminLoginName + "[ip: " + session.getPageIndex() + "] edit social connect -- " + (result == 0 ? "success" : "error"));
	}
}
