/*
 * Writes a client-supplied log line to the server log. The line is prefixed with the sender's user
 * name and with the getPageIndex value, labelled as ip. A request with no resolved session, no
 * group, or a session that is not logged in is dropped without any reply or log entry.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ClientLogHandler extends AbstractRequestHandler {

    private static Logger logger = Logger.getLogger(ClientLogHandler.class);

    @Override
    public final void handle(Connection2 connection, Object data) {
        Message2 msg = (Message2) data;
        ClientSession session;
        if ((session = resolveUser(connection, data)) == null) {
            return;
        }
        ChatGroup group;
        if ((group = session.getServer()) == null) {
            return;
        }
        if (!session.isLoggedIn()) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(session.getContext().getUserName());
        buffer.append("[ip: ");
        buffer.append(session.getPageIndex());
        // For these three edition ranks, the group name is added to the prefix.
        if (com.alsara.jchat.ServerBootstrap2.getEditionChecker().getEdition().getRank() == 0x03 || com.alsara.jchat.ServerBootstrap2.getEditionChecker().getEdition().getRank() == 0x02 || com.alsara.jchat.ServerBootstrap2.getEditionChecker().getEdition().getRank() == 0x08) {
            buffer.append(" group:");
            buffer.append(group.getGroupName());
        }
        buffer.append("] log client message -- ");
        // The client text is trimmed before it is appended, so leading and trailing whitespace
        // never reaches the log.
        buffer.append(msg.getField("msg").getType().trim());
        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), buffer.toString(), 2));
    }
}
