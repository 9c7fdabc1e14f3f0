/*
 * Applies a database configuration read from a Message2 tree, and reads or updates that
 * configuration through the config source's common-database entry.
 */
package unnamed;

public class JdbcConnectionPool extends ConnectionPoolConfig
{
    public JdbcConnectionPool(final ConfigSource configSource) {
        super(configSource);
    }
    
    @Override
    public final void configure(final Message2 message2) {
        this.setPoolSettings(message2.findChild("connection-pool"));
        // User and password are optional and are applied only when present, but jdbc-driver and
        // jdbc-url are read with no such check.
        if (message2.findChild("database-user") != null) {
            this.setUser(message2.findChild("database-user").getType());
        }
        if (message2.findChild("database-password") != null) {
            this.setPassword(message2.findChild("database-password").getType());
        }
        this.setDriverClass(message2.findChild("jdbc-driver").getType());
        this.setUrl(message2.findChild("jdbc-url").getType());
        // Runs last and receives the whole tree.
        this.applySettings(message2);
    }
    
    @Override
    public Message2 getSettings() {
        return this.getSource().getCommonDbConfiguration();
    }
    
    @Override
    public boolean checkSettings(final Message2 message2) {
        return this.getSource().updateCommonDbConfiguration(message2);
    }
}
