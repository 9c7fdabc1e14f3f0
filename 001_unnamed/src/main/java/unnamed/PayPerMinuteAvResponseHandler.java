package unnamed;

/**
 * A room master answers a viewer's request for his pay-per-minute audio/video (RPSPPMAV, the
 * answer to RQSTPPMAV). Codes in "r": 0 relayed, 1 error, 3 room not found, 4 sender not a room
 * master, 5 viewer "tun" not in the room. On 0 the answer, with "un", goes to the viewer; the
 * sender always gets the reply.
 */
public final class PayPerMinuteAvResponseHandler extends AbstractPayPerMinuteAvHandler {

    private static final PayPerMinuteAvResponseHandler INSTANCE = new PayPerMinuteAvResponseHandler();

    public static PayPerMinuteAvResponseHandler getInstance() {
        return INSTANCE;
    }

    private static int RESULT_OK = 0;
    private static int RESULT_EXCEPTION = 1;
    private static int RESULT_NO_ROOM = 3;
    private static int RESULT_NOT_MASTER = 4;
    private static int RESULT_NO_TARGET = 5;

    private PayPerMinuteAvResponseHandler() {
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

        int rst = RESULT_OK;
        HostedPlayerProxy targetPlayer = null;
        try {
            ChatRoom room = null;
            HostedPlayerProxy player = findRoomForRequest(session, message);
            if (player != null) {
                room = player.getRoom();
            }
            if (room != null) {
                targetPlayer = room.findMember(message.getField("tun").getType());
            }
            if (room == null) {
                rst = RESULT_NO_ROOM;
            } else if (session.getContext().isGuest()
                    || room.getBroadcast().getPolicy().getMaster(session.getContext().getUserNameValue()) == null) {
                rst = RESULT_NOT_MASTER;
            } else if (targetPlayer == null) {
                rst = RESULT_NO_TARGET;
            }
        } catch (Exception ex) {
            rst = RESULT_EXCEPTION;
        }

        Message2 message2 = message.clone();
        message2.putField("un", session.getContext().getUserNameValue());
        message2.putField("r", String.valueOf(rst));
        if (rst == RESULT_OK) {
            targetPlayer.sendMessage(message2);
        }
        session.dispatch(message2, false);
    }
}
