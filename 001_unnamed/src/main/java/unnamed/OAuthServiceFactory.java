/*
 * Builds a Scribe OAuthService for a named social-login resource. buildOAuthService maps the
 * resource name to a provider class and a permission scope. createService then sets up the builder
 * with key, secret, scope and a callback URL back to this server. For the google entry, the login
 * type and user name travel in a Base64 JSON state token instead of callback query parameters.
 */
package unnamed;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.oauth.OAuthService;

import com.alsara.jchat.ChatServer;

public final class OAuthServiceFactory {
	/**
	 * Names are compared ignoring case, and an unknown name returns null, as does a disabled
	 * resource. The google branch reads session.getUserName() before calling createService, so it
	 * needs a non-null session.
	 */
	public static OAuthService buildOAuthService(ResourceEntry resource, int type, ClientSession session) {
		OAuthService service = null;
		
		if (resource.getName().equalsIgnoreCase("twitter")) {
			service = createService(OAuthProviders.twitterApi, "", 
					resource, type, session, null);
		} else if (resource.getName().equalsIgnoreCase("facebook")) {
			service = createService(OAuthProviders.facebookApi, "offline_access,xmpp_login,publish_stream,user_location,user_birthday,email",
					resource, type, session, null);
		} else if (resource.getName().equalsIgnoreCase("yahoo")) {
			service = createService(OAuthProviders.yahooApi, "",
					resource, type, session, null);
		} else if (resource.getName().equalsIgnoreCase("google")) {
			service = createService(OAuthProviders.googleApi, "https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email",
					resource, type, session, buildStateToken("google", type, session.getUserName()));
		} else if (resource.getName().equalsIgnoreCase("messenger")) {
			service = createService(OAuthProviders.messengerApi, "wl.basic wl.birthday wl.emails", 
					resource, type, session, null);
		}
		
		return service;
	}
	
	private static OAuthService createService(Class provider, String permissionScope, ResourceEntry resource, 
			int type, ClientSession session, String state) {
		try {
			OAuthService service = null;
			
			if (resource.isEnabled()) {
				// The key comes from resource.getUrl() and the secret from resource.getType(); an
				// empty scope is simply not set.
				ServiceBuilder sb = new ServiceBuilder()
							   .provider(provider)
							   .apiKey(resource.getUrl())
							   .apiSecret(resource.getType());   				
		
				if (permissionScope.length() > 0) {
					sb = sb.scope(permissionScope);
				}
				
				if (session != null) {
					String callbackUrl = "http://";
					if (session.getServer().getRoomBuilder().getMode().length() == 0) {
						callbackUrl = callbackUrl.concat(ChatServer.getServerConfig().resolvePublicHost());
					} else {
						callbackUrl = callbackUrl.concat(session.getServer().getRoomBuilder().getMode());
					}
					if (ChatServer.getServerConfig().getPublicPort() != 80) {
						callbackUrl = callbackUrl.concat(":").concat(String.valueOf(ChatServer.getServerConfig().getPublicPort()));
					}
					callbackUrl = callbackUrl.concat("/").concat("social-connect-login-callback.api");
					// google gets these values through the state token instead
					if (!"google".equalsIgnoreCase(resource.getName())) {
						callbackUrl = callbackUrl.concat("?").concat("sctp").concat("=")
								.concat(URLEncoder.encode(resource.getName(), "UTF-8")).concat("&").concat("usid").concat("=")
								.concat(URLEncoder.encode(session.getUserName(), "UTF-8")).concat("&").concat("lgtp").concat("=")
								.concat(String.valueOf(type));
					}
					sb = sb.callback(callbackUrl);
				}
					
				// This second provider call replaces the class set above. An empty token, such as
				// one from a failed buildStateToken, keeps the original provider.
				if (state != null && !state.isEmpty()) {
					sb = sb.provider(new GoogleApi(state));
				}
				
				service = sb.build();
			}
			
			return service;
		} catch (Throwable thrown) {
			// Checked exceptions, such as an encoding failure from URLEncoder, are rethrown
			// unchecked through sneakyThrow.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Base64-encodes a JSON object with sctp, lgtp and usid. On any error it returns an empty
	 * string.
	 */
	private static String buildStateToken(String provider, int type, String userName) {
		String token = "";
		
		try {
			JSONObject stateObj = new JSONObject();
			stateObj.put("sctp", provider);
			stateObj.put("lgtp", String.valueOf(type));
			stateObj.put("usid", userName);
			token = java.util.Base64.getEncoder().encodeToString(stateObj.toString().getBytes("UTF-8"));
		} catch (Exception e) {
		}
		
		return token;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
