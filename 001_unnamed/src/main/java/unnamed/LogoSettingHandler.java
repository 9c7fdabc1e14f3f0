package unnamed;

import com.alsara.jchat.ServerCore;

import org.apache.log4j.Logger;

public class LogoSettingHandler extends AbstractRequestHandler {
	
	private static final Logger LOG = Logger.getLogger(LogoSettingHandler.class);
	
	private static String[] RESULT_MESSAGES = {"EDIT_LOGO_SETTING_SUCCESS", "EDIT_LOGO_SETTING_ERROR"};

	@Override
	public final void handle(Connection2 session, Object data) {
		XmlNode request = (XmlNode) data;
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
		DatabaseEntry record = group.getStatsCollector().lookup(operator.getContext().getContext().getUserId());
		if (!record.getAccess().isLogoEditable()) {
			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "Edit logo setting, no permission - " + userName,
					0));
			return;
		}

		int resultCode = 0;
		String linkUrl = group.getDescription();
		String src = group.getRules();
		if (request.getField("llurl") != null) {
			linkUrl = request.getField("llurl").getValue();
		}
		if (request.getField("lsrc") != null) {
			src = request.getField("lsrc").getValue();
		}

		synchronized (group.getLock()) {
			XmlNode logoConfig = group.getChatGroupConfig().loadConfig(true).getChild("logo");
			logoConfig.getField("href").setValue(linkUrl);
			logoConfig.getField("src").setValue(src);
			if (group.getChatGroupConfig().saveConfig(group.getChatGroupConfig().loadConfig(true))) {
				group.setLogoUrl(linkUrl);
				group.setLogoSrc(src);
			} else {
				// restore the previous values on save failure
				logoConfig.getField("href").setValue(group.getDescription());
				logoConfig.getField("src").setValue(group.getRules());
				resultCode = 1;
			}
		}

		XmlNode response = request.clone();
		response.putField("result", String.valueOf(resultCode));

		if (resultCode == 0) {
			XmlNode responseBroadCast = MessageBuilder.build(group.getClientId(), response);
			ServerCore.getStatusStore().sendBroadcast(responseBroadCast);
		}
		
		operator.sendMessage(response);
		group.sendSystemMessage(operator.getContext().getUserName() + "[ip: " + operator.getUserIp() + "] "
				+ "edit logo setting -- " + RESULT_MESSAGES[resultCode]);
	}
}
