/*
 * Persists and reads chat server data through one pooled data source: chat groups, friend groups,
 * IP-domain pairs, server_info rows, login sessions, room ownership and online counts. It also
 * upgrades the schema from a script chosen by the pool's type. Each public method builds its own
 * AbstractDbOperator, prepares its statements, binds parameters by position and closes the
 * operator in a finally block, so no operator is shared between calls. Exceptions inside the try
 * blocks are logged asynchronously through LoggerExecutor and turned into false, 0, null or an
 * empty result.
 */
package unnamed;

import com.alsara.jchat.metadata.DatabaseScript;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ChatDao extends ConfigProvider {

	private static final Logger logger = Logger.getLogger(ChatDao.class);

	/**
	 * The pool every operator is built from; its concrete subclass also selects the schema script
	 * in updateDatabaseStructure.
	 */
	private ProxoolConnectionPool dataSource;

	public ChatDao(final ProxoolConnectionPool dataSource) {
		super();
		this.dataSource = dataSource;
	}

	/**
	 * Returns true only when the insert affected a row. With clientId "42" the id binds at
	 * position 1, the name at 2 and the flag at 3. With a null or empty clientId the id column is
	 * left out of the insert, and the name and flag bind at 1 and 2. A clientId that is not a
	 * number makes Long.parseLong throw, which is caught and reported as false.
	 */
	public final boolean addGroup(String clientId, final String groupName, final boolean enabled) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			// index tracks the next placeholder position, so the name and flag bind correctly
			// whichever insert was prepared.
			int index;
			final StringBuffer sql;
			index = 0;
			sql = new StringBuffer();
			if (clientId == null || clientId.length() == 0) {
				sql.append("insert into chat_group(group_name,enable) values(?,?)");
				dbOperator.prepare(sql.toString());
			} else {
				sql.append("insert into chat_group(chat_group_id,group_name,enable) values(?,?,?)");
				dbOperator.prepare(sql.toString());
				index++;
				// Client id.
				dbOperator.setLong(index, Long.parseLong(clientId));
			}
			index++;
			// Group name.
			dbOperator.setString(index, groupName);
			index++;
			// Enable flag.
			dbOperator.setBoolean(index, enabled);
			// executeUpdate returns the affected row count, so a single successful insert gives 1
			// and true.
			return dbOperator.executeUpdate() > 0;
		} catch (final Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "add group error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Writes one server_info row from the settings with this column mapping as it stands: enable_h
	 * takes isRunning() and status takes getConnections(), and getServerInfo and getServerInfoList
	 * read them back into the same fields. Hosts come from the resolve methods, not the plain
	 * getters.
	 */
	public final boolean addServerInfo(final ServerSettings server) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare(
					"insert into server_info(server_id,address,port,address_s,port_s,enable_s,address_h,port_h,enable_h,status) values(?,?,?,?,?,?,?,?,?,?)");
			// Server id.
			dbOperator.setString(1, server.getAppId());
			// Address.
			dbOperator.setString(2, server.resolveHost());
			// Port.
			dbOperator.setInt(3, server.getPort());
			// Address_s.
			dbOperator.setString(4, server.resolveProxyHost());
			// Port_s.
			dbOperator.setInt(5, server.getProxyPort());
			// Enable_s.
			dbOperator.setBoolean(6, server.isSslEnabled());
			// Address_h.
			dbOperator.setString(7, server.resolvePublicHost());
			// Port_h.
			dbOperator.setInt(8, server.getPublicPort());
			// Enable_h.
			dbOperator.setBoolean(9, server.isRunning());
			// Status.
			dbOperator.setInt(10, server.getConnections());
			return dbOperator.executeUpdate() > 0;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "add server info error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Clears admin chat-mode login sessions for one server; false comes both from an error and
	 * from no matching rows, so false alone does not mean failure.
	 */
	public final boolean deleteAdminLoginSessions(final String serverId) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("delete from admin_chat_mode_user_login_session where server_id=?");
			// Server id.
			dbOperator.setString(1, serverId);
			return dbOperator.executeUpdate() > 0;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
					"delete admin chat mode user login session error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Empties server_info; an already empty table also yields false.
	 */
	public final boolean deleteAllServerInfo() {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("delete from server_info");
			return dbOperator.executeUpdate() > 0;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "delete server info error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	public final boolean deleteUserLoginSessions(final String serverId) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("delete from user_login_session where server_id=?");
			// Server id.
			dbOperator.setString(1, serverId);
			return dbOperator.executeUpdate() > 0;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
					"delete user login session error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Counts server_info rows whose status differs from 4. A count query returns one row, and
	 * errors also yield 0, so 0 does not prove that no servers qualify.
	 */
	public final int countActiveServers() {
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("select count(server_id) from server_info where status!=?");
			dbOperator.setInt(1, 4);
			if ((resultSet = dbOperator.executeQuery()).next()) {
				return resultSet.getInt(1);
			} else {
				return 0;
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
					"get actived server info size error: " + e, 2));
			return 0;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Sets each server's request count to the sum of connection_numbers for its id, reusing one
	 * prepared statement by rebinding parameter 1 in the loop. When a server has no rows, SQL sum
	 * gives NULL and getInt returns 0, so its count becomes 0. An exception stops the loop:
	 * servers before it keep their new counts, and the rest keep their old ones.
	 */
	public final void loadServerConnectionNumbers(final ServerSettings[] servers) {
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("select sum(connection_numbers) from group_online_users where server_id=?");
			for (final ServerSettings server : servers) {
				dbOperator.setString(1, server.getAppId());
				if ((resultSet = dbOperator.executeQuery()).next()) {
					server.setRequestCount(resultSet.getInt(1));
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
					"get all server connection numbers error: " + e, 2));
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Builds a BuddyGroup from each friend_group row, turning the numeric id into a string.
	 */
	public final ArrayList getFriendGroups() {
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		String groupId, groupName;
		final ArrayList friendGroups;
		friendGroups = new ArrayList();
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("select friend_group_id,friend_group_name from friend_group");
			resultSet = dbOperator.executeQuery();
			while (resultSet.next()) {
				groupId = String.valueOf(resultSet.getLong("friend_group_id"));
				groupName = resultSet.getString("friend_group_name");
				friendGroups.add(new BuddyGroup(groupName, groupId));
			}
		} catch (Exception e) {
			// Clearing on error means callers get an empty list rather than a partial one.
			friendGroups.clear();
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get friend group error: " + e, 2));
		} finally {
			dbOperator.close();
		}
		return friendGroups;
	}

	/**
	 * Returns the enabled group with this name, built by ActionFactory for the current edition
	 * with the row's id as a string. Returns null when no enabled row matches or the query fails,
	 * so callers cannot tell these two cases apart.
	 */
	public final ChatGroup getGroup(final String groupName) {
		final ChatGroup group;
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("select chat_group_id from chat_group where group_name=? and enable=?");
			dbOperator.setString(1, groupName);
			dbOperator.setBoolean(2, true);
			if ((resultSet = dbOperator.executeQuery()).next()) {
				final String clientId;
				clientId = String.valueOf(resultSet.getLong("chat_group_id"));
				group = ActionFactory.create(com.alsara.jchat.ServerBootstrap2.getEditionChecker().getEdition(),
						clientId, groupName);
			} else {
				group = null;
			}
		} catch (final Exception e) {
			LoggerExecutor.getInstance()
					.execute(new DelayedLogTask(new LogSource(logger), "get group error: " + e, 2));
			return null;
		} finally {
			dbOperator.close();
		}
		return group;
	}

	/**
	 * Loads every enabled group into a CopyOnWriteArrayList, creating each through ActionFactory
	 * with the current edition; any failure yields an empty list.
	 */
	public final CopyOnWriteArrayList getGroupList() {
		final CopyOnWriteArrayList chatGroups;
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		String groupId, groupName;
		chatGroups = new CopyOnWriteArrayList();
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("select chat_group_id,group_name from chat_group where enable=?");
			dbOperator.setBoolean(1, true);
			resultSet = dbOperator.executeQuery();
			while (resultSet.next()) {
				groupId = String.valueOf(resultSet.getLong("chat_group_id"));
				groupName = resultSet.getString("group_name");
				chatGroups.add(ActionFactory.create(com.alsara.jchat.ServerBootstrap2.getEditionChecker().getEdition(),
						groupId, groupName));
			}
		} catch (Exception e) {
			chatGroups.clear();
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get group list error: " + e, 2));
		} finally {
			dbOperator.close();
		}
		return chatGroups;
	}

	/**
	 * Returns all ip_domain rows as Pair objects; an error yields an empty array, not null.
	 */
	public final Pair[] getIpDomains() {
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		int ipDomainId;
		String ip, domain;
		dbOperator = new AbstractDbOperator(dataSource);
		final List<Pair> list;
		list = new ArrayList<Pair>();
		try {
			dbOperator.prepare("select ip_domain_id,ip,domain from ip_domain");
			resultSet = dbOperator.executeQuery();
			while (resultSet.next()) {
				ipDomainId = resultSet.getInt("ip_domain_id");
				ip = resultSet.getString("ip");
				domain = resultSet.getString("domain");
				list.add(new Pair(ipDomainId, ip, domain));
			}
		} catch (Exception e) {
			list.clear();
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get ip domain list error: " + e, 2));
		} finally {
			dbOperator.close();
		}
		return list.toArray(new Pair[0]);
	}

	/**
	 * Rebuilds one ServerSettings from its server_info row using the same mapping addServerInfo
	 * writes (status into connections, enable_h into running). Returns null when the id is unknown
	 * or the query fails.
	 */
	public final ServerSettings getServerInfo(final String serverId) {
		ServerSettings settings;
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			settings = null;
			dbOperator.prepare(
					"select address,port,address_s,port_s,enable_s,address_h,port_h,enable_h,status from server_info where server_id=?");
			dbOperator.setString(1, serverId);
			if ((resultSet = dbOperator.executeQuery()).next()) {
				String host, proxyHost, publicHost;
				int port, proxyPort, publicPort, connections;
				boolean ssl, running;
				host = resultSet.getString("address");
				port = resultSet.getInt("port");
				proxyHost = resultSet.getString("address_s");
				proxyPort = resultSet.getInt("port_s");
				ssl = resultSet.getBoolean("enable_s");
				publicHost = resultSet.getString("address_h");
				publicPort = resultSet.getInt("port_h");
				running = resultSet.getBoolean("enable_h");
				connections = resultSet.getInt("status");
				settings = new ServerSettings(serverId);
				settings.setHost(host);
				settings.setPort(port);
				settings.setProxyHost(proxyHost);
				settings.setProxyPort(proxyPort);
				settings.setSslEnabled(ssl);
				settings.setPublicHost(publicHost);
				settings.setPublicPort(publicPort);
				settings.setRunning(running);
				settings.setConnections(connections);
			} else {
				settings = null;
			}
		} catch (Exception e) {
			settings = null;
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get server info error: " + e, 2));
		} finally {
			dbOperator.close();
		}
		return settings;
	}

	/**
	 * Applies the same row-to-settings mapping as getServerInfo to every row, taking the id from
	 * the row itself.
	 */
	public final ServerSettings[] getServerInfoList() {
		final AbstractDbOperator dbOperator;
		ResultSet resultSet;
		String serverId, host, proxyHost, publicHost;
		int port, proxyPort, publicPort, connections;
		boolean ssl, running;
		dbOperator = new AbstractDbOperator(dataSource);
		final List<ServerSettings> list;
		list = new ArrayList<ServerSettings>();
		try {
			dbOperator.prepare(
					"select server_id,address,port,address_s,port_s,enable_s,address_h,port_h,enable_h,status from server_info");
			resultSet = dbOperator.executeQuery();
			while (resultSet.next()) {
				ServerSettings server;
				serverId = resultSet.getString("server_id");
				host = resultSet.getString("address");
				port = resultSet.getInt("port");
				proxyHost = resultSet.getString("address_s");
				proxyPort = resultSet.getInt("port_s");
				ssl = resultSet.getBoolean("enable_s");
				publicHost = resultSet.getString("address_h");
				publicPort = resultSet.getInt("port_h");
				running = resultSet.getBoolean("enable_h");
				connections = resultSet.getInt("status");
				server = new ServerSettings(serverId);
				server.setHost(host);
				server.setPort(port);
				server.setProxyHost(proxyHost);
				server.setProxyPort(proxyPort);
				server.setSslEnabled(ssl);
				server.setPublicHost(publicHost);
				server.setPublicPort(publicPort);
				server.setRunning(running);
				server.setConnections(connections);
				list.add(server);
			}
		} catch (Exception e) {
			list.clear();
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "get server info list error: " + e, 2));
		} finally {
			dbOperator.close();
		}
		return list.toArray(new ServerSettings[0]);
	}

	/**
	 * Moves every room owned by oldServerId to newServerId and resets its load state: load time 0,
	 * not loaded, zero users and an empty online list. Returns true even when no room matched;
	 * only an exception gives false.
	 */
	public final boolean resetRoomsServer(final String newServerId, final String oldServerId) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare(
					"update room set server_id=?,load_time=?,loaded=?,user_numbers=?,online_user_list=? where server_id=?");
			dbOperator.setString(1, newServerId);
			dbOperator.setLong(2, 0);
			dbOperator.setBoolean(3, false);
			dbOperator.setInt(4, 0);
			dbOperator.setString(5, "");
			dbOperator.setString(6, oldServerId);
			dbOperator.executeUpdate();
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "update all rooms error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
		return true;
	}

	/**
	 * Applies the schema script for the pool type, making each step depend on the current schema.
	 * For each table node, every entry in its sql-list is checked. A create runs only if the table
	 * is missing. An alter with a column drops that column only if it is present (action "drop",
	 * compared ignoring case), and otherwise adds it only if it is absent. An alter without a
	 * column, and a drop, run only if the table exists. Entries of any other type are skipped.
	 */
	public final boolean updateDatabaseStructure() {
		final AbstractDbOperator dbOperator;
		Message2 node, subNode, tableNode;
		List<Message2> tableNodes, subNodes;
		Object dataType;
		String tableName, type, columnName;
		Message2 databaseScript;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			// Pick the script set that matches the data source type.
			dataType = null;
			// The pool's concrete class picks the script name; a pool matching none of these five
			// classes gets the derby script.
			if (dataSource instanceof ConnectionAdapter) {
				dataType = "mysql";
			} else if (dataSource instanceof ContextAdapter) {
				dataType = "odbc";
			} else if (dataSource instanceof TaskWrapper) {
				dataType = "oracle";
			} else if (dataSource instanceof HsqldbConnectionPool) {
				dataType = "hsqldb";
			} else if (dataSource instanceof WrappedHandler) {
				dataType = "common";
			} else {
				dataType = "derby";
			}
			databaseScript = DatabaseScript.getDatabaseScript((String) dataType);
			// With no script for that name, nothing runs and false is returned.
			if (databaseScript != null) {
				// Read table sqls data.
				tableNodes = databaseScript.getChildren();
				for (final Message2 tmp : tableNodes) {
					tableNode = tmp;
					tableName = tableNode.getName();
					subNode = tableNode.findChild("sql-list");
					if (subNode != null) {
						subNodes = subNode.getChildren();
						for (final Message2 subTmp : subNodes) {
							node = subTmp;
							type = node.getField("type").getType();
							if (type.equals("create")) {
								if (!dbOperator.tableExists(tableName)) {
									executeSqlList(dbOperator, node);
								}
							} else if (type.equals("alter")) {
								if (node.getField("column") != null) {
									columnName = node.getField("column").getType();
									// type is reused here for the optional action, so a missing
									// action falls into the add-column branch.
									type = "";
									if (node.getField("action") != null) {
										type = node.getField("action").getType();
									}
									if (type.length() > 0 && type.equalsIgnoreCase("drop")) {
										// Delete the column.
										if (dbOperator.hasColumnIgnoreCase(tableName, columnName)) {
											executeSqlList(dbOperator, node);
										}
									} else {
										// Add the column.
										if (!dbOperator.hasColumnIgnoreCase(tableName, columnName)) {
											executeSqlList(dbOperator, node);
										}
									}
								} else {
									if (dbOperator.tableExists(tableName)) {
										executeSqlList(dbOperator, node);
									}
								}
							} else if (type.equals("drop")) {
								if (dbOperator.tableExists(tableName)) {
									executeSqlList(dbOperator, node);
								}
							}
						}
					}
				}
				// True once every table node has been walked, whether or not any statement
				// actually ran.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance()
					.execute(new DelayedLogTask(new LogSource(logger), "update database structure error: " + e,
							2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Finds the row by the group's current name and rewrites its id and enabled flag. The name is
	 * rebound to the same value, so this cannot rename a group. A non-numeric client id is caught
	 * and reported as false.
	 */
	public final boolean updateGroup(final ChatGroup group, final boolean enabled) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("update chat_group set chat_group_id=?,group_name=?,enable=? where group_name=?");
			// Client id.
			dbOperator.setLong(1, Long.parseLong(group.getClientId()));
			// Group name.
			dbOperator.setString(2, group.getGroupName());
			// Enable flag.
			dbOperator.setBoolean(3, enabled);
			// Group name.
			dbOperator.setString(4, group.getGroupName());
			return dbOperator.executeUpdate() > 0;
		} catch (final Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "update group error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Updates the server_info row for server.getAppId() with the same column mapping as
	 * addServerInfo. Returns false when no row has that id, since nothing is inserted here.
	 */
	public final boolean updateServerInfo(final ServerSettings server) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare(
					"update server_info set address=?,port=?,address_s=?,port_s=?,enable_s=?,address_h=?,port_h=?,enable_h=?,status=? where server_id=?");
			// Address.
			dbOperator.setString(1, server.resolveHost());
			// Port.
			dbOperator.setInt(2, server.getPort());
			// Address_s.
			dbOperator.setString(3, server.resolveProxyHost());
			// Port_s.
			dbOperator.setInt(4, server.getProxyPort());
			// Enable_s.
			dbOperator.setBoolean(5, server.isSslEnabled());
			// Address_h.
			dbOperator.setString(6, server.resolvePublicHost());
			// Port_h.
			dbOperator.setInt(7, server.getPublicPort());
			// Enable_h.
			dbOperator.setBoolean(8, server.isRunning());
			// Status.
			dbOperator.setInt(9, server.getConnections());
			// Server id.
			dbOperator.setString(10, server.getAppId());
			return dbOperator.executeUpdate() > 0;
		} catch (final Exception e) {
			LoggerExecutor.getInstance()
					.execute(new DelayedLogTask(new LogSource(logger), "update server info error: " + e,
							2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Updates only this process's own group_online_users row, keyed by the app id from
	 * ServerBootstrap2's server config. No row is inserted, so false results when that row does
	 * not exist.
	 */
	public final boolean updateServerOnlineUsers(final int connectionNumbers, final int loginNumbers) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare(
					"update group_online_users set connection_numbers=?,login_numbers=? where server_id=?");
			// Connection numbers.
			dbOperator.setInt(1, connectionNumbers);
			// Login numbers.
			dbOperator.setInt(2, loginNumbers);
			// ServerId.
			dbOperator.setString(3, com.alsara.jchat.ServerBootstrap2.getServerConfig().getAppId());
			return dbOperator.executeUpdate() > 0;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
					"update server online users error: " + e, 2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Sets only the status column for one server, the same column addServerInfo fills from
	 * getConnections().
	 */
	public final boolean updateServerStatus(final int status, final String serverId) {
		final AbstractDbOperator dbOperator;
		dbOperator = new AbstractDbOperator(dataSource);
		try {
			dbOperator.prepare("update server_info set status=? where server_id=?");
			// Status.
			dbOperator.setInt(1, status);
			// ServerId.
			dbOperator.setString(2, serverId);
			return dbOperator.executeUpdate() > 0;
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(logger), "update server info server status error: " + e,
							2));
			return false;
		} finally {
			dbOperator.close();
		}
	}

	/**
	 * Runs each child of the node in order as its own statement, taking the SQL text from the
	 * child's getType() and re-preparing the operator each time. A failing statement stops the
	 * rest and propagates to the catch in updateDatabaseStructure.
	 */
	private static void executeSqlList(final AbstractDbOperator dbOperator, final Message2 node) throws SQLException {
		List<Message2> childNodes;
		childNodes = node.getChildren();
		for (final Message2 tmp : childNodes) {
			// SQL statement.
			dbOperator.prepare(tmp.getType());
			dbOperator.executeUpdate();
		}
	}
}
