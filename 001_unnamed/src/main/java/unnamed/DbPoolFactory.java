/*
 * Picks a connection pool implementation from the runtime type of a database configuration. The
 * types are checked in a fixed order, so the first match wins.
 */
package unnamed;

import org.apache.log4j.Logger;

public class DbPoolFactory
{
	private static final Logger log = Logger.getLogger(DbPoolFactory.class);

	/**
	 * create DB pool based on the specified DB configuration.
	 * 
	 * @param config DB configuration
	 * 
	 * @return DB pool
	 */
	public static ProxoolConnectionPool create(ConnectionPoolConfig config)
	{
		ProxoolConnectionPool pool = null;

		if (config instanceof UrlDatabaseMode)
		{
			pool = new ConnectionAdapter((UrlDatabaseMode) config);
		}
		else if (config instanceof OracleDatabaseConfig)
		{
			pool = new TaskWrapper((OracleDatabaseConfig) config);
		}
		else if (config instanceof ScriptDatabaseMode)
		{
			pool = new ContextAdapter((ScriptDatabaseMode) config);
		}
		else if (config instanceof MessageFilter)
		{
			pool = new HsqldbConnectionPool((MessageFilter) config);
		}
		else if (config instanceof WrappedChannelHandle)
		{
			pool = new ProxoolConnectionFactory((WrappedChannelHandle) config);
		}
		else if (config instanceof JdbcConnectionPool)
		{
			pool = new WrappedHandler((JdbcConnectionPool) config);
		}
		else
		{
			// An unrecognized configuration, including null, only logs an error, so the method
			// returns null and callers must check the result.
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(log), "DB pool configuration error", 2));
		}

		return pool;
	}
}
