package unnamed;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthConstants;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuth20ServiceImpl;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;

/**
 * Google's OAuth 2 login (scribe's GoogleApi is OAuth 1). The authorization URL carries the
 * state; the code is exchanged by a POST with grant_type authorization_code, answered in JSON.
 */
public class GoogleApi extends DefaultApi20
{
	private static final String	AUTHORIZE_URL	= "https://accounts.google.com/o/oauth2/auth?response_type=code&client_id=%s&redirect_uri=%s&scope=%s";

	private final String		state;

	public GoogleApi()
	{
		this("");
	}

	public GoogleApi(String state)
	{
		this.state = state;
	}

	@Override
	public String getAccessTokenEndpoint()
	{
		return "https://accounts.google.com/o/oauth2/token";
	}

	@Override
	public Verb getAccessTokenVerb()
	{
		return Verb.POST;
	}

	@Override
	public AccessTokenExtractor getAccessTokenExtractor()
	{
		return new JsonTokenExtractor();
	}

	@Override
	public String getAuthorizationUrl(OAuthConfig config)
	{
		String url = String.format(AUTHORIZE_URL, config.getApiKey(), OAuthEncoder.encode(config.getCallback()),
				OAuthEncoder.encode(config.getScope()));
		return state.length() > 0 ? url + "&state=" + OAuthEncoder.encode(state) : url;
	}

	@Override
	public OAuthService createService(final OAuthConfig config)
	{
		return new OAuth20ServiceImpl(this, config) {
			@Override
			public Token getAccessToken(Token requestToken, Verifier verifier)
			{
				OAuthRequest request = new OAuthRequest(getAccessTokenVerb(), getAccessTokenEndpoint());
				request.addBodyParameter(OAuthConstants.CODE, verifier.getValue());
				request.addBodyParameter(OAuthConstants.CLIENT_ID, config.getApiKey());
				request.addBodyParameter(OAuthConstants.CLIENT_SECRET, config.getApiSecret());
				request.addBodyParameter(OAuthConstants.REDIRECT_URI, config.getCallback());
				request.addBodyParameter("grant_type", "authorization_code");
				Response response = request.send();
				return getAccessTokenExtractor().extract(response.getBody());
			}
		};
	}
}
