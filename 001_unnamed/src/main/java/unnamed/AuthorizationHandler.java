/*
 * Singleton handler that decides whether a logged-in session may reach a target member of its
 * room, then reports the decision. handle resolves the session and finds the room for the request.
 * It looks up the target named by the "tun" field, then checks pay-per-minute and room policy, the
 * target's route and the caller's credit. The outcome code goes into a clone of the message along
 * with the user name. The target gets that clone only on code 0, while the session gets it in
 * every case that passes the login check.
 */
package unnamed;

public final class AuthorizationHandler extends AbstractPayPerMinuteAvHandler {

    private static final AuthorizationHandler INSTANCE = new AuthorizationHandler();

    public static AuthorizationHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Result codes written as the "r" field; 0 is the only code that forwards the message to the
     * target.
     */
    private static int RESULT_ALLOWED = 0;
    private static int RESULT_EXCEPTION = 1;
    private static int RESULT_DENIED = 2;
    private static int RESULT_NO_SESSION = 3;
    private static int RESULT_NO_TUNNEL = 4;
    private static int RESULT_NO_TARGET = 5;
    private static int RESULT_NOT_ALLOWED_SUBNET = 6;

    private AuthorizationHandler() {
        
    }

    @Override
    public final void handle(Connection2 connection, Object context) {
        Message2 message = (Message2)context;
        ChatSession session = resolveUser(connection, context);
        if (session == null) {
            return;
        }

        if (! session.isLoggedIn()) {
            MessageTypes.sendMessage(connection, null);
            return;
        }

        // Starts as allowed and the checks below only overwrite it, so an unrestricted route, or a
        // restricted one the user can afford, stays 0.
        int rst = 0;
        HostedPlayerProxy targetPlayer = null;
        try {
            ChatGroup group = null;
            ChatRoom room = null;
            group = session.getServer();
            HostedPlayerProxy player = findRoomForRequest(session, message);
            if (player != null) {
                room = player.getRoom();
            }
            if (room != null) {
                targetPlayer = room.findMember(message.getField("tun").getType());
            }
            if (room == null) {
                rst = RESULT_NO_SESSION;
            } else if ((! group.getSyncer().getPayPerMinute().isEnabled()) || (! room.getBroadcast().isPolicyEnabled())) {
                rst = RESULT_DENIED;
            } else if (targetPlayer == null) {
                rst = RESULT_NO_TARGET;
            } else {
                ContainerInfo tunnel = AuthorizationHandler.lookupRoute(room, targetPlayer);
                if (tunnel == null) {
                    rst = RESULT_NO_TUNNEL;
                } else if (room.getBroadcast().isRestricted(session.getContext(), tunnel.getStartTime())) {
                    if (! CreditManager.canAfford(session.getContext(), tunnel.getStartTime())) {
                        rst = RESULT_NOT_ALLOWED_SUBNET;
                    }
                }
            }
        } catch (Exception ex) {
            // An exception thrown anywhere in the checks becomes code 1, and the reply below is
            // still sent.
            rst = RESULT_EXCEPTION;
        }
        
        Message2 message2 = message.clone();
        message2.putField("un", session.getContext().getUserNameValue());
        message2.putField("r", String.valueOf(rst));
        // Code 0 is only left in place inside the branch where targetPlayer was found, so it is
        // non-null here.
        if (rst == 0) {
            targetPlayer.sendMessage(message2);
        }
        session.dispatch(message2, false);
    }

    /**
     * Returns null for a missing room or target, a guest target, or any exception; otherwise it
     * returns the policy's master entry for the target's user name.
     */
    private static ContainerInfo lookupRoute(ChatRoom room, HostedPlayerProxy targetPlayer) {
        ContainerInfo tunnel = null;
        try {
            if ((room == null) || (targetPlayer == null)) {
                tunnel = null;
            } else if (targetPlayer.getContext().isGuest()) {
                tunnel = null;
            } else {
                tunnel = room.getBroadcast().getPolicy().getMaster(targetPlayer.getContext().getUserNameValue());
            }
        } catch (Exception ex) {
            tunnel = null;
        }
        return tunnel;
    }

}
