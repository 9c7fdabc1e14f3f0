package unnamed;

/**
 * The video screenshot settings of a group (server.xml video-screenshot): the switch, the upload
 * and download urls, the seconds between two screenshots and their size. Screenshots are
 * uploaded without a password.
 */
public final class RateTracker extends FileUploadSettings {

	private long interval = 0L;

	private int width = 0;

	private int height = 0;

	private String password = "";

	public final long getInterval() {
		return interval;
	}

	public final void setInterval(long interval) {
		this.interval = interval;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final String getUploadUrl() {
		return getName();
	}

	public final String getDownloadUrl() {
		return getDescription();
	}

	public final String getPassword() {
		return password;
	}

	public final RequestFilter getAccessRules() {
		return getFilter();
	}
}
