package unnamed;

/**
 * Tells the user named in "n" that the sender closed their private chat window: the request is
 * forwarded with "n" rewritten to the sender's user name, to the user's sessions here or to the
 * node the user is on. An unknown user is dropped without reply.
 */
public final class ClosePrivateWindowHandler extends AbstractRequestHandler {

    @Override
    public final void handle(Connection2 connection, Object msg) {
        Message2 request = (Message2) msg;
        ChatSession session;
        if ((session = this.resolveUser(connection, msg)) == null) {
            return;
        }

        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }

        ChatGroup server = session.getServer();
        String target = request.getField("n").getType();
        Message2 forwarded = request.clone();
        forwarded.putField("n", session.getContext().getUserName());

        UserSession targetSession;
        PresenceInfo channel;
        if ((targetSession = server.findMember(target)) != null) {
            targetSession.broadcast(forwarded);
        } else if ((channel = server.findChannel(target)) != null) {
            channel.send(forwarded);
        }
    }
}
