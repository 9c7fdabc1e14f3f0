/*
 * Turns an HTTP API request into a CustomMsg chat message and delivers it either to one user or to
 * the members of a room. handle reads the query parameters over fixed defaults, finds the chat
 * group, and checks the API password and the connection's permission. It then resolves the target
 * and builds the message. copyExtraParams forwards every query parameter that handle does not read
 * itself as an extra message field. The reply body is ONE_CONTENT when the target is unknown and
 * ZERO_CONTENT after sending; a missing group or an empty msg gives a not-found reply.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * <p>
 * Handles API requests that post a custom message to a room or a user
 * </p>
 */
public final class CustomMsgHandler extends ApiRequestHandler {

	@Override
	public final void handle(Connection2 connection, Object message) {
		HttpConnection httpConnection = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		QueryStringDecoder qsDecoder = HttpUtils.parseQuery(request);
		// Created once as 200 OK and handed to whichever send helper ends the request.
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		// Defaults apply when a parameter is absent. nickname and destNickname are never read from
		// the query, so the message always carries "admin" and an empty string for them.
		String chatGroupName = "default";
		String roomId = "1";
		String uid = "admin";
		String nickname = "admin";
		String destUid = "";
		String destNickname = "";
		String msg = "";
		boolean priv = false;

		UserSession destUserSession = null;
		PresenceInfo destPresenceInfo = null;

		if (qsDecoder.getParameters().get("group") != null) {
			// Only the first value of a repeated parameter is used, and it is trimmed.
			chatGroupName = ((List<String>) qsDecoder.getParameters().get("group")).get(0).trim();
		}

		if (qsDecoder.getParameters().get("roomid") != null) {
			roomId = ((List<String>) qsDecoder.getParameters().get("roomid")).get(0).trim();
		}

		if (qsDecoder.getParameters().get("username") != null) {
			uid = ((List<String>) qsDecoder.getParameters().get("username")).get(0).trim();

			// A username that is present but blank falls back to admin; other blank parameters
			// keep their empty value.
			if (uid.length() == 0) {
				uid = "admin";
			}
		}

		if (qsDecoder.getParameters().get("destusername") != null) {
			destUid = ((List<String>) qsDecoder.getParameters().get("destusername")).get(0).trim();
		}

		if (qsDecoder.getParameters().get("msg") != null) {
			msg = ((List<String>) qsDecoder.getParameters().get("msg")).get(0).trim();
		}

		if (qsDecoder.getParameters().get("p") != null) {
			String priv_as_str = ((List<String>) qsDecoder.getParameters().get("p")).get(0).trim();
			// Only the value 1 selects private delivery; any other value, such as p=true, means a
			// room broadcast.
			priv = priv_as_str.equalsIgnoreCase("1");
		}

		ChatGroup chatGroup;

		// msg is checked after trimming, so a message of only spaces is rejected as not found even
		// when the group exists.
		if (((chatGroup = ChatGroup.findGroup(chatGroupName)) != null) && msg.length() > 0) {
			if (!checkApiPassword(qsDecoder, chatGroup) || !checkPermission(httpConnection, chatGroup)) {
				sendForbidden(httpConnection, response);
			} else {
				// Cleared only once a target is found. In private mode this is a member or channel
				// named by destusername, and whether roomid exists does not matter; otherwise it
				// is the room.
				boolean roomIsUnknown = true;
				ChatRoom room = chatGroup.findRoom(roomId);

				if (priv) {
					// A member session is tried first and a presence channel only when no member
					// matches, so at most one of destUserSession and destPresenceInfo ends up
					// non-null.
					destUserSession = chatGroup.findMember(destUid);

					if (destUserSession == null) {
						destPresenceInfo = chatGroup.findChannel(destUid);

						if (destPresenceInfo != null) {
							// destUid takes the name stored on the found channel, so the message
							// carries that spelling rather than the query text.
							destUid = destPresenceInfo.getUserName();
							roomIsUnknown = false;
						}
					} else {
						destUid = destUserSession.getUserName();
						roomIsUnknown = false;
					}
				} else {
					if (room != null) {
						roomIsUnknown = false;
					}
				}

				if (roomIsUnknown) {
					sendContent(httpConnection, response, ONE_CONTENT.duplicate());
				} else {
					Message2 customMsg = new Message2("CustomMsg");
					customMsg.putField("roomid", roomId);
					customMsg.putField("owner_uid", uid);
					customMsg.putField("owner_nick", nickname);
					customMsg.putField("dest_uid", destUid);
					customMsg.putField("dest_nick", destNickname);
					customMsg.putField("msg", msg);
					customMsg.putField("p", priv ? "1" : "0");

					// Extra fields are added after the fixed ones.
					copyExtraParams(customMsg, qsDecoder.getParameters());

					if (priv) {
						ChatGroup.sendPacket(customMsg, destUserSession, destPresenceInfo);
					} else {
						room.broadcastToMembers(customMsg, null, true, 3840);
					}

					sendContent(httpConnection, response, ZERO_CONTENT.duplicate());
				}
			}
		} else {
			sendNotFound(httpConnection, response);
		}
	}

	/**
	 * Copies each query parameter except the seven names below into customMsg, using its first
	 * value trimmed; for example, ?msg=hi&color=red adds the field color=red.
	 */
	private static void copyExtraParams(Message2 customMsg, Map parameters) {
		Iterator it = parameters.keySet().iterator();
		String key;

		while (it.hasNext()) {
			key = (String) it.next();

			if (!"apipwd".equals(key) && !"group".equals(key) && !"roomid".equals(key) && !"username".equals(key)
					&& !"destusername".equals(key) && !"msg".equals(key) && !"p".equals(key)) {
				String value = ((List<String>) parameters.get(key)).get(0).trim();
				customMsg.putField(key, value);
			}
		}
	}
}
