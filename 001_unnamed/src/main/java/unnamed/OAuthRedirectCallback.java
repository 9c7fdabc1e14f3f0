package unnamed;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.scribe.model.Response;
import org.scribe.model.Token;

/**
 * The request token step of a social connect login: once the account holds its request token
 * (OAuth 1; none for OAuth 2), the login page is redirected to the provider's authorization
 * page.
 */
public abstract class OAuthRedirectCallback implements AsyncResultCallback
{
	protected static final Logger		LOGGER	= Logger.getLogger(OAuthRedirectCallback.class);

	private final HttpConnection		channel;
	private final int					mode;
	private final ClientSession			context;
	private final SocialAccount			account;

	public OAuthRedirectCallback(HttpConnection channel, int mode, ClientSession context, SocialAccount account)
	{
		this.channel = channel;
		this.mode = mode;
		this.context = context;
		this.account = account;
	}

	@Override
	public final SocialAccount getHandler()
	{
		return account;
	}

	public final int getMode()
	{
		return mode;
	}

	public final ClientSession getContext()
	{
		return context;
	}

	public final HttpConnection getChannel()
	{
		return channel;
	}

	/**
	 * Answers the login page with a redirect to the provider's authorization URL for the
	 * account's request token.
	 */
	protected final void redirectToAuthorization()
	{
		String url = account.getService().getAuthorizationUrl(account.getRequestToken());
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FOUND);
		response.headers().set(HttpHeaders.Names.LOCATION, url);
		channel.write(response, true);
	}

	protected abstract void execute(Token token, Response response, Exception err);
}
