package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * The base of the callbacks of the storage and of the auth URL: the result code comes back in a
 * ConnectionInfo2, with the error that stopped the request, if any.
 */
public abstract class AsyncCallback2 implements ResponseCallback {

	protected static final Logger logger = Logger.getLogger(AsyncCallback2.class);

	/** The session the request was made for; null for requests of no session. */
	protected final ClientSession session;

	protected final ClientSession clientSession;

	protected final String callbackName;

	protected final String callbackData;

	public AsyncCallback2(ClientSession session, String text) {
		this.session = session;
		this.clientSession = session;
		this.callbackName = text;
		this.callbackData = text;
	}

	public final ClientSession getClientSession() {
		return this.clientSession;
	}

	/**
	 * Called once with the result; error is null on success.
	 */
	public abstract void onResult(ConnectionInfo2 result, Exception error);

	@Override
	public final void onError(ConnectionInfo2 result, Exception error) {
		onResult(result, error);
	}

	public final void complete(ConnectionInfo2 result, Exception error) {
		onResult(result, error);
	}

	/**
	 * The auth URL answers with the result code as text; anything else is result 11.
	 */
	@Override
	public ConnectionInfo2 decode(byte[] rawData, String url, String charset, ConnectionInfo2 result) throws UnsupportedEncodingException {
		String text = new String(rawData, charset).trim();
		try {
			result.setPort(Integer.parseInt(text));
		} catch (NumberFormatException e) {
			result.setPort(11);
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "auth url returned no result code: " + text + " -- " + url, 2));
		}
		return result;
	}
}
