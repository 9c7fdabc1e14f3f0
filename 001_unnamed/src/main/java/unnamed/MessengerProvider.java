package unnamed;

/**
 * The messenger provider of social connect.
 */
public final class MessengerProvider extends ProviderBase {
	@Override
	protected final String getServiceName() {
		return "messenger";
	}
}
