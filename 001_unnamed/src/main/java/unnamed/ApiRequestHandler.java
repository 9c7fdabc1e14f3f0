package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class ApiRequestHandler extends BaseRequestHandler {
	
	protected boolean checkPermission(HttpConnection connection,
			ChatGroup group) {
       
		return group.getEventQueue().getAuthorizer().isAuthorized(connection);
	}	

	protected boolean checkApiPassword(QueryStringDecoder d, ChatGroup s) {
		boolean isEnabled = true;

		// An empty configured password turns the check off.
		if (s.getEventQueue().getApiPassword().length() > 0) {
			String value = "";

			try {

				// Only the first "apipwd" value is used, trimmed. A missing value is compared as
				// empty, and any exception rejects.
				if (d.getParameters().get("apipwd") != null)
					value = ((String) ((List) d.getParameters().get("apipwd")).get(0))
							.toString().trim();
				
				isEnabled = s.getEventQueue().getApiPassword().equals(value);
			} catch (Exception e) {
				isEnabled = false;
			}
		}

		return isEnabled;
	}
}
