/*
 * Forwards a message to every connection of another group member, with the sender's user name put
 * in place of the target name. handle drops requests from unresolved sessions, answers sessions
 * not logged in with a null-type message and stops when isAllowed refuses. Otherwise it may record
 * the target name in the sender's metrics before broadcasting a copy.
 */
package unnamed;

import org.apache.log4j.Logger;

public class NameChangeHandler extends ForwardCommand {

    static {
        Logger.getLogger(NameChangeHandler.class);
    }

    @Override
    public final void handle(Connection2 connection, Object msg) {
        Message2 message  = (Message2) msg;
        ChatSession senderSession = resolveUser(connection, msg);
        if (senderSession == null) {
            return;
        }
        if (!senderSession.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }
        ChatGroup chatGroup = senderSession.getServer();
        if (!isAllowed(chatGroup, senderSession, message)) {
            return;
        }
        String oldNickname = message.getField("n").getValue();
        boolean isVisible = true;
        // "a" equal to 0 means visible; a missing or non-numeric "a" throws inside the try and
        // also leaves visible true.
        try {
            if (Integer.parseInt(message.getField("a").getValue()) == 0) {
                isVisible = true;
            } else {
                isVisible = false;
            }
        }
        catch (Exception ex) {
            isVisible = true;
        }
        int msgType = 0;

        if (message.getField("t") != null) {
            try {
                msgType = Integer.parseInt(message.getField("t").getValue());
            }
            catch (Exception ex) {
                msgType = 0;
            }
        }
        // An unknown target name ends the request with no reply.
        UserSession userSession = chatGroup.findMember(oldNickname);
        if (userSession == null) {
            return;
        }
        if (isVisible && msgType == 0) {
            senderSession.getContext().getMetrics().putHeader(oldNickname, oldNickname);
        }
        // Cloned so the received message keeps its "n"; only the copy carries the sender's name.
        Message2 forwarded = message.clone();
        forwarded.putField("n", senderSession.getContext().getUserNameValue());
        userSession.broadcast(forwarded);
    }
}
