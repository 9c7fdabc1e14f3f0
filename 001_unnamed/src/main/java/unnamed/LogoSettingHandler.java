/*
 * Changes the group's logo link and image for a user whose group has the basic-settings
 * permission. A field missing from the request keeps the current value. The values are written
 * into the cached config node and saved, and only a successful save updates the group's live
 * values and broadcasts the change. The permitted requester gets a clone of the request with a
 * "result" field, and a system message records the outcome either way.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.apache.log4j.Logger;

public class LogoSettingHandler extends AbstractRequestHandler {
	
	private static final Logger LOG = Logger.getLogger(LogoSettingHandler.class);
	
	/**
	 * Indexed by resultCode: 0 is success and 1 is a failed save.
	 */
	private static String[] RESULT_MESSAGES = {"EDIT_LOGO_SETTING_SUCCESS", "EDIT_LOGO_SETTING_ERROR"};

	@Override
	public final void handle(Connection2 session, Object data) {
		Message2 request = (Message2) data;
		ClientSession operator = this.resolveUser(session, data);
		if (operator == null) {
			return;
		}
		
		if (!operator.isLoggedIn()) {
			MessageTypes.sendMessage(session, null);
			return;
		}

		ChatGroup group = operator.getServer();
		String userName = operator.getContext().getUserName();
		CaseInsensitiveKey record = group.getStatsCollector().getGroup(operator.getContext().getSettings().getUserGroup());
		if (!record.getPermission().isEnableBasicSettings()) {
			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "Edit logo setting, no permission - " + userName,
					0));
			return;
		}

		int resultCode = 0;
		String linkUrl = group.getLogoHref();
		String src = group.getLogoSrc();
		if (request.getField("llurl") != null) {
			linkUrl = request.getField("llurl").getValue();
		}
		if (request.getField("lsrc") != null) {
			src = request.getField("lsrc").getValue();
		}

		// Holding the group lock keeps the edit, save and rollback of the shared cached config
		// from interleaving with other edits made under the same lock.
		synchronized (group.getLock()) {
			// loadConfig(true) returns the cached node, so editing logoConfig changes the node
			// that is saved below.
			Message2 logoConfig = group.getRoomDirectory().loadConfig(true).getChild("logo");
			logoConfig.getField("href").setValue(linkUrl);
			logoConfig.getField("src").setValue(src);
			if (group.getRoomDirectory().saveConfig(group.getRoomDirectory().loadConfig(true))) {
				group.setLogoLink(linkUrl);
				group.setLogoImage(src);
			} else {
				// restore the previous values on save failure
				logoConfig.getField("href").setValue(group.getLogoHref());
				logoConfig.getField("src").setValue(group.getLogoSrc());
				resultCode = 1;
			}
		}

		Message2 response = request.clone();
		response.putField("result", String.valueOf(resultCode));

		if (resultCode == 0) {
			// Only a successful edit is broadcast, wrapped with the group name.
			Message2 responseBroadCast = MessageBuilder.build(group.getGroupName(), response);
			ServerBootstrap2.getSessionStore().onRequest(responseBroadCast);
		}
		
		operator.sendMessage(response);
		group.sendSystemMessage(operator.getContext().getUserName() + "[ip: " + operator.getUserIp() + "] "
				+ "edit logo setting -- " + RESULT_MESSAGES[resultCode]);
	}
}
