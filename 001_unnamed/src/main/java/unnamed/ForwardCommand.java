/*
 * Forwards a client message to the single member named in its "n" field. After the login and
 * isAllowed checks, a clone of the request with "n" replaced by the sender's user name is
 * broadcast to that member. Nothing is sent if the name is not a member. isAllowed is protected
 * static for reuse, and it may add "avid" to the request as a side effect.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ForwardCommand extends AbstractRequestHandler {
    private static final Logger logger = Logger.getLogger(ForwardCommand.class);

    @Override
    public void handle(Connection2 connection, Object msg) {
        Message2 qReq = (Message2)msg;
        ChatSession session;
        if ((session = this.resolveUser(connection, msg)) == null) {
            return;
        }

        if (!session.isLoggedIn()) {
            // A session that is not logged in gets a reply built from a null message instead of
            // silence.
            MessageTypes.sendMessage(connection, null);
            return;
        }

        ChatGroup server = session.getServer();
        if (!isAllowed(server, session, qReq)) {
            return;
        }

        String clientKey = session.getContext().getUserName();
        String target = qReq.getField("n").getType();
        if (qReq.getField("avid") == null && session.getExtra() != null) {
            qReq.putField("avid", session.getExtra());
        }

        UserSession targetSession;
        if ((targetSession = server.findMember(target)) != null) {
            Message2 clientMsg;
            (clientMsg = qReq.clone()).putField("n", clientKey);
            targetSession.broadcast(clientMsg);
        }

    }

    protected static boolean isAllowed(ChatGroup server, ChatSession session, Message2 inputMsg) {
        if (!server.getMessageStore().isEnabled()) {
            return false;
        } else {
            // avid is resolved in order: the request field, then the session extra (which is also
            // written into the request), else the empty string passed to getHandler.
            String avId = "";
            if (inputMsg.getField("avid") != null) {
                avId = inputMsg.getField("avid").getType();
            } else if (session.getExtra() != null) {
                avId = session.getExtra();
                inputMsg.putField("avid", avId);
            }

            HostedPlayerProxy handler;
            if ((handler = session.getHandler(avId)) == null) {
                return false;
            } else {
                // Guests are refused only in rooms whose isAllowed is false.
                if (!handler.getRoom().getMediaConfig().getRoom().isAllowed() && handler.getContext().isGuest()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }
}
