package unnamed;

/**
 * Both overrides only delegate to the HSQLDB configuration of the source.
 */
public final class MessageFilter extends JdbcConnectionPool {

	public MessageFilter(ConfigSource settings) {
		super(settings);
	}

	@Override
	public final Message2 getSettings() {
		return this.getSource().getHsqldbDbConfiguration();
	}
	
	@Override
	public final boolean checkSettings(Message2 settings) {
		return this.getSource().updateHsqldbDbConfiguration(settings);
	}
	
}
