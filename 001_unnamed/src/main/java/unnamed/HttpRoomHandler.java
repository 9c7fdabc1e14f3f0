/*
 * Base for HTTP API handlers that act on one chat group. handle takes the group from the "group"
 * query parameter and answers not found for an unknown group, or forbidden when the API password
 * or access check fails. Otherwise the subclass fills the response in respond. The static helpers
 * build room and logo URLs for those responses.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public abstract class HttpRoomHandler extends AbstractApiAuthHandler {

	@Override
	public final void handle(Connection2 c, Object m) {
		HttpConnection cnn = (HttpConnection)c;
		HttpRequest req = (HttpRequest)m;
		
		QueryStringDecoder d = HttpUtils.parseQuery(req);
		
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		// Without a "group" parameter the group named "default" is used; when there are several
		// values, only the first one, trimmed, counts.
		String groupName = "default";
		if (d.getParameters().get("group") != null) {
			groupName = ((List)d.getParameters().get("group")).get(0).toString().trim();
		}

		ChatGroup gp = ChatGroup.findGroup(groupName);
		if (gp == null) {
			sendNotFound(cnn, response);
		} else if (checkApiPassword(d, gp) && checkAccess(cnn, gp)) {
			// Process the request by a child class
			respond(cnn, response, gp);
		} else {
			sendForbidden(cnn, response);
		}
	}
	
	/**
	 * Prepare the http response for this http request.
	 */
	protected abstract void respond(HttpConnection cnn, HttpResponse rsp, ChatGroup gp);
	
	/**
	 * A value that does not start with "http" and contains "?custom" is made relative to the room:
	 * domain D, key K and value "p?custom" give D + "K/p?custom". Other values are returned as
	 * stored.
	 */
	protected static String resolveUrl(ChatRoom r, String topDomain) {
		String tgUrl = r.getRateLimitGroup();
		if (!tgUrl.startsWith("http") && tgUrl.indexOf("?custom") != -1) {
			tgUrl = topDomain + r.getRoomKey() + "/" + tgUrl;
		}
		return tgUrl;
	}
	
	protected static String buildLogoUrl(ChatGroup gp) {
		String logoUrl = "";
		// The result is empty when the authenticator is off; a blank authenticator name falls back
		// to this server's host and port followed by "/roomlogo/<group>/upload/".
		if (gp.getAuthenticator().isEnabled()) {
			logoUrl = gp.getAuthenticator().getName();
			if (logoUrl.trim().length() == 0) {
				logoUrl = "http://" + ServerBootstrap2.getServerConfig().getHost() + ":" + ServerBootstrap2.getServerConfig().getPort() + "/roomlogo/" + 
					gp.getGroupName() + "/upload/";
			}
		}
		return logoUrl;
	}

}
