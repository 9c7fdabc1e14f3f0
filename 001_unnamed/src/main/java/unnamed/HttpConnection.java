package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import org.jboss.netty.util.CharsetUtil;

/**
 * One HTTP connection. A WebSocket connection stays open and gets every message as a text frame.
 * Over the HTTP tunnel (comet) a message cannot go out on its own: it waits on the connection of
 * the session until the client's next request is answered with it.
 */
public final class HttpConnection extends NettyChannelSession {

	private static final String REJECT_FLAG = "http.reject";

	private static final String NO_SESSION_KEY_FLAG = "http.nodescription";

	private volatile HttpRequest request;

	private volatile WebSocketServerHandshaker handshaker;

	private final ConcurrentLinkedQueue<Message2> outbox = new ConcurrentLinkedQueue<Message2>();

	private volatile boolean closeAfterAnswer;

	/** Set on the connection of a comet Init once it is answered: it now stands for the session. */
	private volatile boolean cometSession;

	public HttpConnection(Channel channel) {
		super(channel);
		// Netty keeps the address once read, so it can still be logged after the channel closes.
		channel.getRemoteAddress();
	}

	/**
	 * The attribute set on a comet request that came from another IP than its session.
	 */
	public static String getRejectFlagKey() {
		return REJECT_FLAG;
	}

	/**
	 * The attribute set on a comet request that named its session only by the "sid" field.
	 */
	public static String getNoSessionKeyFlagKey() {
		return NO_SESSION_KEY_FLAG;
	}

	public void setRequest(HttpRequest request) {
		this.request = request;
	}

	/**
	 * Makes this a persistent WebSocket connection.
	 */
	public void setHandshaker(WebSocketServerHandshaker handshaker) {
		this.handshaker = handshaker;
	}

	public WebSocketServerHandshaker getHandshaker() {
		return this.handshaker;
	}

	/*
	 * A WebSocket connection is persistent and is its session's connection; a comet request is not.
	 */
	public boolean isAuthorized() {
		return this.handshaker != null;
	}

	/*
	 * Reports whether the connection is open (Connection2 names it isClosed). The connection of a
	 * comet session stands for the session between the client's requests, so it counts as open;
	 * the session ends by logout or ping timeout.
	 */
	@Override
	public boolean isClosed() {
		return this.cometSession || super.isClosed();
	}

	/*
	 * An HttpResponse goes out as it is. A message goes out as a WebSocket text frame, or waits for
	 * the next comet answer. With close set, the connection closes after it.
	 */
	@Override
	public Object write(Object message, boolean close) {
		if (message instanceof HttpResponse || this.handshaker != null) {
			Object out = message;
			if (message instanceof Message2) {
				out = new TextWebSocketFrame(message.toString());
			}
			ChannelFuture future = getChannel().write(out);
			if (close) {
				future.addListener(ChannelFutureListener.CLOSE);
			}
			return future;
		}
		if (message instanceof Message2) {
			this.outbox.add((Message2) message);
			if (close) {
				this.closeAfterAnswer = true;
			}
		}
		return null;
	}

	public Object send(Object message, boolean close) {
		return write(message, close);
	}

	/**
	 * Answers the comet request on this connection with every message waiting here and on the
	 * session's connection, each ending in NUL as on the socket. A request from a wrong IP gets 403.
	 */
	public void answer(Connection2 sessionConnection) {
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		boolean close = this.request == null || !HttpHeaders.isKeepAlive(this.request);
		if (removeAttribute(REJECT_FLAG) != null) {
			response.setStatus(HttpResponseStatus.FORBIDDEN);
			close = true;
		} else {
			StringBuilder body = new StringBuilder();
			close |= drain(this, body);
			if (sessionConnection != this && sessionConnection instanceof HttpConnection
					&& !((HttpConnection) sessionConnection).isAuthorized()) {
				close |= drain((HttpConnection) sessionConnection, body);
			}
			ChannelBuffer content = ChannelBuffers.copiedBuffer(body, CharsetUtil.UTF_8);
			response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "text/xml; charset=UTF-8");
			response.setContent(content);
		}
		// A comet session outlives the connections of its requests (it ends by logout or ping
		// timeout), so closing this connection must not log it out.
		if (getSessionKey() != null) {
			this.cometSession = true;
			setSessionKey(null);
		}
		removeAttribute(NO_SESSION_KEY_FLAG);
		removeAttribute(MessageTypes.msgType6);
		HttpHeaders.setContentLength(response, response.getContent().readableBytes());
		write(response, close);
	}

	private static boolean drain(HttpConnection from, StringBuilder body) {
		Message2 message;
		while ((message = from.outbox.poll()) != null) {
			body.append(message.toString()).append('\0');
		}
		boolean close = from.closeAfterAnswer;
		from.closeAfterAnswer = false;
		return close;
	}
}
