package unnamed;

/**
 * social-connect-login-callback.api: the provider's redirect back after the user authorized the
 * login, finished by the providers of SocialProviderRegistry.
 */
public final class SocialConnectCallbackHandler implements MessageHandler2
{
	private static final SocialConnectCallbackHandler INSTANCE = new SocialConnectCallbackHandler();

	public static SocialConnectCallbackHandler getInstance()
	{
		return INSTANCE;
	}

	private SocialConnectCallbackHandler()
	{
	}

	@Override
	public final void handle(Connection2 connection, Object message)
	{
		SocialProviderRegistry.getInstance().handleCallback(connection, message);
	}
}
