/*
 * HTTP endpoint that restarts a named chat group. The group name comes from the "group" query
 * parameter and defaults to "default". An unknown group gets a not-found response, and a failed
 * API password or permission check gets forbidden. Otherwise the body is ZERO_CONTENT when
 * RestartGroupHandler reports success and ONE_CONTENT when it does not.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import java.util.List;

public final class ServerStatusHandler extends ApiRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object request) {		
		HttpConnection u = (HttpConnection) connection;
		HttpRequest httpRequest = (HttpRequest) request;	
		
		QueryStringDecoder s = HttpUtils.decodeQuery(httpRequest);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);		
		String channelId = "default";
		// Only the first value of the parameter is used, trimmed. For example, "?group=%20main%20"
		// decodes to " main " and becomes "main".
		if (s.getParameters().get("group") != null )
			channelId = ((String)((List)s.getParameters().get("group")).get(0)).toString().trim();
		
		ChatGroup g;
		if ((g = ChatGroup.findGroup(channelId)) != null) { 		    	   
	    		    	// Both the API password and the connection permission must pass. A failure
	    		    	// in either returns forbidden before any restart is tried.
	    		    	if (!checkApiPassword(s, g) || !checkPermission(u, g)) {
	    	    			sendForbidden(u, response);
	    	    			return;
	    	    		}
    	    		// The shared content buffers are duplicated so that each response reads with
    	    		// its own indices and leaves the shared buffer's position untouched.
    	    		if(RestartGroupHandler.restartGroup(g))
    	    			sendContent(u, response, ZERO_CONTENT.duplicate());
    	    		else
    	    			sendContent(u, response, ONE_CONTENT.duplicate());
		} else 
			sendNotFound(u, response);
	}
}
