package unnamed;

import com.alsara.jchat.metadata.MessageLog;

import java.util.ArrayList;

/**
 * RMLL: the message log list of the admin's group, the counterpart of RGLL (GroupLogHandler) for
 * the message_log table. Criteria, each optional: rid (room id), st and et (time range), mt (message
 * types, comma separated), fun / fip (sender name or nickname / ip), tun / tip (recipient name or
 * nickname / ip), mkw (keyword, matched as a prefix like RGLL's). The reply is the request with one
 * "ml" child a message: rid, mt, dt, fun, fnn, fip, tun, tnn, tip and m.
 */
public final class MessageLogQueryHandler extends PercentValueSupport {
	private static final MessageLogQueryHandler instance = new MessageLogQueryHandler();

	public static MessageLogQueryHandler getInstance() {
		return instance;
	}

	private MessageLogQueryHandler() {
	}

	@Override
	public final void handle(Connection2 connection, Object data) {
		Message2 request = (Message2) data;

		// resolve user
		ClientSession session = resolveUser(connection, data);
		if (session == null) {
			return;
		}

		// not logged in
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup server = session.getServer();

		// query criteria
		RecordInfo info = new RecordInfo();
		info.setTitle(text(request, "rid"));
		if (request.getField("st") != null) {
			info.setStartTime(Long.parseLong(request.getField("st").getType().trim()));
		}
		if (request.getField("et") != null) {
			info.setEndTime(Long.parseLong(request.getField("et").getType().trim()));
		}
		String[] types = text(request, "mt").split(",");
		for (int i = 0; i < types.length; i++) {
			if (types[i].trim().length() > 0) {
				info.addItem(types[i].trim());
			}
		}
		info.setNote(text(request, "fun"));
		info.setAuthor(text(request, "fip"));
		info.setCategory(text(request, "tun"));
		info.setRegion(text(request, "tip"));
		String kw = text(request, "mkw");
		if (kw.length() > 0) {
			info.setCode(withPercentSuffix(kw));
		}
		ArrayList messages = server.getStorage().listSessions(info);

		// encode and send data
		Message2 msg = request.clone();
		for (Object o : messages) {
			MessageLog log = (MessageLog) o;
			Message2 m2 = new Message2("ml");
			m2.putField("rid", String.valueOf(log.getRoomId()));
			m2.putField("mt", String.valueOf(log.getMessageType()));
			m2.putField("dt", String.valueOf(log.getDateTime()));
			m2.putField("fun", String.valueOf(log.getFromUserName()));
			m2.putField("fnn", String.valueOf(log.getFromUserNickName()));
			m2.putField("fip", String.valueOf(log.getFromUserIp()));
			m2.putField("tun", String.valueOf(log.getToUserName()));
			m2.putField("tnn", String.valueOf(log.getToUserNickName()));
			m2.putField("tip", String.valueOf(log.getToUserIp()));
			m2.putField("m", String.valueOf(log.getMessage()));
			msg.addChild(m2);
		}
		session.sendMessage(msg);
	}

	/** A request field trimmed, or "" when absent. */
	private static String text(Message2 request, String name) {
		return (request.getField(name) != null) ? request.getField(name).getType().trim() : "";
	}
}
