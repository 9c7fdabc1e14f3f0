package unnamed;

import org.apache.log4j.Logger;

/**
 * ADMDRT: makes the room member "un" a temporary moderator of the requester's room (the
 * counterpart of DLTMDRT). Only an admin login or an admin of the room may do it. The reply is
 * the request with "r" (0 added, 1 error, 2 no such member or no permission); on success it is
 * broadcast to the room.
 */
public class ModeratorAddHandler extends AbstractRequestHandler {
    private static Logger log = Logger.getLogger(ModeratorAddHandler.class);
    private static final ModeratorAddHandler INSTANCE = new ModeratorAddHandler();

    public static ModeratorAddHandler getInstance() {
        return INSTANCE;
    }

    private ModeratorAddHandler() {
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
            String name = message.getField("un").getType().trim();
            ChatRoom room = player.getRoom();
            HostedPlayerProxy member = room.findMemberByName(name);
            if (member == null || !(player.getContext().isHidden() || room.isAdmin(player.getContext()))) {
                result = 2;
            } else {
                room.addUser(member.getContext());
            }
        } catch (Exception e) {
            result = 1;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Add moderator error: " + e, 2));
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
