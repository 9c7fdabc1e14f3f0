/*
 * Handles a logged-in client's disconnect request: it passes the session to the group's response
 * handler, resets the session's position, then echoes a clone of the request back.
 */
package unnamed;

import org.apache.log4j.Logger;

public class DisconnectHandler extends AbstractRequestHandler{

    private final static Logger LOG = Logger.getLogger(DisconnectHandler.class);

    @Override
    public final void handle(Connection2 conn, Object message) {
        Message2 msg = (Message2) message;
        ClientSession session = resolveUser(conn, message);
        if (session == null) return;
        if (!session.isLoggedIn()) {
            // A session that is not logged in gets the null message and is not disconnected.
            MessageTypes.sendMessage(conn, null);
            return;
        }

        ChatGroup group = session.getServer();

        group.responseHandler.disconnect(session, 2);
        session.setPosition(1, 0);
        session.sendMessage(msg.clone());

    }
}
