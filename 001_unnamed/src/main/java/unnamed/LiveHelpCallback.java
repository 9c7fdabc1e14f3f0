package unnamed;

/**
 * Callback of a live help info request (LHIF) to the group's live help server, and of an edit of
 * the live help settings (ELHIF). Disabled settings are stored at once. Enabled ones are stored
 * when the live help server accepts the request (r 0); then the live help server's result code is
 * sent back to the requesting session. The group's pending flag is cleared on every path.
 */
public class LiveHelpCallback extends AbstractRequestTask {

	/** The group the settings belong to (the same as context). */
	protected final ChatGroup group;

	/** Stores the settings in the group's server.xml and, once saved, in the group. */
	protected final SettingsWriter handler = new SettingsWriter();

	private final Message2 request;
	private final boolean loadExisting;
	private final String host;
	private final int port;

	public LiveHelpCallback(ChatGroup group, ClientSession session, Message2 request, boolean enabled, String host, int port) {
		super(group, session);
		this.group = group;
		this.request = request;
		this.loadExisting = enabled;
		this.host = host;
		this.port = port;
	}

	/** Whether the settings are enabled, so that the live help server has to accept them. */
	public final boolean isLoadExisting() {
		return loadExisting;
	}

	public final String getHost() {
		return host;
	}

	/** The port of the settings. */
	public final int getDisplayMode() {
		return port;
	}

	public final ClientSession getSession() {
		return getClient();
	}

	public final Message2 getRequest() {
		return request;
	}

	@Override
	public void process() {
		try {
			if (!isLoadExisting()) {
				applyInfo();
			} else if (this.getResponse() != null) {
				handleResponse(this.getResponse());
			} else {
				throw new IllegalStateException("request live help info failed");
			}
		} catch (final Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(MinaConnector.logger),
					"Execute live help callback error: " + e, 3));
			notifyResult(1);
		} finally {
			this.group.getCallback().setPending(false);
		}
	}

	/** Stores the settings as they are and reports success. */
	protected void applyInfo() {
		saveMessage(buildSettings());
		notifyResult(0);
	}

	/** Stores the settings when the live help server's LHIF reply has r 0, and reports r. */
	protected void handleResponse(final Message2 packet) {
		if (!packet.getName().equals("LHIF") || packet.findField("r") == null) {
			throw new IllegalStateException("live help message format error");
		}
		final int result = Integer.parseInt(packet.findField("r").getValue());
		if (result == 0) {
			saveMessage(buildSettings());
		}
		notifyResult(result);
	}

	/** Sends a copy of the request with r to the requesting session, when there are both. */
	protected void notifyResult(final int result) {
		if (this.getSession() != null && this.getRequest() != null) {
			final Message2 response = this.getRequest().clone();
			response.putField("r", String.valueOf(result));
			this.getSession().sendMessage(response);
		}
	}

	protected void saveMessage(final ConnectionSettings settings) {
		this.handler.saveMessage(settings);
	}

	private ConnectionSettings buildSettings() {
		final ConnectionSettings settings = new ConnectionSettings();
		settings.setEnabled6(isLoadExisting());
		settings.setHost(getHost());
		settings.setPort(getDisplayMode());
		return settings;
	}

	/**
	 * Writes enable, host and port into the "livehelp" element under the group lock. The group's
	 * live help settings change only after the save succeeded; otherwise the element gets its
	 * previous values back and an exception is thrown.
	 */
	protected final class SettingsWriter {

		public final void saveMessage(final ConnectionSettings settings) {
			synchronized (group.getLock()) {
				final Message2 root = group.getRoomDirectory().loadConfig(true);
				final Message2 liveHelp = root.findChild("livehelp");
				final LiveHelpSettings current = group.getCallback();
				write(liveHelp, settings.isEnabled6(), settings.getHost(), settings.getPort());
				if (!group.getRoomDirectory().saveConfig(root)) {
					write(liveHelp, current.isEnabled(), current.getHost(), current.getPort());
					throw new IllegalStateException("update live help info error");
				}
				current.setEnabled(settings.isEnabled6());
				current.setHost(settings.getHost());
				current.setPort(settings.getPort());
			}
		}

		private void write(final Message2 liveHelp, final boolean enabled, final String host, final int port) {
			liveHelp.putField("enable", enabled ? "On" : "Off");
			liveHelp.putField("host", host);
			liveHelp.putField("port", String.valueOf(port));
		}
	}
}
