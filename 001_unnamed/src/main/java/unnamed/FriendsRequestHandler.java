package unnamed;

/**
 * SCRQSTFL: asks the provider for the user's friends (facebook) or followers (twitter, from the
 * optional "cursor" field, -1 for the first page).
 */
public final class FriendsRequestHandler extends SocialActionHandler
{
	private static final FriendsRequestHandler INSTANCE = new FriendsRequestHandler();

	public static FriendsRequestHandler getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected final void processAction(Message2 request, ClientSession session, SocialAccount account)
	{
		String cursor = "-1";

		if (request.getField("cursor") != null)
			cursor = request.getField("cursor").getValue();

		account.getProvider().fetchById(cursor, new SocialApiCallback(request, session, account));
	}
}
