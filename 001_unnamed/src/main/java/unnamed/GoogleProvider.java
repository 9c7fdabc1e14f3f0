package unnamed;

/**
 * The google provider of social connect.
 */
public final class GoogleProvider extends ProviderBase {
	@Override
	protected final String getServiceName() {
		return "google";
	}
}
