package unnamed;

import java.net.URLEncoder;

/**
 * The group's integrated user data (server.xml integrated-user-data enable, url, charset): while
 * it is active, the users' friend lists are read from and written to that URL instead of the
 * database.
 */
public final class SessionStore {

	private volatile boolean enabled = false;
	private volatile String url = "";
	private volatile String charset = "UTF-8";

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Enabled and given a URL. */
	public final boolean isActive() {
		return enabled && url.length() > 0;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url.trim();
	}

	public final String getCharset() {
		return charset;
	}

	/** The charset, as the client configuration (ITUD cs) names it. */
	public final String getCacheKey() {
		return charset;
	}

	public final void setCharset(String charset) {
		this.charset = charset.trim().length() > 0 ? charset.trim() : "UTF-8";
	}

	/**
	 * The URL of one request: type 0 reads the friend list of the user, 1 adds, 2 deletes and 3
	 * changes the friend (its user name and its group's name). The values are URL-encoded in the
	 * charset; if that fails they are left out.
	 */
	public final String buildAuthUrl(int type, String userName, String friend, String friendGroup) {
		StringBuffer value = new StringBuffer(url);
		value.append(url.indexOf('?') == -1 ? "?" : "&");
		value.append("type=").append(type);
		try {
			value.append("&username=").append(URLEncoder.encode(userName, charset));
			value.append("&friend=").append(URLEncoder.encode(friend, charset));
			value.append("&group=").append(URLEncoder.encode(friendGroup, charset));
		} catch (final Exception e) {
		}
		return value.toString();
	}
}
