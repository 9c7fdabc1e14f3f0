package unnamed;

/**
 * Request handler that replies with the user name list of the current user.
 */
public final class RequestMyVideoListHandler extends AbstractRequestHandler {
    @Override
    public final void handle(Connection2 connection, Object input) {
        ClientSession session = resolveUser(connection, input);
        if (session == null) {
            return;
        }
        
        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }
        
        // Respond with current user's own video list.
        String[] sessions = session.getContext().getMetrics().getHeaderValues();
        Message2 reply = new Message2("RequestMyVideoList");
        for (int i = 0; i < sessions.length; i++) {
            Message2 user = new Message2("User");
            user.setType(sessions[i]);
            reply.addChild(user);
        }
        session.sendMessage(reply);
    }
}
