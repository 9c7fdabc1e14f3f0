/*
 * Base for chat message handlers that turns an incoming request into a client session and, for
 * room messages, into a room handler. resolveUser finds the session in one of two ways: for HTTP
 * connections that are not authorized it uses the message's "sid" field, and otherwise it uses the
 * connection's session id. It then reacts to the group's room state and drops requests whose
 * "msqid" isNewMessage does not accept, before updating ping and action times. resolveRoom runs
 * resolveUser and then findRoomForRequest, which picks the room from "msrid" or from the session's
 * default room key.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public abstract class AbstractRequestHandler implements MessageHandler2 {
	private static final Logger log = Logger.getLogger(AbstractRequestHandler.class);
	/**
	 * Every message is accepted when the group requires login; otherwise "msqid" is decoded with
	 * the group's codec, and any failure gives 0. The id must exceed the connect time and lie
	 * within 20 of connect time plus last ping time. With 1000 and 5, id 1010 gives |1010-1000-5|
	 * = 5 and passes, while id 1030 gives 25 and fails. An id the session already holds as a role
	 * is rejected, so a repeated id counts as old.
	 */
	private static boolean isNewMessage(Message2 msg, ClientSession s) {
		boolean newMsg = false;
		ChatGroup gp = s.getServer();
		if (gp.isRequireLogin()) {
			newMsg = true;
		} else {
			String mixRid = "";
			if (msg.getField("msqid") != null) {
				mixRid = msg.getField("msqid").getType(); 
			}
			long msgQid;
			try {
				msgQid = Long.parseLong(gp.getHttpClient().getCodec().decode(mixRid));
			} catch (Exception e) {
				msgQid = 0;
			}
			mixRid = String.valueOf(msgQid);
			long currentQueueId = s.getConnectTime();
			long lastQueueIdObtainedTime = s.getLastPingTime();
			
			
			if (msgQid > currentQueueId && Math.abs(msgQid - currentQueueId - lastQueueIdObtainedTime) <= 20L) {
				// Locking on the attachment makes the role check and setRoom one step for
				// concurrent requests on this session; refresh runs first when getStartTime is 20
				// or more.
				synchronized(s.getAttachment()) {
					if (!s.hasRole(mixRid)) {
						int currentSe = s.getStartTime();
						if (currentSe >= 20L) {
							s.refresh();
						}
						s.setRoom(mixRid);
						newMsg = true;
					}
				}
			}
		}
		return newMsg;
	}
	
	/**
	 * Find the room for a http request.
	 */
	protected static HostedPlayerProxy findRoomForRequest(ChatSession s, Message2 msg) {
		HostedPlayerProxy r = null;
		try {
			if (s != null) {
				// Find chat room in current session
				String rk = null;
				if (msg.getField("msrid") != null) {
					rk = msg.getField("msrid").getType();
				}
				if (rk != null && rk.length() > 0) {
					r = s.getHandler(rk);
				} else {
					if (s.getDefaultRoomKey() != null) {
						r = s.getHandler(s.getDefaultRoomKey());
						// The default key is written back into the message so that later handling
						// sees which room was used.
						msg.putField("msrid", s.getDefaultRoomKey());
					}
				}
			}
		} catch (Exception e) {
			// Any failure during lookup yields null, which callers treat as no room.
			r = null;
		}
		return r;
	}
	
	/**
	 * Called by client request handlers for chat room related messages to resolve 
	 * the target room and check for user connection related issues.
	 */

	protected final HostedPlayerProxy resolveRoom(Connection2 cnn, Object message) {
		Message2 msg = (Message2)message;
		
		ChatSession s = resolveUser(cnn, message);
		return findRoomForRequest(s, msg);
	}
	
	/**
	 * Called by client request handlers to resolve the client session and 
	 * check for user connection related issues.
	 */
	protected final ChatSession resolveUser(Connection2 cnn, Object message) {
		Message2 msg = (Message2)message;
		ClientSession s = null;
		String sid = "";
		if (cnn instanceof HttpConnection && !((HttpConnection)cnn).isAuthorized()) {
			if (msg.getField("sid") != null) {
				sid = msg.getField("sid").getType();
			}
		} else {
			sid = String.valueOf(cnn.getSessionId());
		}
		// An empty sid still goes through findSession; when nothing is found, the connection is
		// closed below.
		s = ServerBootstrap2.getTaskPool().findSession(sid);
		
		if (s != null) {
			// The room state checks only send a notice, and the session is still returned unless a
			// later step clears it.
			if (s.getServer().getServerConfig().getRoomState().getState() == -4 && s.getChatMode() != 4) {
				MessageTypes.sendMessage(s.getConnection(), MessageTypes.msgType15);
			} else if (s.getServer().getServerConfig().getRoomState().getState() == -1) {
				MessageTypes.sendMessage(s.getConnection(), MessageTypes.msgType16);
			} else if (s.getServer().getServerConfig().getRoomState().getState() == -3) {
				MessageTypes.sendMessage(s.getConnection(), MessageTypes.msgType17);
			} else if (cnn instanceof HttpConnection && !((HttpConnection)cnn).isAuthorized() && 
					!s.getConnection().getRemoteAddress().equals(cnn.getRemoteAddress())) {
				// don't allow session hijack here
				s = null;
				LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "error message, not from the same ip, connection closed: " + cnn, 0));
				cnn.setAttribute(HttpConnection.getRejectFlagKey(), Boolean.valueOf(true));
			} else if (cnn instanceof HttpConnection && !((HttpConnection)cnn).isAuthorized() && cnn.getSessionKey() == null) {
				cnn.setAttribute(HttpConnection.getNoSessionKeyFlagKey(), Boolean.valueOf(true));
			}
		} else {
			cnn.close();
		}
		
		// Find latest message id, reset user ping time, user action time
		if (s != null && !AbstractRequestHandler.isNewMessage(msg, s)) {
			// old message
			cnn.setAttribute(MessageTypes.msgType6, Boolean.valueOf(true));
			// Old or repeated messages are flagged on the connection and give the caller null.
			s = null;
		}
		
		try {
			if (s != null) {
				// This runs for every accepted session; a failure is only logged, so the action
				// time update below still runs.
				s.disconnect();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "set user ping time error: " + e, 2));
		}

		try {
			if (s != null && 
					s.getChatMode() == 1 &&
					s.isLoggedIn() && 
					!(this instanceof PingHandler) &&
					!(this instanceof DisconnectHandler)) {
				// Only logged-in chat mode 1 sessions get a new action time, and ping and
				// disconnect handlers skip it, so those requests do not count as user activity.
				s.touch();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "set user action time error: " + e, 2));
		}
		
		return (ChatSession) s;
	}
}
