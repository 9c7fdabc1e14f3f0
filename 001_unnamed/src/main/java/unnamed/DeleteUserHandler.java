package unnamed;

import org.apache.log4j.Logger;

/**
 * Delete user handler.
 */
public class DeleteUserHandler extends AbstractRequestHandler {

	private static final Logger log = Logger.getLogger(DeleteUserHandler.class);
	
	// singleton implementation
	private static final DeleteUserHandler instance = new DeleteUserHandler();
	
	/**
	 * Returns the handler instance.
	 */
	public static DeleteUserHandler getInstance() {
		return instance;
	}

	private static String[] resultCodes = { "DELETE_USER_SUCCESS", "DELETE_USER_ERROR" };
	
	/**
	 * Hidden default constructor.
	 */
	private DeleteUserHandler() {
		super();
	}

	/**
	 * Handles delete user message.
	 * @param conn the connection the message came from
	 * @param msg the message packet
	 */
	@Override
	public final void handle(Connection2 conn, Object msg) {
		int result = 1;
		Message2 m = (Message2)msg;
		// Obtain client session
		ClientSession sess = resolveUser(conn, msg);
		// If session does not exist or bogus
		if (sess == null) {
			return;
		}
		// Make sure it is authorized
		if (! sess.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}
		// Check the delete permission of the user's level
		CaseInsensitiveKey key = sess.getGroup().getStatsCollector().getGroup(sess.getContext().getSettings().getUserGroup());
		if (! key.getPermission().isEnableUserManagement()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "delete user, no permission - " + sess.getUser().getUid(), 0));
			return;
		}
		// Get the user name to be deleted
		ChatGroup g = sess.getGroup();
		String uid = m.getField("un").getValue().trim();
		if (g.getStorage().deleteUser(uid)) {
			// With the friend list module on, the user also leaves every friend list.
			if (g.getDispatcher().isEnabled()) {
				g.getStorage().removeFriend(uid);
			}
			UserSession sct = g.findMember(uid);
			PresenceInfo pineInfo = g.findChannel(uid);
			if (sct != null) {
				MessageTypes.broadcastMessage(sct, MessageTypes.msgType13);
			} else if (pineInfo != null) {
				pineInfo.sendMessage(MessageTypes.msgType13.clone());
			}
			result = 0;
		}
		Message2 msg2 = m.clone();
		msg2.putField("r", String.valueOf(result));
		sess.sendMessage(msg2);
		// Log message
		g.sendSystemMessage(sess.getUser().getUid() + "[ip: " + sess.getIp() + "] delete user " + uid + " -- " + resultCodes[result]);
	}
}
