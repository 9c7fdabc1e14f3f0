package unnamed;

import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.extractors.TokenExtractor20Impl;
import org.scribe.extractors.TokenExtractorImpl;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * The access token step of an OAuth 1 or OAuth 2 login, run without blocking: the result reaches
 * execute(Token, Response, Exception).
 */
public abstract class AsyncAccessTokenCallback implements AsyncResultCallback
{
	/**
	 * Exchanges the request token (OAuth 1; null for OAuth 2) and the verifier or code for the
	 * access token through the account's service.
	 */
	public final void request(final Token requestToken, final Verifier verifier)
	{
		final OAuthService service = getHandler().getService();
		OAuthTasks.execute(new Runnable() {
			public void run() {
				Token token;
				try {
					token = service.getAccessToken(requestToken, verifier);
				} catch (Exception e) {
					execute(null, null, e);
					return;
				}
				execute(token, null, null);
			}
		});
	}

	/**
	 * A token reply received as a whole: on HTTP 200 the token is taken from its body (JSON, or
	 * the form reply of OAuth 2 or OAuth 1).
	 */
	@Override
	public final void execute(Response response, Exception err)
	{
		Token token = null;
		if (err == null && response != null && response.getCode() == 200) {
			try {
				String body = response.getBody();
				if (body.trim().startsWith("{")) {
					token = new JsonTokenExtractor().extract(body);
				} else if ("2.0".equals(getHandler().getService().getVersion())) {
					token = new TokenExtractor20Impl().extract(body);
				} else {
					token = new TokenExtractorImpl().extract(body);
				}
			} catch (Exception e) {
				err = e;
			}
		}
		execute(token, response, err);
	}

	protected abstract void execute(Token token, Response response, Exception err);
}
