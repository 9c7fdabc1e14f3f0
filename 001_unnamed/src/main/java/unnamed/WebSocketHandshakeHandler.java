package unnamed;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

/**
 * Upgrades an HTTP connection to a WebSocket. The connection then stays open as the session's
 * connection, so it must wait for Init like a new socket.
 */
public final class WebSocketHandshakeHandler implements MessageHandler2 {

	private static final Logger log = Logger.getLogger(WebSocketHandshakeHandler.class);

	private static final WebSocketHandshakeHandler INSTANCE = new WebSocketHandshakeHandler();

	public static WebSocketHandshakeHandler getInstance() {
		return INSTANCE;
	}

	private WebSocketHandshakeHandler() {
	}

	@Override
	public final void handle(Connection2 connection, Object message) {
		final HttpConnection conn = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		String location = "ws://" + request.headers().get(HttpHeaders.Names.HOST) + request.getUri();
		WebSocketServerHandshakerFactory factory = new WebSocketServerHandshakerFactory(location, null, false);
		WebSocketServerHandshaker handshaker = factory.newHandshaker(request);
		if (handshaker == null) {
			factory.sendUnsupportedWebSocketVersionResponse(conn.getChannel());
			return;
		}
		conn.setHandshaker(handshaker);
		handshaker.handshake(conn.getChannel(), request).addListener(new ChannelFutureListener() {
			public void operationComplete(ChannelFuture future) {
				if (future.isSuccess()) {
					ConnectionLimiter.activeConnections.put(conn, new ClientState(conn));
				} else {
					LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "WebSocket handshake failed [" + conn.getRemoteSocketAddress() + "] -- " + future.getCause(), 2));
					future.getChannel().close();
				}
			}
		});
	}
}
