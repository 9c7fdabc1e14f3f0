package unnamed;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import org.apache.log4j.Logger;

public class AbstractDbOperator
{
	private static final Logger LOG = Logger.getLogger(AbstractDbOperator.class);

	/**
	 * database connection
	 */
	private Connection connection = null;

	/**
	 * prepared statement
	 */
	private PreparedStatement statement = null;

	/**
	 * constructor.
	 * 
	 * @param pool JDBC connection pool
	 */
	public AbstractDbOperator(ProxoolConnectionPool pool)
	{
		try
		{
			connection = pool.openConnection();
		}
		catch (Exception e)
		{
			connection = null;

			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(LOG), "AbstractDBOperator -- get connection from db pool error: " + e,
							2));
		}
	}

	/**
	 * query the specified table.
	 * 
	 * @param metaData meta data of database
	 * @param table name of the table
	 * 
	 * @return true if the table exists, otherwise false
	 */
	private boolean queryTable(DatabaseMetaData metaData, String table) throws SQLException
	{
		ResultSet resultSet = metaData.getTables(null, null, table, null);

		try
		{
			return resultSet.next();
		}
		finally
		{
			closeResultSet(resultSet);
		}
	}

	/**
	 * query the specified column.
	 * 
	 * @param metaData meta data of database
	 * @param table name of the table
	 * @param column name of the column
	 * 
	 * @return true if the table and column exist, otherwise false
	 */
	private boolean queryColumn(DatabaseMetaData metaData, String table, String column) throws SQLException
	{
		ResultSet resultSet = metaData.getColumns(null, null, table, column);

		try
		{
			return resultSet.next();
		}
		finally
		{
			closeResultSet(resultSet);
		}
	}

	/**
	 * prepare for a new SQL command.
	 * 
	 * @param sql SQL command
	 */
	public final void prepare(String sql) throws SQLException
	{
		if (statement != null)
		{
			statement.clearParameters();
		}

		statement = connection.prepareStatement(sql);
	}

	/**
	 * set string value.
	 * 
	 * @param index index of SQL parameter
	 * @param value string value
	 */
	public final void setString(int index, String value) throws SQLException
	{
		statement.setString(index, value);
	}

	/**
	 * set integer value.
	 * 
	 * @param index index of SQL parameter
	 * @param value integer value
	 */
	public final void setInt(int index, int value) throws SQLException
	{
		statement.setInt(index, value);
	}

	/**
	 * set boolean value.
	 * 
	 * @param index index of SQL parameter
	 * @param value boolean value
	 */
	public final void setBoolean(int index, boolean value) throws SQLException
	{
		statement.setBoolean(index, value);
	}

	/**
	 * set long value.
	 * 
	 * @param index index of SQL parameter
	 * @param value long value
	 */
	public final void setLong(int index, long value) throws SQLException
	{
		statement.setLong(index, value);
	}

	/**
	 * set a parameter by the type of its value (long, string, integer or boolean).
	 * 
	 * @param index index of SQL parameter
	 * @param value the value
	 */
	public final void setParameter(int index, long value) throws SQLException
	{
		setLong(index, value);
	}

	public final void setParameter(int index, String value) throws SQLException
	{
		setString(index, value);
	}

	public final void setParameter(int index, int value) throws SQLException
	{
		setInt(index, value);
	}

	public final void setParameter(int index, boolean value) throws SQLException
	{
		setBoolean(index, value);
	}

	/**
	 * set double value.
	 * 
	 * @param index index of SQL parameter
	 * @param value double value
	 */
	public final void setDouble(int index, double value) throws SQLException
	{
		statement.setDouble(index, value);
	}

	/**
	 * set null as the value.
	 * 
	 * @param index index of SQL parameter
	 * @param sqlType sql type, not used; {@link Types#NULL} is always set
	 */
	public final void setNull(int index, int sqlType) throws SQLException
	{
		statement.setNull(index, Types.NULL);
	}

	/**
	 * execute the prepared SQL command as a database query.
	 * 
	 * @return JDBC result set
	 */
	public final ResultSet executeQuery() throws SQLException
	{
		return statement.executeQuery();
	}

	/**
	 * execute the prepared SQL command as a database update.
	 * 
	 * @return number of updated rows
	 */
	public final int executeUpdate() throws SQLException
	{
		return statement.executeUpdate();
	}

	/**
	 * add current setting to batch.
	 */
	public final void addBatch() throws SQLException
	{
		statement.addBatch();
	}

	/**
	 * execute batch update.
	 * 
	 * @return number of updated rows
	 */
	public final int[] executeBatch() throws SQLException
	{
		return statement.executeBatch();
	}

	/**
	 * close all JDBC resources.
	 */
	public final void close()
	{
		if (statement != null)
		{
			try
			{
				statement.close();
				statement = null;
			}
			catch (Exception e)
			{
				LoggerExecutor.getInstance().execute(
						new DelayedLogTask(new LogSource(LOG), "AbstractDBOperator -- close prepared statement error: " + e,
								2));
			}
		}

		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (Exception e)
			{
				LoggerExecutor.getInstance().execute(
						new DelayedLogTask(new LogSource(LOG), "AbstractDBOperator -- close connection error: " + e,
								2));
			}
		}
	}

	/**
	 * check if the column with different case exists.
	 * 
	 * @param table name of the table
	 * @param column name of the column
	 * 
	 * @return true if the column exists, otherwise false
	 */
	public final boolean hasColumnIgnoreCase(String table, String column) throws SQLException
	{
		DatabaseMetaData metaData = getMetaData();

		boolean success = queryColumn(metaData, table, column);

		success = success || queryColumn(metaData, table, column.toUpperCase(Locale.US));

		success = success || queryColumn(metaData, table, column.toLowerCase(Locale.US));

		success = success || queryColumn(metaData, table.toUpperCase(Locale.US), column);

		success = success
				|| queryColumn(metaData, table.toUpperCase(Locale.US), column.toUpperCase(Locale.US));

		success = success
				|| queryColumn(metaData, table.toUpperCase(Locale.US), column.toLowerCase(Locale.US));

		success = success || queryColumn(metaData, table.toLowerCase(Locale.US), column);

		success = success
				|| queryColumn(metaData, table.toLowerCase(Locale.US), column.toUpperCase(Locale.US));

		success = success
				|| queryColumn(metaData, table.toLowerCase(Locale.US), column.toLowerCase(Locale.US));

		return success;
	}

	/**
	 * get JDBC meta data object.
	 * 
	 * @return JDBC meta data object
	 * 
	 * @throws SQLException
	 */
	private DatabaseMetaData getMetaData() throws SQLException
	{
		return connection.getMetaData();
	}

	/**
	 * check if the table with different case exists.
	 * 
	 * @param table name of the table
	 * 
	 * @return true if the table exists, otherwise false
	 */
	public final boolean tableExists(String table) throws SQLException
	{
		DatabaseMetaData metaData = getMetaData();

		boolean success = queryTable(metaData, table);

		success = success || queryTable(metaData, table.toUpperCase(Locale.US));

		success = success || queryTable(metaData, table.toLowerCase(Locale.US));

		return success;
	}

	/**
	 * close the JDBC result set.
	 * 
	 * @param resultSet JDBC result set
	 */
	private static void closeResultSet(ResultSet resultSet)
	{
		try
		{
			if (resultSet != null)
			{
				resultSet.close();
			}
		}
		catch (Exception e)
		{
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(LOG), "AbstractDBOperator -- close jdbc result set error: " + e,
							2));
		}
	}

	/**
	 * is database connected?
	 * 
	 * @return true if the database connected, otherwise false
	 */
	public final boolean isConnected()
	{
		boolean success = false;

		try
		{
			success = (connection != null) && (!connection.isClosed());
		}
		catch (Exception e)
		{
			// do nothing
		}

		return success;
	}
}
