/*
 * Starts asynchronous client connections through SocketClient and reports each outcome to an
 * AbstractRequestTask. connect returns right away, and ConnectFutureListener then writes the
 * message or completes on failure. notifySuccess only stores a response; complete runs the
 * callback.
 */
package unnamed;

import org.apache.log4j.Logger;
import org.apache.mina.core.future.ConnectFuture;

public class MinaConnector {
    protected static final Logger logger = Logger.getLogger(MinaConnector.class);
    private SocketClient connector;

    public MinaConnector() {
        ForwardingIoHandler handler = new ForwardingIoHandler(new ConnectionEventListener(this));
        this.connector = new SocketClient(handler);
    }

    public final void connect(String host, int port, Message2 message, AbstractRequestTask callback) {
        // "*" is treated as the loopback address.
        if (host.equals("*")) {
            host = "127.0.0.1";
        }

        ConnectFuture future = (ConnectFuture)this.connector.connect(host, port);
        future.addListener(new ConnectFutureListener(this, callback, message));
    }

    protected static void notifySuccess(AbstractRequestTask callback, Message2 message) {
        if (callback != null) {
            callback.setResponse(message);
        }

    }

    /**
     * Runs the callback, with the response notifySuccess set or none. A null callback is ignored.
     */
    protected static void complete(AbstractRequestTask callback) {
        if (callback != null) {
            callback.execute();
        }

    }
}
