package unnamed;

/**
 * One JDBC connection and its Proxool pool settings, read from one database configuration element
 * of a ConfigSource. Subclasses read and write their own element (getSettings/checkSettings) and
 * turn it into driver, url, user and password (configure). Every getter returns a non-null value,
 * because ProxoolConnectionPool hands them all to Proxool as properties.
 */
public abstract class ConnectionPoolConfig {

    private final ConfigSource source;

    /** The element as last read by load. */
    private Message2 cachedConfig = null;

    /** The Proxool alias of the pool. */
    private String alias = "";
    private String driverClass = "";
    private String url = "";
    private String user = "";
    private String password = "";

    // Proxool settings, with Proxool's own defaults; the "connection-pool" element overrides them.
    private long housekeepingSleepTime = 30000;
    private String houseKeepingTestSql = "";
    private int maximumConnectionCount = 15;
    private int minimumConnectionCount = 0;
    private long maximumConnectionLifetime = 14400000;
    private int simultaneousBuildThrottle = 10;
    private long recentlyStartedThreshold = 60000;
    private long overloadWithoutRefusalLifetime = 60000;
    private long maximumActiveTime = 300000;
    private boolean verbose = false;
    private boolean trace = false;
    private String fatalSqlException = "";
    private int prototypeCount = 0;

    // The integrated user table: user-table, username-field and password-field.
    private String tableName = "";
    private String keyColumn = "";
    private String selectColumn = "";

    public ConnectionPoolConfig(ConfigSource source) {
        this.source = source;
    }

    public final ConfigSource getSource() {
        return this.source;
    }

    /** Fills driver, url, user, password and pool settings from the element. */
    public abstract void configure(Message2 config);

    /** Reads the element from the source. */
    public abstract Message2 getSettings();

    /** Writes the element to the source. */
    public abstract boolean checkSettings(Message2 config);

    /**
     * Returns the element, read from the source unless useCache is set and it was read before.
     */
    public final Message2 load(boolean useCache) {
        if (useCache && (this.cachedConfig != null)) {
            return this.cachedConfig;
        }
        Message2 config = getSettings();
        if (config != null) {
            this.cachedConfig = config;
        }
        return config;
    }

    /** Loads and configures the element, then returns the JDBC url it gives. */
    public final String buildUrl(boolean useCache) {
        configure(load(useCache));
        return this.url;
    }

    /** Reads the Proxool settings of a "connection-pool" element; a missing one keeps the defaults. */
    public final void setPoolSettings(Message2 pool) {
        if (pool == null) {
            return;
        }
        this.housekeepingSleepTime = readLong(pool, "house-keeping-sleep-time", this.housekeepingSleepTime);
        this.houseKeepingTestSql = readText(pool, "house-keeping-test-sql", this.houseKeepingTestSql);
        this.maximumConnectionCount = (int) readLong(pool, "maximum-connection-count", this.maximumConnectionCount);
        this.minimumConnectionCount = (int) readLong(pool, "minimum-connection-count", this.minimumConnectionCount);
        this.maximumConnectionLifetime = readLong(pool, "maximum-connection-lifetime", this.maximumConnectionLifetime);
        this.simultaneousBuildThrottle = (int) readLong(pool, "simultaneous-build-throttle", this.simultaneousBuildThrottle);
        this.recentlyStartedThreshold = readLong(pool, "recently-started-threshold", this.recentlyStartedThreshold);
        this.overloadWithoutRefusalLifetime = readLong(pool, "overload-without-refusal-lifetime", this.overloadWithoutRefusalLifetime);
        this.maximumActiveTime = readLong(pool, "maximum-active-time", this.maximumActiveTime);
        this.verbose = Boolean.parseBoolean(readText(pool, "verbose", String.valueOf(this.verbose)));
        this.trace = Boolean.parseBoolean(readText(pool, "trace", String.valueOf(this.trace)));
        this.fatalSqlException = readText(pool, "fatal-sql-exception", this.fatalSqlException);
        this.prototypeCount = (int) readLong(pool, "prototype-count", this.prototypeCount);
    }

    /** Reads the integrated user table settings, where the element has them. */
    public final void applySettings(Message2 config) {
        this.tableName = readText(config, "user-table", this.tableName);
        this.keyColumn = readText(config, "username-field", this.keyColumn);
        this.selectColumn = readText(config, "password-field", this.selectColumn);
    }

    private static String readText(Message2 parent, String name, String defaultValue) {
        Message2 child = parent.findChild(name);
        return child == null ? defaultValue : child.getType().trim();
    }

    private static long readLong(Message2 parent, String name, long defaultValue) {
        String text = readText(parent, name, "");
        try {
            return text.length() == 0 ? defaultValue : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    /** The Proxool alias of the pool. */
    public final String getSchema() {
        return this.alias;
    }

    public final void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public final String getDriverClass() {
        return this.driverClass;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    public final String getUser() {
        return this.user;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getPassword() {
        return this.password;
    }

    public final long getHousekeepingSleepTime() {
        return this.housekeepingSleepTime;
    }

    public final String getHouseKeepingTestSql() {
        return this.houseKeepingTestSql;
    }

    public final int getMaximumConnectionCount() {
        return this.maximumConnectionCount;
    }

    public final int getMinimumConnectionCount() {
        return this.minimumConnectionCount;
    }

    public final long getMaximumConnectionLifetime() {
        return this.maximumConnectionLifetime;
    }

    public final int getSimultaneousBuildThrottle() {
        return this.simultaneousBuildThrottle;
    }

    public final long getRecentlyStartedThreshold() {
        return this.recentlyStartedThreshold;
    }

    public final long getOverloadWithoutRefusalLifetime() {
        return this.overloadWithoutRefusalLifetime;
    }

    public final long getMaximumActiveTime() {
        return this.maximumActiveTime;
    }

    public final boolean isVerbose() {
        return this.verbose;
    }

    public final boolean isTrace() {
        return this.trace;
    }

    public final String getFatalSqlException() {
        return this.fatalSqlException;
    }

    public final int getPrototypeCount() {
        return this.prototypeCount;
    }

    /** The integrated user table (user-table). */
    public final String getTableName() {
        return this.tableName;
    }

    /** The user name column of the user table (username-field). */
    public final String getKeyColumn() {
        return this.keyColumn;
    }

    /** The password column of the user table (password-field). */
    public final String getSelectColumn() {
        return this.selectColumn;
    }
}
