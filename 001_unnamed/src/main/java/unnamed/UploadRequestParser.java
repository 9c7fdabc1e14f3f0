/*
 * Turns an upload request into an Outcome holding a file name, the request body as text and a
 * redirect target. Any exception is returned inside the Outcome instead of being thrown.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class UploadRequestParser implements HttpRouter {
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");

	@Override
	public final Outcome routeRequest(HttpRequest request,
			QueryStringDecoder decoder) {

		try {
			String filename = "default.jpg", sender = "";

			if (decoder.getParameters().get("fn") != null) {
				sender = ((String) ((List) decoder.getParameters().get("fn"))
						.get(0)).toString();
			}
			// An absent or empty fn parameter leaves the name as default.jpg.
			if (sender.length() > 0) {
				filename = sender;
			}

			String toUser = "";
			if (decoder.getParameters().get("redirect") != null) {
				toUser = ((String) ((List) decoder.getParameters()
						.get("redirect")).get(0)).toString();
			}

			StringBuffer receiver = new StringBuffer();
			ChannelBuffer content = request.getContent();
			// ISO-8859-1 maps each byte to one character, so every body byte survives the decode.
			receiver.append(CHARSET.decode(content.toByteBuffer()).toString());

			return new Outcome(filename, receiver.toString(), toUser, null);
		} catch (Exception e) {
			return new Outcome(null, null, null, e);
		}
	}
}
