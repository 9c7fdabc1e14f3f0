package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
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
	public final boolean handleRequest(Channel2 channel, Object e) {
		boolean execute = false;
		
		HttpRequest request = (HttpRequest) e;
		QueryStringDecoder strDecoder = RequestParser.parseDecoder(request);
		String realUri = RequestParser.parseUri(request.getUri());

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
			if (AppConfig.defaultLevel != 3) {
				EventBus.getInstance().post(new LogEvent(new LogCategory(logger), "Http comet message received from [ip:"+channel.getRemoteSocketAddress()+"] -- "+decodeStr, 3));
			}

			XmlNode g;
			Handler2 s;
			// True only when the XML parses and a handler exists for the root name; the handler is
			// chosen before any renaming below.
			if ((g = JsonContext.getInstance().getRegistry().parse(xmlDataForProcessing)) != null && (s = getHandlerRegistry().getHandler(g.getName())) != null) {
				if (g.getName().equals("Init"))
				{
					// Init replaces any session already stored for this channel; a non-zero check
					// renames the message but still passes it to the handler picked for Init.
					PendingRequests.activeConnections.put(channel, new ConnectionSession(channel));
					int checkIncoming = 0;
					if ((checkIncoming = PendingRequests.checkIncoming(channel)) != 0)
 					{
						g.setName(ErrorSender.msgType4);
					}
				}
				else
				{
					// Only these names also reset the channel's session; others leave the map
					// untouched.
					if (g.getName().equals("Command") || g.getName().equals("CNTST") || g.getName().equals("PMTNTFCT")) {
						PendingRequests.activeConnections.put(channel, new ConnectionSession(channel));
					}
				}

				s.handle(channel, g);
				execute = true;

			}
		}
		return execute;
	}
}
