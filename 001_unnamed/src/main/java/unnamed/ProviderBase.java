package unnamed;

import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * One social connect provider. The login asks the provider for a request token (OAuth 1) and
 * redirects to its authorization page; the provider's redirect back carries the verifier (OAuth 1,
 * "oauth_verifier") or the code (OAuth 2, "code"), which is exchanged for the access token before
 * the profile is read.
 */
public abstract class ProviderBase
{
	private static final Logger log = Logger.getLogger(ProviderBase.class);

	protected abstract String getServiceName();

	/**
	 * Starts the login of the given type (0 login, 1 attach) for the session. The account waits
	 * on the session until the provider redirects back.
	 */
	final void login(final HttpConnection connection, final int type, final ClientSession session)
	{
		final ChatGroup group = session.getServer();
		final ResourceEntry entry = group.getRoomBuilder().findResource(getServiceName());

		if (!group.getRoomBuilder().isEnabled() || entry == null || !entry.isEnabled()) {
			fail(connection, type, session, new Exception("social connect is disabled"));
			return;
		}

		final SocialAccount account = LoginActionFactory.create(type, getServiceName());
		final OAuthService service = OAuthServiceFactory.buildOAuthService(entry, type, session);
		account.setService(service);
		session.setError(account);

		final OAuth20RequestTokenCallback callback = new OAuth20RequestTokenCallback(connection, type, session, account);
		if ("2.0".equals(service.getVersion())) {
			// OAuth 2 has no request token.
			callback.execute(null, null);
		} else {
			OAuthTasks.execute(new Runnable() {
				public void run() {
					Token token;
					try {
						token = service.getRequestToken();
					} catch (Exception e) {
						fail(connection, type, session, e);
						return;
					}
					callback.execute(token, null, null);
				}
			});
		}
	}

	/**
	 * The provider's redirect back: exchanges the verifier or code for the access token of the
	 * account waiting on the session.
	 */
	final void complete(HttpConnection connection, int type, ClientSession session, QueryStringDecoder decoder)
	{
		final SocialAccount account = session.getError();

		if (account == null || account.getService() == null || !account.getName().equalsIgnoreCase(getServiceName())) {
			fail(connection, type, session, new Exception("no social connect login is waiting"));
			return;
		}

		final BaseCodeHandler next = "2.0".equals(account.getService().getVersion()) ? new CodeRequestHandler() : new OAuthVerifierParam();
		final List values = (List) decoder.getParameters().get(next.getParamName());

		if (values == null || values.isEmpty()) {
			// The user refused the authorization.
			fail(connection, type, session, new Exception("no " + next.getParamName() + " in " + decoder.getPath()));
			return;
		}

		new SocialAccessTokenCallback(connection, type, session, account, next).request(account.getRequestToken(),
				new Verifier(values.get(0).toString()));
	}

	static void fail(HttpConnection connection, int type, ClientSession session, Exception e)
	{
		SocialConnectHelper.notifySocialResult(type, session, 3);
		SocialConnectHelper.writeSocialConnectPage(connection);
		LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "social connect login error: " + e, 2));
	}
}
