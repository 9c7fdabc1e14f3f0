package unnamed;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * The base of the group APIs that answer with a result code: 0 done, 1 failed, 3 address not
 * allowed, 4 wrong API password. The group is named by the "group" field ("default" without it).
 */
public abstract class HttpApiHandler extends ApiRequestHandler {

	private static final Logger LOG = Logger.getLogger(HttpApiHandler.class);

	protected static final ChannelBuffer SUCCESS_RESPONSE = ChannelBuffers.wrappedBuffer("0".getBytes());

	protected static final ChannelBuffer ERROR_RESPONSE = ChannelBuffers.wrappedBuffer("1".getBytes());

	protected static final ChannelBuffer successBuffer = SUCCESS_RESPONSE;

	protected static final ChannelBuffer errorBuffer = ERROR_RESPONSE;

	private static final ChannelBuffer IP_DENIED_RESPONSE = ChannelBuffers.wrappedBuffer("3".getBytes());

	private static final ChannelBuffer PASSWORD_ERROR_RESPONSE = ChannelBuffers.wrappedBuffer("4".getBytes());

	/**
	 * Handles the request; the response is a 200 to fill in.
	 */
	protected abstract void handleRequest(HttpConnection connection, HttpRequest request, QueryStringDecoder decoder, HttpResponse response);

	@Override
	public void handle(Connection2 channel, Object message) {
		HttpConnection connection = (HttpConnection) channel;
		HttpRequest request = (HttpRequest) message;
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		try {
			handleRequest(connection, request, HttpUtils.parseQuery(request), response);
		} catch (Throwable e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), new StringBuilder("process http api request error: ").append(request.getUri()).append(" -- ").append(e).toString(), 2));
			writeResponse(connection, response, ERROR_RESPONSE.duplicate());
		}
	}

	protected static ChatGroup resolveGroup(QueryStringDecoder decoder) {
		String group = "default";
		if (decoder.getParameters().get("group") != null) {
			group = decoder.getParameters().get("group").get(0).toString().trim();
		}
		return ChatGroup.findGroup(group);
	}

	/**
	 * Checks the group, the API password and the caller's address; on a failure the result code is
	 * written and false returned.
	 */
	protected final boolean checkAccess(HttpConnection connection, HttpRequest request, QueryStringDecoder decoder, HttpResponse response, ChatGroup group) {
		if (group == null) {
			writeResponse(connection, response, ERROR_RESPONSE.duplicate());
			return false;
		}
		if (!checkApiPassword(decoder, group)) {
			writeResponse(connection, response, PASSWORD_ERROR_RESPONSE.duplicate());
			return false;
		}
		if (!checkPermission(connection, group)) {
			writeResponse(connection, response, IP_DENIED_RESPONSE.duplicate());
			return false;
		}
		return true;
	}

	protected static String getCharset() {
		return "UTF-8";
	}

	/**
	 * The caller's IP address.
	 */
	protected static String getClientInfo(HttpConnection connection) {
		try {
			return connection.getRemoteAddress().getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	protected static void writeResponse(HttpConnection connection, HttpResponse response, ChannelBuffer content) {
		sendContent(connection, response, content);
	}
}
