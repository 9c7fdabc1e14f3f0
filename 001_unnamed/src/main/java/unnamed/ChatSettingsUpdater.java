package unnamed;

/**
 * IL ("init language"): the client asks for its language pack, &lt;IL n [t]/&gt;, with "n" the
 * language code and "t" the pack type (0 or absent: chat client, 1 admin, 2 visual avatar chat,
 * 3 remote controller). The reply is the request with the pack as child, or without a child when
 * there is none; the counterpart of ISX for skins.
 */
public final class ChatSettingsUpdater extends AbstractRequestHandler {

	@Override
	public final void handle(final Connection2 conn, final Object data) {
		final Message2 message = (Message2) data;
		final ClientSession session = this.resolveUser(conn, data);
		if (session == null) {
			return;
		}

		int type = 0;
		if (message.getField("t") != null) {
			type = Integer.parseInt(message.getField("t").getType());
		}
		final Message2 response = message.clone();
		final Message2 pack = session.getServer().getMessageCatalog().getLanguage(type, message.getField("n").getType().trim(), true);
		if (pack != null) {
			response.addChild(pack.clone());
		}
		session.sendMessage(response);
	}
}
