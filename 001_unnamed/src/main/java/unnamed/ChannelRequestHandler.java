package unnamed;

public final class ChannelRequestHandler extends LiveHelpCallback {
    
    /**
     * Creates a new callback; the session and the message are not passed on.
     *
     * @param owner   Chat server object.
     * @param user    User information (not used).
     * @param req     Message object (not used).
     * @param sys     Flag passed to the base callback.
     * @param uid     Specified user name.
     * @param msgType Instant message type.
     */
    public ChannelRequestHandler(ChatGroup owner, ClientSession user, Message2 req, boolean sys, String uid, int msgType) {
        super(owner, null, null, sys, uid, msgType);
    }

	@Override
	protected final void saveMessage(ConnectionSettings session) {
		super.handler.saveMessage(session);
	}
}
