package unnamed;

/**
 * SCRQSTRTLMTST: asks the provider for the user's API rate limit status.
 */
public final class SingletonDispatcher extends SocialActionHandler
{
	private static final SingletonDispatcher INSTANCE = new SingletonDispatcher();

	public static SingletonDispatcher getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected final void processAction(Message2 request, ClientSession session, SocialAccount account)
	{
		account.getProvider().fetchTimeline(new SocialApiCallback(request, session, account));
	}
}
