package unnamed;

public final class DatabaseServerFactory {

	/**
	 * Creates the embedded database server: 1 for HSQLDB, 0 for Derby.
	 */
	public static SocketEndpoint create(int type) {
		if (type == 1) {
			return new EmbeddedDatabaseModule();
		}
		return new DerbyDatabaseModule();
	}
}
