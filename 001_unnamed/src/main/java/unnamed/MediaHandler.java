package unnamed;

/**
 * The group's client page settings: the document root the client files are served from, and the
 * advertisement shown in the client (on/off plus the ad's script text).
 */
public final class MediaHandler {
	private String documentRoot = "";
	private final AdSetting adSetting = new AdSetting();

	public final String getPath() {
		return documentRoot;
	}

	public final void setDocumentRoot(String documentRoot) {
		this.documentRoot = documentRoot;
	}

	public final AdSetting getAdSetting() {
		return adSetting;
	}

	/** The client advertisement: its on/off flag and content. */
	public static final class AdSetting extends ToggleState {
		private volatile String content = "";

		public final String getContent() {
			return content;
		}

		public final void setContent(String content) {
			this.content = content;
		}
	}
}
