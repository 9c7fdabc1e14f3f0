/*
 * Registers a new user account from a client request when the group mode is 0 or 8; in any other
 * mode the request is only logged. Checks run in a fixed order and the first failure picks the
 * result code. That code is returned in an RGST reply and also indexes resultMessages for the
 * system log. A logged-in non-guest sender acts as an admin: they may register while chat is
 * disabled if their group allows user management, and their request also sets the new user's group
 * and credits.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class RegisterHandler extends AbstractRequestHandler {

	private static Logger logger = Logger.getLogger(RegisterHandler.class);
	/**
	 * The index equals the result code: 0 success, 1 bad name, 2 bad password, 3 bad email, 4 name
	 * taken or store failure, 6 no permission.
	 */
	private static String[] resultMessages = { "REGISTER_SUCCESS", "REGISTER_ERROR_USERID", "REGISTER_ERROR_PASSWD", "REGISTER_ERROR_EMAIL",
			"REGISTER_ERROR_EXIST", "REGISTER_ERROR", "REGISTER_NOT_PERMISSION" };

	private final static RegisterHandler instance = new RegisterHandler();

	public static RegisterHandler getInstance() {
		return instance;
	}

	private RegisterHandler() {
	}

	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 receivedMessage = (Message2) message;
		ClientSession session = resolveUser(connection, message);
		if (session == null) {
			return;
		}
		ChatGroup current = session.getServer();
		if (current.getMode() == 0
				|| current.getMode() == 8) {
			int resultCode;
			String emsg = "";
			String nickName = receivedMessage.getField("un").getType().trim();
			String password = receivedMessage.getField("pwd").getType();
			String email = "";
			CaseInsensitiveKey adminkey = null;
			if (session.getContext() != null && !session.getContext().isGuest()) {
				adminkey = current.getStatsCollector().getGroup(session.getContext().getAccount().getUserGroup());
			}

			// Email is optional and is validated below only when it is non-blank.
			if (receivedMessage.getField("e") != null) {
				email = receivedMessage.getField("e").getType();
			}

			// Check order matters: permission first, then name, password and email validity, then
			// name availability. For example, a taken name with a bad password reports 2, not 4.
			if (!current.isChatEnabled() && (adminkey == null || !adminkey.getStore().isEnableUserManagement())) {
				resultCode = 6;
			}

			else if (!current.isValidName(nickName, current.getMaxTopicLength(), true, null)) {
				resultCode = 1;
			}

			else if (!current.isValidName(password, current.getMaxNameLength(), false, null)) {
				resultCode = 2;
			}
			// register with email
			else if (email.trim().length() > 0
					&& !current.isValidName(email, current.getMaxMessageLength(), false, null)) {
				resultCode = 3;
			}

			else if (!current.canUseName(nickName.toUpperCase(), true, session.getContext())) {
				resultCode = 4;
			} else {
				UserProfile3 profile = new UserProfile3();
				profile.setNickname(nickName);
				UserProfileUpdateHandler.applyOptions(receivedMessage, current, profile);

				// The password is kept only as its MD5 hash, stored in the record's address field.
				String hashPassword = ServerBootstrap2.cacheStore.md5(password);
				UserRecord userRecord = new UserRecord();
				userRecord.setName(nickName);
				userRecord.setAddress(hashPassword);

				// The store reports failure through the flag; its text goes back to the client as
				// emsg, with code 4.
				FlagTextHolder result = current.getStorage().createUser(userRecord, profile);

				if (result.isFlag()) {

					// Admin registrations copy group and credit settings from the request.
					// Self-registrations instead record the configured new-user credits, but only
					// when the syncer reports pending credits.
					if (adminkey != null) {
						EditUserHandler.getInstance().updateUserGroup(receivedMessage, current, adminkey,
								session.getContext().getName(), userRecord.getName());
						EditUserHandler.updateCredits(receivedMessage, current, adminkey,
								session.getContext().getName(), 1, userRecord.getName());
					} else {
						if (current.getSyncer().hasPendingCredits()) {
							current.getSyncer().recordCredit("Register",
									0,
									userRecord.getName(),
									0,
									current.getSyncer().getVirtualCurrency().getEarnCredits().getNewRegisterUserCredits(),
									0.0);
						}
					}

					resultCode = 0;
				} else {
					emsg = result.getText();
					resultCode = 4;
				}

			}

			Message2 ret = new Message2("RGST");
			ret.putField("r", String.valueOf(resultCode));
			if ((emsg != null) && emsg.length() > 0) {
				ret.putField("emsg", emsg);
			}
			session.sendMessage(ret);

			StringBuffer buff = new StringBuffer();
			// In chat mode 4, the log line names the acting user before the registered name.
			if (session.getChatMode() == 4) {
				buff.append(session.getContext().getName()).append(" register user :");
			} else {
				buff.append("register user :");
			}
			buff.append(nickName).append(" - [ip: ")
					.append(session.getPageIndex()).append("] - ").append(resultMessages[resultCode]);
			current.sendSystemMessage(buff.toString());
			return;
		}
		LoggerExecutor.getInstance().execute(
				new DelayedLogTask(
						new LogSource(logger),
						"error register message , already integrated db", 0));
	}
}
