package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class HttpCometHandler extends BaseHandler {

	/** The log. */
	private static final Logger logger = Logger.getLogger(HttpCometHandler.class);

	/**
	 * Instantiates a new comet socket msg handler.
	 */
	public HttpCometHandler() {
		
	}

	/**
	 * Handle request.
	 * 
	 * @param channel the channel
	 * @param e the http request
	 * @return true, if successful
	 */
	@Override
	public final boolean handle(Connection2 channel, Object e) {
		boolean execute = false;
		
		HttpRequest request = (HttpRequest) e;
		QueryStringDecoder strDecoder = HttpUtils.parseQuery(request);
		String realUri = HttpUtils.getPath(request.getUri());

		String resultMsg = null;
		
		if (strDecoder.getParameters().get("protocol") != null) {
			resultMsg = strDecoder.getParameters().get("protocol").get(0).toString().trim();
		}

		// Handled only for paths with this prefix and a non-empty, trimmed protocol parameter;
		// anything else returns false.
		if (!realUri.startsWith("123flashchat_")
				|| (resultMsg == null) || (resultMsg.length() <= 0)) {
			execute = false;
		} else {
			String decodeStr = null;
			// GET values are decoded once; other methods carry the value encoded twice, so they
			// get two decodes.
			if (request.getMethod() == HttpMethod.GET) {
				try {
					decodeStr = URLDecoder.decode(resultMsg, "UTF-8");
				} catch (UnsupportedEncodingException e2) {
				}
			}else{
				try {
					// double decode
					decodeStr = URLDecoder.decode(resultMsg, "UTF-8");
					decodeStr = URLDecoder.decode(decodeStr, "UTF-8");
				} catch (UnsupportedEncodingException e2) {					
				}
			}
			// The final character is dropped whatever it is.
			decodeStr = decodeStr.substring(0, decodeStr.length() - 1);// cut the last char of the string
			// A UTF-8 declaration is added when missing, so the parser always gets one.
			if (!decodeStr.startsWith("<?xml")) {
				decodeStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ decodeStr;
			}
			
			byte[] xmlDataForProcessing = null;
			try {
				xmlDataForProcessing = decodeStr.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e2) {
				xmlDataForProcessing = decodeStr.getBytes();
			}

			// Message contents are logged at level 3 unless the default level is 3.
			if (SystemInfo.defaultLevel != 3) {
				EventBus.getInstance().post(new LogEvent(new LogCategory(logger), "Http comet message received from [ip:"+channel.getRemoteSocketAddress()+"] -- "+decodeStr, 3));
			}

			Message2 g;
			MessageHandler2 s;
			// True only when the XML parses and a handler exists for the root name; the handler is
			// chosen before any renaming below.
			if ((g = ServiceContainer.getInstance().getRegistry().parse(xmlDataForProcessing)) != null && (s = getRegistry().getHandler(g.getName())) != null) {
				if (g.getName().equals("Init"))
				{
					// Init replaces any session already stored for this channel; a non-zero check
					// adds the limit error as a "d" child, which Init answers.
					ConnectionLimiter.activeConnections.put(channel, new ClientState(channel));
					int checkIncoming = 0;
					if ((checkIncoming = ConnectionLimiter.checkIncoming(channel)) != 0)
 					{
						g.addChild(MessageTypes.msgType4.clone());
					}
				}
				else
				{
					// Only these names also reset the channel's session; others leave the map
					// untouched.
					if (g.getName().equals("Command") || g.getName().equals("CNTST") || g.getName().equals("PMTNTFCT")) {
						ConnectionLimiter.activeConnections.put(channel, new ClientState(channel));
					}
				}

				s.handle(channel, g);
				execute = true;
				answer((HttpConnection) channel, g);

			}
		}
		return execute;
	}

	/**
	 * Answers the request with what waits for the client: the messages written to this connection
	 * and to the connection of its session (named by the connection, or by the "sid" field).
	 */
	private static void answer(HttpConnection connection, Message2 message) {
		String sid = connection.getSessionKey();
		if (sid == null && message.getField("sid") != null) {
			sid = message.getField("sid").getType();
		}
		ClientSession session = sid == null ? null : ServerBootstrap2.getTaskPool().find(sid);
		connection.answer(session == null ? connection : session.getConnection());
	}
}
