package unnamed;

/**
 * A provider that is identified only by the service name twitter.
 */
public final class TwitterProvider extends ProviderBase {
	@Override
	protected final String getServiceName() {
		return "twitter";
	}
}
