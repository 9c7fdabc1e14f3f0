/*
 * Checks user names and passwords against a configured database table. Both checks first get a
 * ConnectionInfo2 from the base class, through checkJoin or validateNick. Only when its port is 12
 * do they query the table by its key column. The outcome is then recorded as a port code and
 * passed to callback.onError with no exception in every case.
 */
package unnamed;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class UserCheckHandler extends ChatGroupDao {
    private static final Logger log = Logger.getLogger(UserCheckHandler.class);

    public UserCheckHandler(ProxoolConnectionPool connectionPool) {
        super(connectionPool);
    }

    @Override
    public final void checkUserLogin(ConnectionInfo2 connection, String userName, String password, boolean guest, ChatGroup group, ChatRoom room, ClientSession session, boolean checkExistence, boolean recursiveCheck, ResponseCallback callback) {
        if (connection == null) {
            // With no connection given, checkJoin supplies one; any port other than 12 is handed
            // to the callback unchanged.
            connection = this.checkJoin(userName, password, group, session, null);
        }

        if (connection.getPort() == 12) {
            AbstractDbOperator dbOperator = new AbstractDbOperator(this.getDbConfig());

            try {
                // The table, key column and selected column come from the table config; the user
                // name is bound as a parameter.
                StringBuffer sql = new StringBuffer();
                sql.append("select ");
                sql.append(this.getDbConfig().getTableConfig().getSelectColumn());
                sql.append(" from ");
                sql.append(this.getDbConfig().getTableConfig().getTableName());
                sql.append(" where ");
                sql.append(this.getDbConfig().getTableConfig().getKeyColumn());
                sql.append("=?");
                dbOperator.prepare(sql.toString());
                dbOperator.setString(1, userName);
                ResultSet rs = dbOperator.executeQuery();
                String storedPassword;
                if (rs.next()) {
                    storedPassword = rs.getString(this.getDbConfig().getTableConfig().getSelectColumn());
                    // The stored value must match either the password as given or, ignoring case,
                    // its hash from cacheStore.md5; otherwise the port becomes 1.
                    if (!storedPassword.equals(password) && !storedPassword.equalsIgnoreCase(ServerBootstrap2.cacheStore.md5(password))) {
                        connection.setPort(1);
                    } else {
                        // An admin of the group with a non-empty password is rejected here.
                        boolean isAdmin = group.hasAdmin(userName) && password.length() > 0;
                        if (isAdmin) {
                            connection.setPort(1);
                        } else {
                            connection.setPort(0);
                        }
                    }
                } else {
                    // No row for the user gives port 4, and a query failure gives port 3.
                    connection.setPort(4);
                }
            } catch (Exception ex) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "check user error: " + ex, 2));
                connection.setPort(3);
            } finally {
                // Runs on success and on failure alike.
                dbOperator.close();
            }
        }

        // Called for every outcome; the result travels in the connection's port, not in the
        // exception argument.
        callback.onError(connection, (Exception) null);
    }

    @Override
    public final void checkUserExists(String userName, ChatGroup group, ClientSession session, boolean checkExistence, ResponseCallback callback) {
        // Only a port of 12 from validateNick leads to the database lookup; any other port is
        // passed on unchanged.
        ConnectionInfo2 connection = validateNick(userName, group, session);
        if (connection.getPort() == 12) {
            AbstractDbOperator dbOperator = new AbstractDbOperator(this.getDbConfig());

            try {
                StringBuffer sql = new StringBuffer();
                sql.append("select ");
                sql.append(this.getDbConfig().getTableConfig().getSelectColumn());
                sql.append(" from ");
                sql.append(this.getDbConfig().getTableConfig().getTableName());
                sql.append(" where ");
                sql.append(this.getDbConfig().getTableConfig().getKeyColumn());
                sql.append("=?");
                dbOperator.prepare(sql.toString());
                dbOperator.setString(1, userName);
                ResultSet rs = dbOperator.executeQuery();
                // A row gives port 2 and no row gives 3; an exception also gives 3.
                if (rs.next()) {
                    connection.setPort(2);
                } else {
                    connection.setPort(3);
                }
            } catch (Exception ex) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "check user exist error: " + ex, 2));
                connection.setPort(3);
            } finally {
                dbOperator.close();
            }
        }

        callback.onError(connection, (Exception) null);
    }
}
