/*
 * Connection-level handler for HTTP connections. It stores the current HttpRequest on the
 * connection and passes each incoming object on to the processor from getProcessor. Errors,
 * connects and disconnects are answered through MessageTypes.sendMessage, and timeouts are
 * ignored. When no processor is set, incoming data is dropped.
 */
package unnamed;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class HttpConnectionHandler extends AbstractSessionHolder {

    private static final Logger logger = Logger.getLogger(HttpConnectionHandler.class);

    @Override
    public final void handle(Connection2 connection, Object data) {
        if (getProcessor() != null) {
            // Any object that is not a request clears the stored request, so the processor never
            // sees a request left over from an earlier message on the same connection.
            if (data instanceof HttpRequest) {
                ((HttpConnection) connection).setRequest((HttpRequest) data);
            } else {
                ((HttpConnection) connection).setRequest((HttpRequest) null);
            }
            getProcessor().handle(connection, data);
        }
    }

    @Override
    public final void handleError(Connection2 connection, Throwable error) {
        // An IOException is logged only when SystemInfo.defaultLevel is not 0x03, and it always
        // gets a reply. Any other error is always logged, and it gets a reply only while the
        // connection is still open.
        if (error instanceof IOException) {
            if (SystemInfo.defaultLevel != 0x03) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("Http Connection exception caught [").append(connection.getRemoteSocketAddress()).append("] -- ").append(error).toString(), 2));
            }
            MessageTypes.sendMessage(connection, null);
        } else {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), new StringBuilder("Http Connection exception caught [").append(connection.getRemoteSocketAddress()).append("] -- ").append(error).toString(), 2));
            if (!connection.isClosed()) {
                MessageTypes.sendMessage(connection, null);
            }
        }
    }

    @Override
    public final void onConnect(Connection2 connection) {
        MessageTypes.sendMessage(connection, null);
    }

    @Override
    public final void onDisconnect(Connection2 connection) {
        // The disconnect message is sent only when the connection has no session key.
        if (connection.getSessionKey() == null || connection.getSessionKey().length() == 0) {
            MessageTypes.sendMessage(connection, null);
        }
    }

    @Override
    public final void onTimeout(Connection2 connection) {
    }
}
