/*
 * Reads the optional uid and un fields of a request and passes them, with a callback built from
 * the request, session and account, to the account provider's postMessage.
 */
package unnamed;

public final class SocialAddFriendHandler extends SocialActionHandler
{
	private static final SocialAddFriendHandler INSTANCE = new SocialAddFriendHandler();
	public static SocialAddFriendHandler getInstance()
	{
		return INSTANCE;
	}
	

	@Override
	protected final void processAction(Message2 request, ClientSession session, SocialAccount account)
	{
		// An absent field leaves its value as an empty string, so postMessage gets "" rather than
		// null.
		String userId = "";
		String userName = "";
		
		if(request.getField("uid") != null)
			userId = request.getField("uid").getType();
		if(request.getField("un") != null)
			userName = request.getField("un").getType();
		
		account.getProvider().postMessage(userId, userName, new SocialApiCallback(request, session, account));
	}
}
