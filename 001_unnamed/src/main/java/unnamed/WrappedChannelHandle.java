/*
 * Connection pool whose settings are read from and written to the config source's Derby
 * configuration. checkSettings reports whether the source accepted the update.
 */
package unnamed;

public final class WrappedChannelHandle extends JdbcConnectionPool
{
  public WrappedChannelHandle(ConfigSource configSource)
  {
    super(configSource);
  }

  @Override
  public final Message2 getSettings() {
    Message2 settings = getSource().getDerbyDbConfiguration();
    return settings;
  }

  @Override
  public final boolean checkSettings(Message2 settings) {
    boolean accepted = getSource().updateDerbyDbConfiguration(settings);
    return accepted;
  }

}
