package unnamed;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;
import org.jboss.netty.util.CharsetUtil;

/**
 * The link of the HTTP chain that takes the frames of a WebSocket connection: each text frame is
 * one XML message, run by the handler registered for its name.
 */
public final class WebSocketMessageHandler extends BaseHandler {

	private static final Logger log = Logger.getLogger(WebSocketMessageHandler.class);

	@Override
	public final boolean handle(Connection2 connection, Object input) {
		if (!(input instanceof WebSocketFrame)) {
			return false;
		}
		HttpConnection conn = (HttpConnection) connection;
		if (input instanceof CloseWebSocketFrame) {
			if (conn.getHandshaker() != null) {
				conn.getHandshaker().close(conn.getChannel(), (CloseWebSocketFrame) input);
			} else {
				conn.close();
			}
		} else if (input instanceof PingWebSocketFrame) {
			conn.getChannel().write(new PongWebSocketFrame(((PingWebSocketFrame) input).getBinaryData()));
		} else if (input instanceof TextWebSocketFrame) {
			String text = ((TextWebSocketFrame) input).getText();
			// The client may end the message with NUL, as on the socket.
			if (text.endsWith("\0")) {
				text = text.substring(0, text.length() - 1);
			}
			if (SystemInfo.defaultLevel != 3) {
				LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "WebSocket message received from [ip:" + conn.getRemoteSocketAddress() + "] -- " + text, 3));
			}
			Message2 message = ServiceContainer.getInstance().getRegistry().parse(text.getBytes(CharsetUtil.UTF_8));
			MessageHandler2 handler;
			if (message != null && (handler = getRegistry().getHandler(message.getName())) != null) {
				handler.handle(conn, message);
			}
		}
		return true;
	}
}
