package unnamed;

public final class ConfigHolder extends BaseServer
{

	/**
	 * Created once in the constructor; the same instance is returned on every call.
	 */
	private ChatSettings settings;

	public ConfigHolder( )
	{
		settings = new ChatSettings();
	}

	public final ChatSettings getSettings( )
	{
		return settings;
	}

}
