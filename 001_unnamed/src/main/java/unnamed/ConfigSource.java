package unnamed;

/**
 * Reads and writes the six per-engine database configurations (one XML element each). The group
 * storage keeps them for a chat group, the server-level store for the server pool.
 */
public interface ConfigSource {

    Message2 getCommonDbConfiguration();

    Message2 getMysqlDbConfiguration();

    Message2 getOdbcDbConfiguration();

    Message2 getOracleDbConfiguration();

    Message2 getHsqldbDbConfiguration();

    Message2 getDerbyDbConfiguration();

    boolean updateCommonDbConfiguration(Message2 config);

    boolean updateMysqlDbConfiguration(Message2 config);

    boolean updateOtherDbConfiguration(Message2 config);

    boolean updateOracleDbConfiguration(Message2 config);

    boolean updateHsqldbDbConfiguration(Message2 config);

    boolean updateDerbyDbConfiguration(Message2 config);
}
