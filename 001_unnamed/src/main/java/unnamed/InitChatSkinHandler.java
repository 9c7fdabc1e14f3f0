package unnamed;

/**
 * ISCX: the client asks for the chat skin (colour) xml named in "n". The reply is the request
 * with the skin as child, or without a child when none is found; ESCX saves it.
 */
public final class InitChatSkinHandler extends AbstractRequestHandler {

	@Override
	public final void handle(final Connection2 conn, final Object data) {
		final Message2 message = (Message2) data;
		final ClientSession session = this.resolveUser(conn, data);
		if (session == null) {
			return;
		}

		final Message2 response = message.clone();
		final Message2 skin = session.getServer().getRoomBroker().getColor(message.getField("n").getType(), true);
		if (skin != null) {
			response.addChild(skin.clone());
		}
		session.sendMessage(response);
	}
}
