/*
 * Changes the white-board module settings for a user whose group has the module-settings
 * permission. When the license's isWatching flag is set, it reads the enable flag, the draw and
 * modify permissions and the size from the request. If any of these differ from the broadcaster's
 * current values, it writes them into the cached config and saves it, updating the broadcaster
 * only when the save succeeds. The requester gets a clone of the request with a result code,
 * success is also broadcast, and each outcome is reported as a system message.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.apache.log4j.Logger;

public class WhiteBoardHandler extends AbstractRequestHandler {
	
	private static final Logger LOG = Logger.getLogger(WhiteBoardHandler.class);
	
	/**
	 * The codes double as indexes into RESULT_MESSAGES, so their values must match the order of
	 * that array.
	 */
	private static int CODE_SUCCESS = 0;
	private static int CODE_ERROR = 1;
	private static int CODE_NOT_ACTIVE = 2;
	
	private static String[] RESULT_MESSAGES = {"EDIT_WHITE_BOARD_SUCCESS", "EDIT_WHITE_BOARD_ERROR", "EDIT_WHITE_BOARD_NOT_ACTIVE_MODULE"};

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
		if (!record.getPermission().isEnableModuleSettings()) {
			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "edit white board module, no permission - " + userName,
					0));
			return;
		}
		
		// Every path assigns a value: success, not active, failed save, or any exception.
		int resultCode;
		try {
			if(group.getServerConfig().getLicense().isWatching()) {
				// Any value other than "1" disables the module. A field absent from the request,
				// or a non-numeric width or height, throws here and is reported as CODE_ERROR.
				boolean enable = request.getField("e").getValue().equals("1");
				String drawPermission = request.getField("udp").getValue().trim();
				String modifyPermission = request.getField("ump").getValue().trim();
				int width = Integer.parseInt(request.getField("w").getValue());
				int height = Integer.parseInt(request.getField("h").getValue());
				// When nothing differs, success is reported and broadcast without saving.
				resultCode = CODE_SUCCESS;
				if(group.getBroadcaster().isEnabled() != enable 
					|| !group.getBroadcaster().getDrawPermission().equalsIgnoreCase(drawPermission)
					|| !group.getBroadcaster().getModifyPermission().equalsIgnoreCase(modifyPermission)
					|| group.getBroadcaster().getWidth() != width || group.getBroadcaster().getHeight() != height)
				{
					synchronized (group.getLock()) {
						Message2 whiteBoardConfig = group.getRoomDirectory().loadConfig(true).getChild("Modules").getChild("white-board");
						// enable is stored as "On" or "Off", and width and height as decimal
						// strings.
						whiteBoardConfig.putField("enable", enable ? "On" : "Off");
						whiteBoardConfig.putField("userDrawPermission", drawPermission);
						whiteBoardConfig.putField("userModifyPermission", modifyPermission);
						whiteBoardConfig.putField("width", String.valueOf(width));
						whiteBoardConfig.putField("height", String.valueOf(height));
						// Saves the same cached node that was just edited, since loadConfig(true)
						// returns the cached copy.
						if (group.getRoomDirectory().saveConfig(group.getRoomDirectory().loadConfig(true))) {
							group.getBroadcaster().setEnabled(enable);
							group.getBroadcaster().setDrawPermission(drawPermission);
							group.getBroadcaster().setModifyPermission(modifyPermission);
							group.getBroadcaster().setWidth(width);
							group.getBroadcaster().setHeight(height);
						} else {
							// Writes the broadcaster's unchanged values back into the cached node,
							// so it matches the live state after a failed save.
							whiteBoardConfig.putField("enable", group.getBroadcaster().isEnabled() ? "On" : "Off");
							whiteBoardConfig.putField("userDrawPermission", group.getBroadcaster().getDrawPermission());
							whiteBoardConfig.putField("userModifyPermission", group.getBroadcaster().getModifyPermission());
							whiteBoardConfig.putField("width", String.valueOf(group.getBroadcaster().getWidth()));
							whiteBoardConfig.putField("height", String.valueOf(group.getBroadcaster().getHeight()));
							resultCode = CODE_ERROR;
						}
					}
				}
			} else {
				resultCode = CODE_NOT_ACTIVE;
			}
		} catch (Exception e) {
			// Any exception becomes CODE_ERROR without a log entry, and the response and system
			// message still follow.
			resultCode = CODE_ERROR;
		}
		
		Message2 response = request.clone();
		response.putField("result", String.valueOf(resultCode));
		if (resultCode == CODE_SUCCESS) {
			Message2 responseBroadCast = MessageBuilder.build(group.getGroupName(), response);
			ServerBootstrap2.getSessionStore().onRequest(responseBroadCast);
		}
		
		operator.sendMessage(response);
		group.sendSystemMessage(operator.getContext().getUserName() + "[ip: " + operator.getUserIp() + "] "
				+ "edit white board module -- " + RESULT_MESSAGES[resultCode]);
	}
}
