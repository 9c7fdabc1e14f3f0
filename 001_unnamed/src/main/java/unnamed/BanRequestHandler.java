/*
 * Answers an HTTP ban request for a chat group. It reads the group and the ban fields from the
 * query string, checks the group's API password and the caller's permission, records the ban in
 * the group's session manager and, on success, bans the connected clients that match. The reply is
 * a not-found or forbidden response, or a fixed body chosen by the outcome.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class BanRequestHandler extends ApiRequestHandler {
	@Override
	public final void handle(Connection2 connection, Object param) {
		HttpConnection hc = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) param;
		QueryStringDecoder decoder = HttpUtils.parseQuery(request);
		DefaultHttpResponse response = new DefaultHttpResponse(
				HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		ChatGroup group = null;
		// These defaults apply when a query parameter is absent; for a repeated parameter, only
		// the first value is read, and it is trimmed.
		String groupName = "default", operator = "admin", username = "", remoteIp = "", uuid = "";
		long banDuration = 0L;
		String banReason = "";

		if (decoder.getParameters().get("group") != null) {
			groupName = ((String) ((List) decoder.getParameters().get("group"))
					.get(0)).toString().trim();
		}
		if ((group = ChatGroup.findGroup(groupName)) == null) {
			sendNotFound(hc, response);
			return;
		}
		// The permission check runs only after the password check passes, because || stops at the
		// first failure.
		if (!checkApiPassword(decoder, group) || !checkPermission(hc, group)) {
			sendForbidden(hc, response);
			return;
		}
		if (decoder.getParameters().get("operator") != null) {
			operator = ((String) ((List) decoder.getParameters().get("operator"))
					.get(0)).toString().trim();
			// An operator given as blank becomes "operator", while an absent one keeps "admin".
			if (operator.length() == 0) {
				operator = "operator";
			}
		}
		if (decoder.getParameters().get("username") != null) {
			username = ((String) ((List) decoder.getParameters().get("username"))
					.get(0)).toString().trim();
		}
		if (decoder.getParameters().get("ip") != null) {
			remoteIp = ((String) ((List) decoder.getParameters().get("ip"))
					.get(0)).toString().trim();
		}
		if (decoder.getParameters().get("uuid") != null) {
			uuid = ((String) ((List) decoder.getParameters().get("uuid")).get(0))
					.toString().trim();
		}
		if (decoder.getParameters().get("duration") != null) {
			// A value that is not a whole number makes Long.parseLong throw NumberFormatException
			// out of handle, so no response is sent here.
			banDuration = Long.parseLong(((String) ((List) decoder
					.getParameters().get("duration")).get(0)).toString()
					.trim());
		}
		if (decoder.getParameters().get("reason") != null) {
			banReason = ((String) ((List) decoder.getParameters().get("reason"))
					.get(0)).toString().trim();
		}
		// At least one of username, IP or UUID must be given; otherwise ONE_CONTENT is returned
		// and nothing is banned.
		if (username.length() == 0 && remoteIp.length() == 0
				&& uuid.length() == 0) {
			sendContent(hc, response, ONE_CONTENT.duplicate());
			return;
		}

		BanRecord record = new BanRecord(remoteIp, username, uuid,
				banDuration, banReason);
		RangeEntry entry = BanHandler.toRangeEntry(record);
		BanReason reason = BanHandler.toBanReason(record, operator);
		int status = group.getSessionManager().addBan(entry, reason);

		// Matching clients are banned only when addBan returns 0; any other status skips them and
		// replies with ONE_CONTENT.
		if (status == 0) {
			BanHandler.banMatchingClients(group, operator, entry, reason);
			sendContent(hc, response, ZERO_CONTENT.duplicate());
			return;
		}

		sendContent(hc, response, ONE_CONTENT.duplicate());
	}
}
