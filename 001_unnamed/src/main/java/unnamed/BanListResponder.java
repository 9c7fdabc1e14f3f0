/*
 * Answers a message by writing a clone of it back on the same connection, but only if the
 * connection was still registered in ConnectionLimiter.activeConnections; any other connection is
 * closed instead.
 */
package unnamed;

public final class BanListResponder
    implements MessageHandler2
{
    private static final BanListResponder INSTANCE = new BanListResponder();

    public static BanListResponder getInstance() {
        return INSTANCE;
    }

    private BanListResponder()
    {
    }

    @Override
    public final void handle(Connection2 connection, Object message) {
        if (ConnectionLimiter.activeConnections.remove(connection) == null) {
            connection.close();
            return;
        }
        connection.write(((Message2)message).clone(), true);
    }
}
