package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * Completes a login once the storage (or the auth URL) has given its result code. On success (0,
 * or 5 for an admin) it binds the connection's session to the user, creating the user when it is
 * not online yet, loads the user's data and then answers the Login; any other code is answered at
 * once.
 */
public final class Context implements ResponseCallback {

	private static final Logger logger = Logger.getLogger(Context.class);

	private final ClientSession session;

	private final String userId;

	private final String password;

	private final Message2 request;

	public Context(LoginHandler2 handler, ClientSession session, String userId, String password, boolean isAdmin, Message2 request) {
		this.session = session;
		this.userId = userId;
		this.password = password;
		this.request = request;
	}

	/**
	 * The auth URL answers with the result code as text; anything else is result 11
	 * (LOGIN_ERROR_AUTH_URL_RETURN_VALUE_FORMAT_ERROR).
	 */
	public final ConnectionInfo2 decode(byte[] rawData, String url, String charset, ConnectionInfo2 connection) throws UnsupportedEncodingException {
		String text = new String(rawData, charset).trim();
		try {
			connection.setPort(Integer.parseInt(text));
		} catch (NumberFormatException e) {
			connection.setPort(11);
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "login auth url returned no result code: " + text + " -- " + url, 2));
		}
		return connection;
	}

	public final void onError(ConnectionInfo2 connection, Exception exception) {
		final ChatGroup group = session.getServer();
		final int result = connection.getPort();
		if ((result != 0) && (result != 5)) {
			LoginHandler2.sendLogin(group, session, result);
			return;
		}
		UserSession user = group.findMember(userId);
		if (user == null) {
			user = new UserSession(group, userId, password);
			// 5 is an admin login: the admin flag of the user
			if (result == 5) {
				user.setHidden(true);
				group.addMember(user);
			}
			group.addUser(userId, user);
		}
		// "c" is the channel tag the user is listed with (UserSession writes it back as "c")
		final String channelTag = request.getField("c") == null ? "" : request.getField("c").getType();
		user.setChannelTag(channelTag);
		ChatSession chatSession = (ChatSession) session;
		chatSession.setChannel(user);
		user.addPlayer(chatSession.getUserName(), chatSession);
		chatSession.setActive(true);
		// an admin of the outside database (auth URL) who is not a group admin gets the default admin group
		user.connect(new AsyncCallback2(session, userId) {
			@Override
			public void onResult(ConnectionInfo2 info, Exception error) {
				// the stored buddy list comes with the friend-list module on
				if (info instanceof BuddyMapHolder) {
					BuddyListHelper.distributeContacts(getClientSession().getContext().getBuddyList(), ((BuddyMapHolder) info).getBuddyMap());
				}
				LoginHandler2.sendLogin(group, session, result);
			}
		}, session, session.getLocale(), result != 5 ? "register" : group.getAdmin(userId) != null ? group.getAdmin(userId).getRole() : "superadmin");
	}
}
