/*
 * Updates the custom-avatar module settings (enabled flag, upload and download URLs, maximum file
 * size) for a logged-in user whose group permits custom avatars. saveCustomAvatar builds the
 * settings from the request and swaps the custom-avatar node under Modules while holding the group
 * lock. It then saves the configuration, and the settings are installed on the group only after a
 * successful save. The request is echoed with an r field holding the result code, broadcast on
 * success or sent to the requester alone otherwise, and the outcome is posted as a system message.
 */
package unnamed;

import org.apache.log4j.Logger;

/**
 * 编辑定制化头像相应器
 */

public class EditCustomAvatarHandler extends AbstractRequestHandler {
	/** 日志记录 */
	private static final Logger logger = Logger.getLogger(EditCustomAvatarHandler.class);
	/** 用于标记结果类型 */
	private static int RESULT_SUCCESS = 0;
	/**
	 * These codes also index resultMessages, so their order must match that array.
	 */
	private static int RESULT_ERROR = 1;
	private static int RESULT_NOT_ACTIVE_MODULE = 2;
	private static String[] resultMessages = {"EDIT_CUSTOM_AVATAR_SUCCESS", "EDIT_CUSTOM_AVATAR_ERROR", "EDIT_CUSTOM_AVATAR_NOT_ACTIVE_MODULE"};

	/**
	 * 处理编辑定制化头像
	 */
	@Override
	public final void handle(Connection2 connection, Object object) {
		Message2 inMsg, outMsg;
		ClientSession session;
		int result;
		
		inMsg = (Message2)object;
		
		session = resolveUser(connection, object);
		if(session == null) {
			return;
		}
		
		if(!session.isLoggedIn()) {
			// A user who is not logged in gets a null message back, and nothing is changed.
			MessageTypes.sendMessage(connection, null);
			return;
		}
		
		// 核对用户权限
		ChatGroup group = session.getServer();
		String userName = session.getContext().getName();
		if(!(group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableCustomAvatar())) {
			
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(logger),
				new StringBuilder("edit custom avatar, no permission - ").append(userName).toString(),
				0
			));
			// Without permission the attempt is only logged, and no reply or system message
			// follows.
			return;
		}
		
		// 保存头像
		result = saveCustomAvatar(inMsg, group);
		outMsg = inMsg.clone();
		outMsg.putField("r", String.valueOf(result));
		if(result == RESULT_SUCCESS) { // 成功则由requestSender发送
			group.requestSender.broadcastToGroups(outMsg, true);
		} else {
			session.sendMessage(outMsg); // 不成功则发送消息给本地会话端
		}
		
		// 发送系统消息
		group.sendSystemMessage(new StringBuilder(
			String.valueOf(session.getContext().getName())).append("[ip: ")
			.append(session.getPageIndex())
			.append("] edit custom avatar -- ")
			.append(resultMessages[result])
			.toString()
		);
	}

	/**
	 * 保存头像，并返回状态
	 */
	private static int saveCustomAvatar(Message2 inMsg, ChatGroup group) {
		int result;
		
		try {
			// Without the license flag nothing is parsed or saved, and the result is
			// RESULT_NOT_ACTIVE_MODULE.
			if(group.getServerConfig().getLicense().isFlagged()) {
				FileUploadSettings settings = new FileUploadSettings();
				// 获取相关设置
				settings.setEnabled(inMsg.getField("eab").getType().equalsIgnoreCase("1"));
				settings.setName(inMsg.getField("uu").getType());
				settings.setDescription(inMsg.getField("du").getType());
				settings.setMaxSize(Integer.parseInt(inMsg.getField("mfs").getType()));
				settings.buildFilter();
				
				Message2 newItem = new Message2("custom-avatar");
				newItem.putField("enable", settings.isEnabled() ? "On" : "Off");
				newItem.putField("uploadURL", settings.getName());
				newItem.putField("downloadURL", settings.getDescription());
				newItem.putField("maxFileSize", String.valueOf(settings.getMaxSize()));
				
				// 把设置存储到配置中
				synchronized(group.getLock()) {
					Message2 collection = group.getRoomDirectory().loadConfig(true).findChild("Modules");
					// The old node is kept so it can be put back if saving fails.
					Message2 oldItem = collection.removeChildByName("custom-avatar");
					collection.addChild(newItem);
					if(group.getRoomDirectory().saveConfig(group.getRoomDirectory().loadConfig(true))) {
						// The new settings reach the group only after the configuration has been
						// written.
						group.setReporter(settings);
						result = RESULT_SUCCESS;
					} else {
						// Restores the previous node so the tree matches what was last saved.
						collection.removeChildByName("custom-avatar");
						collection.addChild(oldItem);
						result = RESULT_ERROR;
					}
				}
			} else {
				result = RESULT_NOT_ACTIVE_MODULE;
			}
		} catch(Exception e) {
			result = RESULT_ERROR;
		}
		
		return result;
	}
}
