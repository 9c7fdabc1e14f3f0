package unnamed;

/**
 * ODBC database configuration: the data source name is read from "database-name" and goes
 * through the JDBC-ODBC bridge.
 */
public final class ScriptDatabaseMode extends ConnectionPoolConfig {

    public ScriptDatabaseMode(ConfigSource source) {
        super(source);
    }

    @Override
    public final void configure(Message2 config) {
        setPoolSettings(config.findChild("connection-pool"));
        setPassword(config.findChild("database-password").getType());
        setUser(config.findChild("database-user").getType());
        setDriverClass("sun.jdbc.odbc.JdbcOdbcDriver");
        setUrl("jdbc:odbc:" + config.findChild("database-name").getType());
        applySettings(config);
    }

    @Override
    public final Message2 getSettings() {
        return getSource().getOdbcDbConfiguration();
    }

    @Override
    public final boolean checkSettings(Message2 config) {
        return getSource().updateOtherDbConfiguration(config);
    }
}
