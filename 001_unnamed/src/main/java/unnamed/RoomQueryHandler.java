package unnamed;

/**
 * RQUGP: the client asks for the user group of its user. The reply is the request with "ugp"
 * (left out for the "default" group) and "ugpeddt" (the membership end, left out when none).
 */
public final class RoomQueryHandler extends AbstractRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object data) {
		ClientSession session = resolveUser(connection, data);
		if (session == null) {
			return;
		}
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		RequestQuota profile = session.getContext().getSettings();
		Message2 response = ((Message2) data).clone();
		profile.writeUserGroup(response);
		profile.writeGroupEditTime(response);
		session.sendMessage(response);
	}
}
