package unnamed;

/**
 * A room master closes a viewer's pay-per-minute audio/video (CLSPPMAV). The viewer's billing
 * task ends as in STPPPMAV. Codes in "r": 0 closed, 1 error, 3 room not found, 4 sender not a
 * room master, 5 viewer "tun" not in the room or not watching the sender. The sender always
 * gets the reply.
 */
public final class PayPerMinuteAvCloseHandler extends AbstractPayPerMinuteAvHandler {

    private static final PayPerMinuteAvCloseHandler INSTANCE = new PayPerMinuteAvCloseHandler();

    public static PayPerMinuteAvCloseHandler getInstance() {
        return INSTANCE;
    }

    private static int RESULT_OK = 0;
    private static int RESULT_EXCEPTION = 1;
    private static int RESULT_NO_ROOM = 3;
    private static int RESULT_NOT_MASTER = 4;
    private static int RESULT_NO_TARGET = 5;

    private PayPerMinuteAvCloseHandler() {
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

        int rst;
        try {
            ChatRoom room = null;
            HostedPlayerProxy player = findRoomForRequest(session, message);
            if (player != null) {
                room = player.getRoom();
            }
            String masterName = session.getContext().getUserNameValue();
            if (room == null) {
                rst = RESULT_NO_ROOM;
            } else if (session.getContext().isGuest()
                    || room.getBroadcast().getPolicy().getMaster(masterName) == null) {
                rst = RESULT_NOT_MASTER;
            } else if (room.findMember(message.getField("tun").getType()) == null) {
                rst = RESULT_NO_TARGET;
            } else {
                rst = TunnelStatusHandler.stopViewing(room, message.getField("tun").getType(), masterName)
                        ? RESULT_OK : RESULT_NO_TARGET;
            }
        } catch (Exception ex) {
            rst = RESULT_EXCEPTION;
        }

        Message2 message2 = message.clone();
        message2.putField("un", session.getContext().getUserNameValue());
        message2.putField("r", String.valueOf(rst));
        session.dispatch(message2, false);
    }
}
