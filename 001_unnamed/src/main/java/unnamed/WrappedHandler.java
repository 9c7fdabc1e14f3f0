/*
 * Connection pool that passes its configuration straight to ProxoolConnectionPool.
 */
package unnamed;

public final class WrappedHandler extends ProxoolConnectionPool {
    
    public WrappedHandler(final ConnectionPoolConfig config) {
        super(config);
    }
    
}
