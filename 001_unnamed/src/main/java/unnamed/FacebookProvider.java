package unnamed;

/**
 * The facebook provider of social connect.
 */
public final class FacebookProvider extends ProviderBase {
	@Override
	protected final String getServiceName() {
		return "facebook";
	}
}
