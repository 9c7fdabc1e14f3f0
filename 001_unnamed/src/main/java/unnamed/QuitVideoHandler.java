package unnamed;

/**
 * The sender stops watching the video of the user named in "n": the sender is taken off that
 * user's viewers and the request is forwarded to that user with "n" rewritten to the sender's
 * user name. The counterpart of ResponseVideo (NameChangeHandler), which adds the viewer.
 */
public final class QuitVideoHandler extends ForwardCommand {

    @Override
    public final void handle(Connection2 connection, Object msg) {
        Message2 message = (Message2) msg;
        ChatSession senderSession = resolveUser(connection, msg);
        if (senderSession == null) {
            return;
        }
        if (!senderSession.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }
        ChatGroup chatGroup = senderSession.getServer();
        if (!isAllowed(chatGroup, senderSession, message)) {
            return;
        }
        UserSession userSession = chatGroup.findMember(message.getField("n").getValue());
        if (userSession == null) {
            return;
        }
        userSession.getMetrics().removeHeader(senderSession.getContext().getUserNameValue());
        Message2 forwarded = message.clone();
        forwarded.putField("n", senderSession.getContext().getUserNameValue());
        userSession.broadcast(forwarded);
    }
}
