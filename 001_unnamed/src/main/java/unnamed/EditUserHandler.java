/*
 * Handles an edit-user request. It chooses the target account, checks and hashes an optional new
 * password, applies group-membership and credit changes, then creates or updates the stored user;
 * admin accounts take a separate path. The reply is a clone of the request with "un", a result
 * code "r" and an optional "emsg". "r" is 0 when the save reports success, 2 when the password is
 * rejected and 1 otherwise. After a success with user management on and chat mode 4, a system
 * message is also sent.
 */
package unnamed;

import com.alsara.jchat.ChatServer;

public final class EditUserHandler extends AbstractRequestHandler {

	/**
	 * A single shared instance; the private constructor stops any other from being created.
	 */
	private static final EditUserHandler instance = new EditUserHandler();
	public static EditUserHandler getInstance() {
		return instance;
	}
	
	private EditUserHandler() {

	}
	
	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 request = (Message2) message;
		ClientSession session = resolveUser(connection, message);
		if (session == null) {
			return;
		}

		// A session that is not logged in gets a null message and no result code.
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}
		
		ChatGroup server = session.getServer();
		
		UserRecord userRecord = new UserRecord();
		int code = 1;
		String errorMessage = "";
		CaseInsensitiveKey groupEntry = server.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup());
		String newPassword;
		UserProfile3 profile = null;
		// With user management off, or with no "un" field, callers can edit only their own account
		// and profile. Otherwise the named user gets a new profile filled from the request
		// options.
		if (!groupEntry.getStore().isEnableUserManagement() || request.getField("un") == null) {
			userRecord.setName(session.getContext().getName());
			profile = session.getContext().getProfile();
		} else {
			userRecord.setName(request.getField("un").getValue().trim());
			profile = new UserProfile3();
			profile.setNickname(userRecord.getName());
			
			UserProfileUpdateHandler.applyOptions(request, server, profile);
		}
		
		if ((request.getField("npwd") != null)
				&& ((newPassword = request.getField("npwd").getValue()).length() > 0)) {
			// The new password must pass the name rule and the maximum name length. A rejection
			// sets code 2 and skips every update below; an accepted password is stored only as a
			// lower-cased hash.
			if (!server.isValidName(newPassword, server.getMaxNameLength(), false, null)) {
				code = 2;
			} else {
				userRecord.setPassword(ChatServer.cacheStore.hash(newPassword).toLowerCase());
			}
		}

		try {
			// The checks run left to right and stop at the first failure, so credits are not
			// touched when the group update returns false. Any failure here leaves code at 1 or 2
			// with no error text.
			if (code == 2
					|| !updateUserGroup(request, server, groupEntry, session.getContext()
							.getName(), userRecord.getName())
					|| !updateCredits(request, server, groupEntry, session.getContext()
							.getName(), 1, userRecord.getName())) {
			} else {
				FlagTextHolder result;
				// For an authorized editor whose target is an admin account, the edit goes through
				// only for the editor's own admin account or with user management on. The admin
				// password is applied first, then the record is saved with its password cleared
				// and the save result is ignored.
				if (session.getContext().isAuthorized()) {
					UserAccount admin;
				    if ((admin = server.getAdmin(userRecord.getName())) != null) {
						result = new FlagTextHolder();
						if (admin.getUsername().equalsIgnoreCase(
								session.getContext().getName())
								|| groupEntry.getStore().isEnableUserManagement()) {
							if ((userRecord.getPassword().length() == 0 || ChangeAdminPasswordHandler
									.applyAdminPasswordChange(server, admin,
											userRecord.getName(), userRecord
													.getPassword(), admin.getRole()) == 0)) {
								ChangeAdminPasswordHandler.sendAdminPasswordChange(
										server, userRecord.getName(), userRecord
												.getPassword(), admin.getRole());
								userRecord.setPassword("");
								updateUser(server, userRecord, profile);
								result.setFlag(true);
							} else {
								result.setFlag(false);
							}

						} else {
							result.setFlag(false);
						}
					} else {
						result = updateUser(server, userRecord, profile);
					}
				} else {
					result = updateUser(server, userRecord, profile);
				}

				if (result.isFlag()) {
					code = 0;
				} else {
					code = 1;
					errorMessage = result.getText();
				}
			}
		} catch (Exception ex) {
			code = 1;
		}

		Message2 response = request.clone();
		response.putField("un", userRecord.getName());
		response.putField("r", String.valueOf(code));

		if ((errorMessage != null) && errorMessage.length() > 0) {
			response.putField("emsg", errorMessage);
		}
		
		session.sendMessage(response);
		if ((code == 0) && groupEntry.getStore().isEnableUserManagement() && (session.getChatMode() == 4)) {
			server.sendSystemMessage(new StringBuilder(String.valueOf(session.getContext().getName())).append("[ip: ").append(session.getPageIndex()).append("] edit user ")
					.append(userRecord.getName()).append("'s info").toString());
		}
	}

	/**
	 * Reads drt, ugp, nugp and ugpeddt; missing fields become 0 or empty, and a non-numeric drt or
	 * ugpeddt throws. When both groups are set it throws unless the target is "register" with drt
	 * 0, or the target group exists and drt is non-zero. Example: ugp "a", nugp "vip", drt 0
	 * throws; nugp "register" with drt 0 passes.
	 */
	public final boolean updateUserGroup(Message2 request, ChatGroup server, CaseInsensitiveKey groupEntry, String userName, String entryKey) {
		String currentGroup;
		String targetGroup;
		int delete = 0;
		long userExpire = 0;
		currentGroup = targetGroup = "";
		if (request.getField("drt") != null) {
			delete = Integer.parseInt(request.getField("drt").getValue());
		}
		if (request.getField("ugp") != null) {
			currentGroup = request.getField("ugp").getValue();
		}
		if (request.getField("nugp") != null) {
			targetGroup = request.getField("nugp").getValue();
		}
		if (request.getField("ugpeddt") != null) {
			userExpire = Long.parseLong(request.getField("ugpeddt").getValue());
		}
		
		int updateType = delete;
		String newUserGroup = targetGroup;
		
		if (currentGroup.length() > 0 && newUserGroup.length() > 0
				&& (!newUserGroup.equalsIgnoreCase("register") || updateType != 0)
				&& (server.getSyncer().getMembership().find(newUserGroup) == null || updateType == 0)) {
			// sneakyThrow raises this checked Exception without a throws clause, and handle's
			// catch turns it into code 1.
			throw sneakyThrow(new Exception("invalid user group parameters"));
		}
		
		return server.getSyncer().registerMembership(groupEntry, userName, entryKey, currentGroup, userExpire,
				newUserGroup, updateType);
	}

	public static boolean updateCredits(Message2 request, ChatGroup server,
			CaseInsensitiveKey groupEntry, String userName, int type, String entryKey) {
		// crdsamt is parsed as a long and csamt as a double, both 0 when absent; a malformed value
		// throws.
		long radeemCode = 0;
		double creditsAmount = 0;
		if (request.getField("crdsamt") != null) {
			radeemCode = Long.parseLong(request.getField("crdsamt").getValue());
		}
		if (request.getField("csamt") != null) {
			creditsAmount = Double.parseDouble(request.getField("csamt").getValue());
		}
		return server.getSyncer().adjustCredits(groupEntry, userName, 1,
				entryKey, radeemCode, creditsAmount);
	}
	
	/**
	 * Tries createUser first. When that fails (the user exists), it falls back to updateUser and
	 * returns that result.
	 */
	private static FlagTextHolder updateUser(ChatGroup server, UserRecord userRecord, 
			UserProfile3 userProfile) {
		
		FlagTextHolder holder = server.getStorage().createUser(userRecord, userProfile);
		if (!holder.isFlag()) {
			holder = server.getStorage().updateUser(userRecord, userProfile);
		}
		
		return holder;
	}

	/**
	 * The cast to T is erased, so any Throwable, checked or not, leaves this method as it was
	 * given; the return type only lets callers write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
