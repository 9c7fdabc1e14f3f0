package unnamed;

public final class ContextAdapter extends ProxoolConnectionPool {
	/**
	 * Adds nothing and passes configContext straight to ProxoolConnectionPool (the ODBC pool).
	 */
	public ContextAdapter(ConnectionPoolConfig configContext) {
		super(configContext);
	}
}
