package unnamed;

/**
 * The yahoo provider of social connect.
 */
public final class YahooProvider extends ProviderBase {
	@Override
	protected final String getServiceName() {
		return "yahoo";
	}
}
