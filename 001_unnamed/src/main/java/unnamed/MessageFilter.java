package unnamed;

/**
 * Both overrides only delegate to the container from getContainer.
 */
public final class MessageFilter extends JdbcConnectionPool {

	public MessageFilter(ConfigSource settings) {
		super(settings);
	}

	@Override
	public final Message2 getSettings() {
		return this.getContainer().nextMessage();
	}
	
	@Override
	public final boolean checkSettings(Message2 settings) {
		return this.getContainer().handleMessage(settings);
	}
	
}
