/*
 * Singleton action that reads the uid and un fields of a message, defaulting each to an empty
 * string. It asks the account's provider to search for that user and reports back through a
 * SocialApiCallback.
 */
package unnamed;

public final class UserLookupHandler extends SocialActionHandler {
	private static final UserLookupHandler INSTANCE = new UserLookupHandler();

	public static UserLookupHandler getInstance() {
		return INSTANCE;
	}

	@Override
	protected final void processAction(Message2 message, ClientSession session,
			SocialAccount account) {
		String uid = "";
		String un = "";

		if (message.getField("uid") != null) {
			uid = message.getField("uid").getType();
		}
		if (message.getField("un") != null) {
			un = message.getField("un").getType();
		}

		account.getProvider().searchUser(uid, un,
				new SocialApiCallback(message, session, account));
	}
}
