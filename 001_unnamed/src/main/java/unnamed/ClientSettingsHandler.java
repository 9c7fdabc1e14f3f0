package unnamed;

/**
 * RQSTVDSCRNST: the client asks for the video screenshot settings. The reply is the request with
 * eab (enabled), itv (interval), uu (upload url) and du (download url).
 */
public final class ClientSettingsHandler extends AbstractRequestHandler {
	private static final ClientSettingsHandler INSTANCE = new ClientSettingsHandler();

	public static ClientSettingsHandler getInstance() {
		return INSTANCE;
	}

	private ClientSettingsHandler() {
	}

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

		TimingSettings settings = session.getServer().getRateTracker();
		Message2 response = ((Message2) data).clone();
		response.putField("eab", settings.isEnabled() ? "1" : "0");
		response.putField("itv", String.valueOf(settings.getInterval()));
		response.putField("uu", settings.getUploadUrl());
		response.putField("du", settings.getDownloadUrl());
		session.sendMessage(response);
	}
}
