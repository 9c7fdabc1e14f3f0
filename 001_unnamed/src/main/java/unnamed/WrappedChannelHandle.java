package unnamed;

public final class WrappedChannelHandle extends JdbcConnectionPool
{
  public WrappedChannelHandle(ConfigSource configSource)
  {
    super(configSource);
  }

  @Override
  public final Message2 getSettings() {
    Message2 settings = getConfig().getSettings();
    return settings;
  }

  @Override
  public final boolean checkSettings(Message2 settings) {
    boolean accepted = getConfig().checkSettings(settings);
    return accepted;
  }

}
