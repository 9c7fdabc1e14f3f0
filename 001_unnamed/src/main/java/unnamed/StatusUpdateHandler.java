package unnamed;

/**
 * SCUPDST: posts a status update to the user's own feed or timeline. Only "msg" is required; the
 * other fields default to an empty string.
 */
public final class StatusUpdateHandler extends SocialActionHandler
{
	private static final StatusUpdateHandler INSTANCE = new StatusUpdateHandler();

	public static StatusUpdateHandler getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected final void processAction(Message2 message, ClientSession session, SocialAccount account)
	{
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

		account.getProvider().fetchProfile(msg, pct, n, lnk, cpt, desc, new SocialApiCallback(message, session, account));
	}
}
