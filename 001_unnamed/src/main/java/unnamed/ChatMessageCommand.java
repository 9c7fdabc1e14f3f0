/*
 * Singleton action that reads a post's text and its optional fields from a client message. It
 * hands them to the account's provider to publish, with a callback bound to the same message,
 * session and account.
 */
package unnamed;

public final class ChatMessageCommand extends SocialActionHandler
{
	private static final ChatMessageCommand instance = new ChatMessageCommand();

	public static ChatMessageCommand getInstance()
	{
		return instance;
	}

	/**
	 * @see unnamed.SocialActionHandler#processAction(unnamed.Message2, unnamed.ClientSession, unnamed.SocialAccount)
	 */
	@Override
	protected final void processAction(Message2 message, ClientSession session,
			SocialAccount account)
	{
		// Each optional field (uid, un, pct, n, lnk, cpt, desc) stays an empty string when the
		// message does not carry it.
		String uid = "";
		String un = "";

		if (message.getField("uid") != null)
			uid = message.getField("uid").getValue();

		if (message.getField("un") != null)
			un = message.getField("un").getValue();

		// msg is read with no null check, so the message must carry it or this line throws before
		// anything is posted.
		String msg = message.getField("msg").getValue();

		String pct = "";
		String n = "";
		String lnk = "";
		String cpt = "";
		String desc = "";

		if (message.getField("pct") != null)
			pct = message.getField("pct").getValue();

		if (message.getField("n") != null)
			n = message.getField("n").getValue();

		if (message.getField("lnk") != null)
			lnk = message.getField("lnk").getValue();

		if (message.getField("cpt") != null)
			cpt = message.getField("cpt").getValue();

		if (message.getField("desc") != null)
			desc = message.getField("desc").getValue();

		// The order of the arguments is fixed by postUpdate: user id, user name, text, then the
		// four optional extras and desc.
		account.getProvider().postUpdate(uid, un, msg, pct, n, lnk, cpt, desc,
				new SocialApiCallback(message, session, account));
	}
}
