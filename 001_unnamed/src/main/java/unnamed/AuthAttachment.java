package unnamed;

import org.apache.http.HttpRequest;

public final class AuthAttachment {
	private final HttpRequest request;
	private final ResponseCallback result;
	private final String key;
	private final String url;
	private final ConnectionInfo2 context;

    public AuthAttachment(HttpRequest request, ResponseCallback result, String key, String url, ConnectionInfo2 context) {
		this.request = request;
		this.result = result;
		this.key = key;
		this.url = url;
		this.context = context;
	}

	public final HttpRequest getRequest() {
		return request;
	}

	public final ResponseCallback getCallback() {
		return result;
	}

	public final String getCharset() {
		return key;
	}

	public final String getUrl() {
		return url;
	}

	public final ConnectionInfo2 getLoginResult() {
		return context;
	}
}
