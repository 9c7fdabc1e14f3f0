package unnamed;

/**
 * Reads the Google user's profile (JSON with id and name) for social connect.
 */
public final class GoogleProfileClient extends OAuthApiBase {
	private static final GoogleProfileClient INSTANCE = new GoogleProfileClient();

	public static GoogleProfileClient getInstance() {
		return INSTANCE;
	}

	private GoogleProfileClient() {
	}

	@Override
	protected final String getEndpoint() {
		return "https://www.googleapis.com/oauth2/v1/userinfo";
	}
}
