package unnamed;

/**
 * Creates the server-level DAO on a database pool.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    public static ChatDao create(ProxoolConnectionPool pool) {
        return new ChatDao(pool);
    }
}
