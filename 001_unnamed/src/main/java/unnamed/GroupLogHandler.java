/*
 * Answers a chat log query from a logged-in user. The optional st, et and mkw fields fill a
 * TransferStats criteria object. The group storage turns that object into a list of GroupLog
 * entries, and each entry becomes a gl child of a clone of the request.
 */
package unnamed;

import com.alsara.jchat.metadata.GroupLog;

import java.util.ArrayList;

public final class GroupLogHandler extends PercentValueSupport {
	private static final GroupLogHandler instance = new GroupLogHandler(); 

	public static GroupLogHandler getInstance() {
		return instance;
	}

	private GroupLogHandler() {
	}

    /**
     * Returns chat log.
     *
     * @param connection Client connection.
     * @param data Message data.
     */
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
        TransferStats stats = new TransferStats();
        // st and et must be whole numbers after trimming; anything else throws
        // NumberFormatException out of handle.
        if (request.getField("st") != null) {
            stats.setBytesIn(Long.parseLong(request.getField("st").getType().trim()));
        }
        if (request.getField("et") != null) {
            stats.setBytesOut(Long.parseLong(request.getField("et").getType().trim()));
        }
        if (request.getField("mkw") != null) {
            String kw = request.getField("mkw").getType().trim();
            // A keyword that is blank after trimming adds no label, so the query is not filtered
            // by text.
            if (kw.length() > 0) {
                stats.setLabel(withPercentSuffix(kw));
            }
        }
        ArrayList<GroupLog> messages = server.getStorage().getGroupLogList(stats);

        // encode and send data
        Message2 msg = request.clone();
        for (GroupLog message : messages) {
            Message2 m2 = new Message2("gl");
            m2.putField("dt", String.valueOf(message.getDateTime()));
            // An empty message adds only dt, so a gl node may lack m; an empty result list gives a
            // reply with no children.
            if (message.getMessage().length() > 0) {
                m2.putField("m", message.getMessage());
            }
            msg.addChild(m2);
        }
        session.sendMessage(msg);
    }
}
