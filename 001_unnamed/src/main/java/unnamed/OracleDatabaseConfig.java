/*
 * Configures an Oracle connection pool from a settings element. The pool settings, credentials and
 * driver class are set, and the JDBC URL is built from the mode field; settings are read and
 * updated through the config source.
 */
package unnamed;

public final class OracleDatabaseConfig extends ConnectionPoolConfig {
	public OracleDatabaseConfig(ConfigSource source) {
		super(source);
	}

	@Override
	public final void configure(Message2 element) {
		String mode = element.getField("mode").getType();
		String url = "";
		setPoolSettings(element.findChild("connection-pool"));
		setPassword(element.findChild("database-password").getType());
		setUser(element.findChild("database-user").getType());
		setDriverClass("oracle.jdbc.driver.OracleDriver");

		// Mode is matched ignoring case. Host db1, port 1521 and SID ORCL give
		// jdbc:oracle:thin:@db1:1521:ORCL, and any mode other than thin or oci leaves the URL
		// empty.
		if (mode.equalsIgnoreCase("thin")) {
			Message2 thinEl = element.findChild("thin");
			String hostname = thinEl.findChild("database-host").getType(), port = thinEl
					.findChild("database-port").getType(), instance = thinEl
					.findChild("database-sid").getType();
			url = "jdbc:oracle:thin:@" + hostname + ":" + port + ":" + instance;
		} else if (mode.equalsIgnoreCase("oci")) {
			Message2 ociEl = element.findChild("oci");
			String serviceName = ociEl.findChild("service-name")
					.getType();
			url = "jdbc:oracle:oci8:@" + serviceName;
		}
		setUrl(url);

		applySettings(element);
	}

	@Override
	public final Message2 getSettings() {
		return getSource().getOracleDbConfiguration();
	}

	@Override
	public final boolean checkSettings(Message2 element) {
		return getSource().updateOracleDbConfiguration(element);
	}
}
