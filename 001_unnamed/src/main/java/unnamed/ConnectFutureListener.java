/*
 * Finishes an outbound connection started by MinaConnector.connect. On failure it runs the
 * callback at once with no response. On success it sets a both-idle time of 10, stores the
 * callback as the session's "callback" attribute and writes the message, so the reply is handled
 * wherever that attribute is read.
 */
package unnamed;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;

final class ConnectFutureListener implements IoFutureListener {
    private MinaConnector connector;
    private final AbstractRequestTask callback;
    private final Message2 message;

    ConnectFutureListener(MinaConnector connector, AbstractRequestTask callback, Message2 message) {
        this.connector = connector;
        this.callback = callback;
        this.message = message;
    }

    public final void operationComplete(IoFuture ioFuture) {
        ConnectFuture future = (ConnectFuture)ioFuture;
        if (!future.isConnected()) {
            MinaConnector.complete(this.callback);
        } else {
            future.getSession().getConfig().setBothIdleTime(10);
            future.getSession().setAttribute("callback", this.callback);
            future.getSession().write(this.message);
        }

    }
}
