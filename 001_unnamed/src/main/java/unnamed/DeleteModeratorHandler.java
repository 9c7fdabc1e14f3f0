/*
 * Removes a named user from the requester's room and reports a code. Code 0 is broadcast to the
 * whole room. Code 1 means an exception was thrown. Code 2 means the fallback owner equals the
 * current owner. Codes 1 and 2 go only to the requester.
 */
package unnamed;

import org.apache.log4j.Logger;

public class DeleteModeratorHandler extends AbstractRequestHandler {
    private static Logger log = Logger.getLogger(DeleteModeratorHandler.class);
    private static final DeleteModeratorHandler INSTANCE = new DeleteModeratorHandler();

    public static DeleteModeratorHandler getInstance() {
        return INSTANCE;
    }

    private DeleteModeratorHandler() {
    }

    @Override
    public final void handle(Connection2 connection, Object input) {
        Message2 message = (Message2) input;

        HostedPlayerProxy player = resolveRoom(connection, message);
        if (player == null) {
            return;
        }

        int result = 0;
        try {
            // A missing un field throws here and ends as result 1.
            String name = message.getField("un").getType().trim();
            ChatRoom room = player.getRoom();
            // The owner path runs only when removeUser returns null; a non-null return is success
            // with the owner untouched.
            if (room.removeUser(name) == null) {
                String remaining = room.withoutAdmin(name);
                if (!remaining.equals(room.getOwner())) {
                    room.setOwner(remaining);
                }
                else {
                    result = 2;
                }
            }
        } catch (Exception e) {
            result = 1;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Delete moderator error: " + e, 2));
        }
        
        Message2 reply = message.clone();
        reply.putField("r", String.valueOf(result));
        
        if (result == 0) {
            player.getRoom().broadcastMessage(reply, null, null, 0, 0.0f);
        }
        else {
            player.sendMessage(reply);
        }
    }
}
