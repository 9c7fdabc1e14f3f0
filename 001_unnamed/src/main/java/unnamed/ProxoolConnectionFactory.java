package unnamed;

/**
 * The Derby pool. Adds nothing to ProxoolConnectionPool; its class tells the Derby SQL apart
 * (ChatRouter, ChatDao).
 */
public final class ProxoolConnectionFactory extends ProxoolConnectionPool {

    public ProxoolConnectionFactory(ConnectionPoolConfig config) {
        super(config);
    }
}
