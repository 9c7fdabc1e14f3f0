/*
 * Adds an administrator account when a logged-in user whose user group has system-management
 * permission asks for one. A new user node goes under Users/admin in the room configuration, and
 * the configuration is saved. Only after that save is the account added to the group's admins,
 * banned names and storage, and all of this runs under the group lock. A clone of the request with
 * the result code is broadcast on success or sent back only to the requester otherwise, and a
 * system message records the outcome.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import org.apache.log4j.Logger;

/**
 * 添加管理员操作响应器
 */

public class AddAdminHandler extends AbstractRequestHandler {
	/** 日志记录 */
	private static final Logger logger = Logger.getLogger(AddAdminHandler.class);
	/** 用于记录类型 <br />(1)SUCCESS <br />(2)ALREADY_EXIST <br />(3)ERROR <br/>(4)USERID_ALREADY_EXIST*/
	private static String[] resultMessages = {"ADD_ADMIN_SUCCESS", "ADD_ADMIN_ALREADY_EXIST", "ADD_ADMIN_ERROR", "ADD_ADMIN_USERID_ALREADY_EXIST"};
	
	/**
	 * 处理添加管理员请求
	 */
	@Override
	public final void handle(Connection2 connection, Object object) {
		Message2 inMsg, outMsg;
		inMsg = (Message2)object;

		// If resolveUser gives no session, the request is dropped without a reply.
		ClientSession session = resolveUser(connection, object);
		if(session == null) {
			return;
		}
		
		int result;
		
		// 检查用户是否已登陆
		if(!session.isLoggedIn()) {
			// A user who is not logged in gets a null message back, and nothing is changed.
			MessageTypes.sendMessage(connection, null);
			return;
		}
		
		// 核对用户的权限是否被允许添加管理员
		ChatGroup group = session.getServer();
		String userName = session.getContext().getName();
		if(!(group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemManagement())) {
			
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(logger), 
				new StringBuilder("Add admin, no permission - ").append(userName).toString(),
				0
			));
			// Without permission the attempt is only logged, so the requester gets no reply and no
			// system message.
			return;
		}
		
		// 开始添加用户操作
		String userId = inMsg.getField("id").getType();
		// If getField returns null for id or pwd, the call on it throws before anything is
		// changed.
		String password = inMsg.getField("pwd").getType();
		// ugp is optional and falls back to superadmin.
		String ugp = "superadmin";
		if(inMsg.getField("ugp") != null) {
			ugp = inMsg.getField("ugp").getType();
		}
		
		// 判断密码，以及用户账户是否已存在
		if(password.length() == 0) {
			// Result codes index resultMessages: 0 success, 1 admin already exists, 2 error (empty
			// password or failed save).
			result = 2;
		} else if(group.getAdmin(userId) != null) {
			result = 1;
		} else {
			// The lock keeps concurrent edits of the configuration tree and the admin list from
			// interleaving.
			synchronized(group.getLock()) {
				Message2 admin = group.getRoomDirectory().loadConfig(true).findChild("Users").findChild("admin");
				Message2 user = new Message2("user");
				user.putField("name", userId);
				// The lowercased hash goes into both the config node and the in-memory account, so
				// both hold the same string.
				password = ServerBootstrap2.cacheStore.hash(password).toLowerCase();
				user.putField("passwd", password);
				user.putField("md5", "On");
				user.putField("userGroup", ugp);
				admin.addChild(user);
				// The config is written before any in-memory state changes, so a failed save
				// leaves admins, banned names and storage untouched.
				if(group.getRoomDirectory().saveConfig(group.getRoomDirectory().loadConfig(true))) {
					group.addAdmin(new UserAccount(userId, password, true, ugp));
					group.addBannedName(userId);
					UserRecord ur = new UserRecord();
					ur.setName(userId);
					UserProfile3 up = new UserProfile3();
					up.setNickname(userId);
					group.getStorage().createUser(ur, up);
					result = 0;
				} else {
					// Removes the appended node so the loaded tree does not keep a user that was
					// never saved.
					admin.removeChild(user);
					result = 2;
				}
			}
		}
		
		outMsg = inMsg.clone();
		outMsg.putField("result", String.valueOf(result));
		if(result == 0) {
			// Only a success is broadcast to groups, while failures reach the requester alone.
			group.requestSender.broadcastToGroups(outMsg, true);
		} else {
			session.sendMessage(outMsg);
		}
		
		// 发送系统消息
		group.sendSystemMessage(new StringBuilder(
			String.valueOf(session.getContext().getName())).append("[ip: ")
			.append(session.getPageIndex())
			.append("] add admin ")
			.append(userId)
			.append(" -- ")
			.append(resultMessages[result])
			.toString()
		);
	}

}
