package unnamed;

/**
 * Reads the Yahoo user's profile (XML with the nickname) for social connect.
 */
public final class YahooProfileClient extends OAuthApiBase {
	private static final YahooProfileClient INSTANCE = new YahooProfileClient();

	public static YahooProfileClient getInstance() {
		return INSTANCE;
	}

	private YahooProfileClient() {
	}

	@Override
	protected final String getEndpoint() {
		return "https://social.yahooapis.com/v1/user/me/profile";
	}
}
