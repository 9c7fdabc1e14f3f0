package unnamed;

/**
 * The affiliate settings of a group (server.xml affiliate: enable, id, adwords): whether the
 * affiliate link is shown, its id and its text.
 */
public final class ServerOptions {

	private boolean enabled = false;

	private String title = "";

	private String message = "";

	public final boolean getEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
}
