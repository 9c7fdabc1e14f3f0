/*
 * Gives API handlers two access checks: the caller's address and the API password. Each check uses
 * the server-wide settings when no group is given and the group's own settings otherwise.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public abstract class ApiRequestHandler extends BaseRequestHandler {
	
	protected boolean checkPermission(HttpConnection connection,
			ChatGroup group) {
		// Without a group the call is a server-level API (super admins): fcserver.xml
		// host/allow-access-from decides; otherwise the group's server-api/allow-access-from.
		if (group == null) {
			return ServerBootstrap2.getAccessControl().getAllowedHosts().matchesAddress(connection);
		}
		return group.getAllowedAddresses().matchesAddress(connection);
	}	

	/**
	 * Returns true when no password is set (null or empty). Otherwise the first apipwd query
	 * value, trimmed, must equal it exactly. A missing parameter is compared as an empty string
	 * and so fails against the non-empty password. Any exception while reading the parameter
	 * yields false.
	 */
	protected boolean checkApiPassword(QueryStringDecoder d, ChatGroup s) {
		boolean isEnabled = true;
		String apiPassword = (s == null) ? ServerBootstrap2.getAccessControl().getPassword() : s.getApiPassword();

		if (apiPassword != null && apiPassword.length() > 0) {
			String value = "";

			try {

				if (d.getParameters().get("apipwd") != null)
					value = ((String) ((List) d.getParameters().get("apipwd")).get(0))
							.toString().trim();
				
				isEnabled = apiPassword.equals(value);
			} catch (Exception e) {
				isEnabled = false;
			}
		}

		return isEnabled;
	}
}
