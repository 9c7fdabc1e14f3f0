package unnamed;

public final class ContextAdapter extends ConnectionPoolConfig {
	/**
	 * Adds nothing and passes configContext straight to ConnectionPoolConfig.
	 */
	public ContextAdapter(ConfigContext configContext) {
		super(configContext);
	}
}
