/*
 * Sets up a Proxool connection pool from ConnectionPoolConfig and hands out connections by alias.
 * testConnection registers the pool through PropertyConfigurator, loads the Proxool driver and
 * opens a probe. With isShowError it also queries the configured table to check the table and
 * column names. openConnection and closePool both use the schema as the alias, the same one
 * testConnection registers.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;

public class ProxoolConnectionPool {
    private static final Logger logger = Logger.getLogger(ProxoolConnectionPool.class);
    protected ConnectionPoolConfig config;

    public ProxoolConnectionPool(ConnectionPoolConfig config) {
        this.config = config;
    }

    public final boolean testConnection(boolean isShowError) {
        boolean isConnected = false;
        AbstractDbOperator conn = null;
        try {
            Properties props = new Properties();
            // The schema is the pool alias; openConnection and closePool use the same value.
            props.put("jdbc-0.proxool.alias", this.config.getSchema());
            props.put("jdbc-0.proxool.driver-class", this.config.getDriverClass());
            props.put("jdbc-0.proxool.driver-url", this.config.getUrl());
            // User and password are added only when non-empty, so empty strings leave them unset.
            if ( this.config.getUser().length() > 0 ) {
                props.put("jdbc-0.user", this.config.getUser());
            }

            if ( this.config.getPassword().length() > 0 ) {
                props.put("jdbc-0.password", this.config.getPassword());
            }

            props.put("jdbc-0.proxool.house-keeping-sleep-time", String.valueOf(this.config.getHousekeepingSleepTime()));
            // The housekeeping test SQL is added only when non-empty.
            if ( this.config.getHouseKeepingTestSql().length() > 0 ) {
                props.put("jdbc-0.proxool.house-keeping-test-sql", this.config.getHouseKeepingTestSql());
            }
            props.put("jdbc-0.proxool.maximum-connection-count", String.valueOf(this.config.getMaximumConnectionCount()));
            props.put("jdbc-0.proxool.minimum-connection-count", String.valueOf(this.config.getMinimumConnectionCount()));
            props.put("jdbc-0.proxool.maximum-connection-lifetime", String.valueOf(this.config.getMaximumConnectionLifetime()));
            props.put("jdbc-0.proxool.simultaneous-build-throttle", String.valueOf(this.config.getSimultaneousBuildThrottle()));
            props.put("jdbc-0.proxool.recently-started-threshold", String.valueOf(this.config.getRecentlyStartedThreshold()));
            props.put("jdbc-0.proxool.overload-without-refusal-lifetime", String.valueOf(this.config.getOverloadWithoutRefusalLifetime()));
            props.put("jdbc-0.proxool.maximum-active-time", String.valueOf(this.config.getMaximumActiveTime()));
            props.put("jdbc-0.proxool.verbose", String.valueOf(this.config.isVerbose()));
            props.put("jdbc-0.proxool.trace", String.valueOf(this.config.isTrace()));
            props.put("jdbc-0.proxool.fatal-sql-exception", this.config.getFatalSqlException());
            props.put("jdbc-0.proxool.prototype-count", String.valueOf(this.config.getPrototypeCount()));
            // All keys share the "jdbc-0" prefix, so PropertyConfigurator reads them as one pool
            // definition.
            PropertyConfigurator.configure(props);
            Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
            conn = new AbstractDbOperator(this);
            // Any exception during setup is logged and leaves isConnected false. The finally block
            // closes the probe whether or not it connected.
            isConnected = conn.isConnected();
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), this.config.getUrl() + " connection error : " + e, 2));
        } finally {
            if (null != conn) {
                conn.close();
            }
        }

        // The schema check runs only after the first probe succeeded and isShowError is set. For
        // example, key column "username" and table "users" give "select username from users where
        // username=?" bound to "test". Success needs only that no exception is thrown, not a
        // matching row.
        if (isConnected && isShowError) {
            conn = new AbstractDbOperator(this);
            try {
                StringBuffer sql = new StringBuffer();
                sql.append("select ");
                sql.append(this.config.getKeyColumn());
                sql.append(" from ");
                sql.append(this.config.getTableName());
                sql.append(" where ");
                sql.append(this.config.getKeyColumn());
                sql.append("=?");
                conn.prepare(sql.toString());
                conn.setString(1, "test");
                conn.executeQuery();
                isConnected = true;
            } catch (Exception e) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "You database setting error , please check your user-table, username-field, password-field :" + e, 2));
                // A failed query turns an earlier positive result into false.
                isConnected = false;
            } finally {
                conn.close();
            }
        }

        return isConnected;
    }

    public Connection openConnection() throws SQLException {
        Connection conn = DriverManager.getConnection("proxool." + this.config.getSchema());
        return conn;
    }

    public final void closePool() {
        // A null config is skipped; a removal error is logged, not thrown.
        if (this.config != null) {
            try {
                ProxoolFacade.removeConnectionPool(this.config.getSchema());
            } catch (Exception e) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Shutdown dbpool " + this.config.getSchema() + " error: " + e, 2));
            }
        }

    }

    public final ConnectionPoolConfig getTableConfig() {
        return this.config;
    }
}
