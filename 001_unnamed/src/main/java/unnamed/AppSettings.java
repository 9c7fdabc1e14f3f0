/*
 * Holds one set of notification options with defaults, plus a TextCodec2 store whose two keys come
 * from the class's static byte blobs. The constructor only sets defaults, and the store holds no
 * keys until loadKeys unzips both blobs into it. Any use of those keys must therefore come after a
 * loadKeys call.
 */
package unnamed;

public final class AppSettings
{
	/**
	 * Shared by every instance, and unzipped again each time loadKeys runs.
	 */
	private static final byte[] primaryBlob;
	private static final byte[] secondaryBlob;
	
	static {
		primaryBlob = new byte[81];
		secondaryBlob = new byte[80];
	}
	private boolean enabled;
	private boolean emailEnabled;
	private boolean imEnabled;
	private String message;
	private String subject;
	private String content;
	private String protocol;
	private String url;
	private String webServiceUrl;
	private long timeoutMillis;
	private TextCodec2 store;
	
	public AppSettings() {
		this.enabled = false;
		this.emailEnabled = true;
		this.imEnabled = true;
		this.message = "";
		this.subject = "";
		this.content = "";
		this.protocol = "msn";
		this.url = "";
		this.webServiceUrl = "";
		// 86400000 ms is 24 hours (24 × 60 × 60 × 1000).
		this.timeoutMillis = 86400000L;
		// Each instance gets its own store, which stays without keys until loadKeys runs.
		this.store = new TextCodec2();
	}
	
	public final void loadKeys() {
		// The secondary blob becomes the second key and is set before the first. Both blobs pass
		// through ZipUtils.unzip rather than being used as stored.
		this.store.setSecondKey(ZipUtils.unzip(AppSettings.secondaryBlob));
		this.store.setFirstKey(ZipUtils.unzip(AppSettings.primaryBlob));
	}
	
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public final boolean isEmailEnabled() {
		return this.emailEnabled;
	}
	
	public final void setEmailEnabled(final boolean emailEnabled) {
		this.emailEnabled = emailEnabled;
	}
	
	public final boolean isImEnabled() {
		return this.imEnabled;
	}
	
	public final void setImEnabled(final boolean imEnabled) {
		this.imEnabled = imEnabled;
	}
	
	public final String getMessage() {
		return this.message;
	}
	
	public final void setMessage(final String message) {
		this.message = message;
	}
	
	public final String getSubject() {
		return this.subject;
	}
	
	public final void setSubject(final String subject) {
		this.subject = subject;
	}
	
	public final String getProtocol() {
		return this.protocol;
	}
	
	public final void setProtocol(final String protocol) {
		this.protocol = protocol;
	}
	
	public final TextCodec2 getStore() {
		return this.store;
	}
	
	public final String getUrl() {
		return this.url;
	}
	
	public final void setUrl(final String url) {
		this.url = url;
	}
	
	public final String getContent() {
		return this.content;
	}
	
	public final void setContent(final String content) {
		this.content = content;
	}
	
	public final String getWebServiceUrl() {
		return this.webServiceUrl;
	}
	
	public final void setWebServiceUrl(final String webServiceUrl) {
		this.webServiceUrl = webServiceUrl;
	}
	
	public final long getTimeoutMillis() {
		return this.timeoutMillis;
	}
	
	public final void setTimeoutMillis(final long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}
}
