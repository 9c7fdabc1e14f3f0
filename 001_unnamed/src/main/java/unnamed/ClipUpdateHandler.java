/*
 * Handles a request that names a user in field n. It removes that name's header from the sender's
 * media state and replies with field r set to 0 if a header was removed, or 1 if not. On 0 it also
 * forwards a copy to that user.
 */
package unnamed;

public final class ClipUpdateHandler extends AbstractRequestHandler {
	@Override
	public final void handle(final Connection2 connection2, final Object o) {
		final Message2 message2 = (Message2) o;
		final ChatSession chatSession;
		if ((chatSession = this.resolveUser(connection2, o)) == null) {
			return;
		}
		if (!chatSession.isLoggedIn()) {
			MessageTypes.sendMessage(connection2, null);
			return;
		}
		final ChatGroup server = chatSession.getServer();
		final String type = message2.getField("n").getType();
		// Filled in before any cloning, so the reply and the forwarded copy both carry avid.
		if (message2.getField("avid") == null && chatSession.getExtra() != null) {
			message2.putField("avid", chatSession.getExtra());
		}
		final int result;
		if (chatSession.getContext().getMediaState().removeHeader(type) != null) {
			result = 0;
		}
		else {
			result = 1;
		}
		final Message2 clone;
		(clone = message2.clone()).putField("r", String.valueOf(result));
		final UserSession member;
		if (result == 0 && (member = server.findMember(type)) != null) {
			final Message2 message3;
			(message3 = message2.clone()).putField("vn", chatSession.getContext().getUserName());
			member.broadcast(message3);
		}
		chatSession.sendMessage(clone);
	}
}
