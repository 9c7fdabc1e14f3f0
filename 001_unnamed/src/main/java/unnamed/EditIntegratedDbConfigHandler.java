package unnamed;

import org.apache.log4j.Logger;

/**
 * EIDBC: edits where the group checks its users' logins (the counterpart of RIDBC): tp the
 * integrated-other-database of server.xml (NONE, URL, None-URL, mysql, oracle, common or odbc), au
 * the auth-url, cs its charset, and for a database type the database's configuration as the
 * request's child. The settings are saved and loaded (ConfigLoader.loadDatabaseSettings); settings
 * that do not load (a database that does not answer, a bad charset) are put back as they were.
 * The reply is the request with r: 0 saved and in effect, 1 error.
 */
public class EditIntegratedDbConfigHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(EditIntegratedDbConfigHandler.class);

	private static String[] resultCodes = new String[] { "EDIT_INTEGRATED_DATABASE_SUCCESS", "EDIT_INTEGRATED_DATABASE_ERROR" };

	@Override
	public final void handle(Connection2 conn, Object message) {
		Message2 m = (Message2) message;
		ClientSession session = resolveUser(conn, message);
		if (session == null) {
			return;
		} else if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}
		ChatGroup group = session.getServer();
		String adminLoginName = session.getContext().getUserNameValue();

		// Without permission the attempt is only logged, and the client gets no reply.
		if (!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableSystemSettings()) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit integrated database, no permission - " + adminLoginName, 0));
			return;
		}

		int result = 1;
		try {
			String type = m.getField("tp").getType().trim();
			synchronized (group.getLock()) {
				Message2 oldConfig = m.getChildren().size() == 0 ? null : loadDatabaseConfig(group, type);
				if (m.getChildren().size() == 0 || saveDatabaseConfig(group, type, m.getChildren().get(0))) {
					Message2 root = group.getRoomDirectory().loadConfig(true);
					Message2 typeNode = root.findChild("integrated-other-database");
					Message2 authNode = root.findChild("auth-url");
					String oldType = typeNode.getType();
					String oldUrl = authNode.getType();
					String oldCharset = authNode.getField("charset").getType();
					typeNode.setType(type);
					authNode.setType(m.getField("au").getType().trim());
					authNode.putField("charset", m.getField("cs").getType().trim());
					if (group.getRoomDirectory().saveConfig(root) && ConfigLoader.loadDatabaseSettings(group, root)) {
						result = 0;
					} else {
						typeNode.setType(oldType);
						authNode.setType(oldUrl);
						authNode.putField("charset", oldCharset);
						if (oldConfig != null) {
							saveDatabaseConfig(group, type, oldConfig);
						}
						group.getRoomDirectory().saveConfig(root);
						ConfigLoader.loadDatabaseSettings(group, root);
					}
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit integrated database error: " + e, 2));
			result = 1;
		}

		Message2 r = m.clone();
		r.removeAllChildren();
		r.putField("r", String.valueOf(result));
		session.sendMessage(r);
		group.sendSystemMessage(adminLoginName + "[ip: " + session.getPageIndex() + "] edit integrated database -- " + resultCodes[result]);
	}

	/** The stored configuration of a database type; null for the other types. */
	private static Message2 loadDatabaseConfig(ChatGroup group, String type) {
		if (type.equalsIgnoreCase("mysql")) {
			return group.getStorage().getMysqlDbConfiguration();
		} else if (type.equalsIgnoreCase("oracle")) {
			return group.getStorage().getOracleDbConfiguration();
		} else if (type.equalsIgnoreCase("common")) {
			return group.getStorage().getCommonDbConfiguration();
		} else if (type.equalsIgnoreCase("odbc")) {
			return group.getStorage().getOdbcDbConfiguration();
		}
		return null;
	}

	/** Stores the configuration of the database type the group's logins go to. */
	private static boolean saveDatabaseConfig(ChatGroup group, String type, Message2 config) {
		if (type.equalsIgnoreCase("mysql")) {
			return group.getStorage().updateMysqlDbConfiguration(config);
		} else if (type.equalsIgnoreCase("oracle")) {
			return group.getStorage().updateOracleDbConfiguration(config);
		} else if (type.equalsIgnoreCase("common")) {
			return group.getStorage().updateCommonDbConfiguration(config);
		} else if (type.equalsIgnoreCase("odbc")) {
			return group.getStorage().updateOtherDbConfiguration(config);
		}
		// The other types have no database configuration.
		return true;
	}
}
