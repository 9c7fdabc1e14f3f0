package unnamed;

/**
 * RQSTCSTMAVT: the client asks for the custom avatar upload settings. The reply is the request
 * with eab (enabled), uu (upload url), du (download url) and mfs (max file size), the fields the
 * admin panel edits them with.
 */
public final class MediaSettingsHandler extends AbstractRequestHandler {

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

		FileUploadSettings settings = session.getServer().getReporter();
		Message2 response = ((Message2) data).clone();
		response.putField("eab", settings.isEnabled() ? "1" : "0");
		response.putField("uu", settings.getName());
		response.putField("du", settings.getDescription());
		response.putField("mfs", String.valueOf(settings.getMaxSize()));
		session.sendMessage(response);
	}
}
