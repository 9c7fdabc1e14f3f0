package unnamed;

/**
 * The Oracle pool. Adds nothing to ProxoolConnectionPool; its class tells the Oracle SQL apart
 * (ChatDao).
 */
public final class TaskWrapper extends ProxoolConnectionPool {

    public TaskWrapper(ConnectionPoolConfig config) {
        super(config);
    }
}
