/*
 * Builds a Context for each client session, each tied to the LoginHandler2 given at construction.
 */
package unnamed;

public final class SessionFactory
{
	private LoginHandler2 owner = null;

	public SessionFactory(LoginHandler2 handler)
	{
		owner = handler;
	}

	public final Context create(ClientSession session, String appId, String appVersion, boolean defaultEncoded, Message2 publicKey)
	{
		return new Context(owner, session, appId, appVersion, defaultEncoded, publicKey);
	}
}
