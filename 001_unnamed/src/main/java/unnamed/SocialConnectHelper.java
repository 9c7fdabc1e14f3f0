/*
 * Helpers for the social sign-in flow. One writes a small HTML page that tries to close its own
 * window, one reports the outcome to the client session, and one formats a Scribe HTTP response
 * into a single text line.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.scribe.model.Response;

public final class SocialConnectHelper {
	public static void writeSocialConnectPage(HttpConnection connection) {
		String prompt = "Social Connect...";
		// Any failure while building or writing the page is swallowed, so the caller gets no
		// signal.
		try {
			HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			response.headers().set("Content-Type", "text/html");
			StringBuffer html = new StringBuffer();
			html.append("<html>");
			html.append("<head>");
			html.append("<title>");
			html.append("Social Connect");
			html.append("</title>");
			html.append("</head>");
			html.append("<body style=\"background-color: #ffffff;\">");
			html.append("<center>");
			html.append("<p><br><br>");
			html.append("<font style=\"color: #666666; font-family: Arial, Helvetica, sans-serif\">");
			html.append(prompt);
			html.append("</font>");
			html.append("</p>");
			html.append("</center>");
			// window.close is wrapped in try/catch so that a browser refusing to close the window
			// raises no script error.
			html.append("<script type=\"text/javascript\">");
			html.append("try");
			html.append("{");
			html.append("window.close();");
			html.append("}");
			html.append("catch(e)");
			html.append("{");
			html.append("}");
			html.append("</script>");
			html.append("</body>");
			html.append("</html>");
			response.setContent(ChannelBuffers.wrappedBuffer(html.toString().getBytes("UTF-8")));
			connection.write(response, true);
		} catch (Exception e) {
		}
	}

	public static void notifySocialResult(int result, ClientSession session, int action) {
		if (session != null) {
			// A null session is ignored. Result 1 sends SCLG with r set to 3; any other result
			// goes through LoginHandler2.sendLogin with 3.
			if (result == 1) {
				Message2 response = new Message2("SCLG");
				response.putField("r", String.valueOf(3));
				session.sendMessage(response);
			} else {
				ChatGroup group = session.getServer();
				LoginHandler2.sendLogin(group, session, 3);
			}
		}
	}

	public static String describeResponse(Response response) {
		StringBuffer message = new StringBuffer();
		message.append("response code -- ").append(response.getCode());
		// The body is appended only when it is non-empty; for example, code 200 with body ok gives
		// "response code -- 200 body -- ok".
		if (response.getBody() != null && response.getBody().length() > 0) {
			message.append(" body -- ").append(response.getBody());
		}
		return message.toString();
	}
}
