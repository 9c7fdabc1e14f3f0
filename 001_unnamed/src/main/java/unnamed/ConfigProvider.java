package unnamed;

/**
 * Server-level storage: the file store (ConfigStore) and the database store (ChatDao). The
 * database connection settings are kept by the file store only, so a store that does not keep
 * them returns null from the getters and false from the updates.
 */
public abstract class ConfigProvider {

	public Message2 getCommonDbConfig() {
		return null;
	}

	public Message2 getMysqlDbConfig() {
		return null;
	}

	public Message2 getOdbcDbConfig() {
		return null;
	}

	public Message2 getOracleDbConfig() {
		return null;
	}

	public Message2 getHsqldbDbConfig() {
		return null;
	}

	public Message2 getDerbyDbConfig() {
		return null;
	}

	public boolean updateCommonDbConfig(Message2 msg) {
		return false;
	}

	public boolean updateHsqldbDbConfig(Message2 msg) {
		return false;
	}

	public boolean updateMysqlDbConfig(Message2 msg) {
		return false;
	}

	public boolean updateOdbcDbConfig(Message2 msg) {
		return false;
	}

	public boolean updateOracleDbConfig(Message2 msg) {
		return false;
	}

	public boolean updateDerbyDbConfig(Message2 msg) {
		return false;
	}
}
