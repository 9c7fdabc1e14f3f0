package unnamed;

/**
 * A room master publishes his pay-per-minute audio/video (PBPPMAV). Codes in "r": 0 published,
 * 1 error, 2 pay-per-minute not enabled for the group or room, 3 room not found, 4 sender not a
 * room master. On success the message, with "un", goes to the whole room; otherwise only the
 * sender gets it.
 */
public final class PayPerMinuteAvHandler extends AbstractPayPerMinuteAvHandler {

    private static final PayPerMinuteAvHandler INSTANCE = new PayPerMinuteAvHandler();

    public static PayPerMinuteAvHandler getInstance() {
        return INSTANCE;
    }

    private static int RESULT_OK = 0;
    private static int RESULT_EXCEPTION = 1;
    private static int RESULT_NOT_ENABLED = 2;
    private static int RESULT_NO_ROOM = 3;
    private static int RESULT_NOT_MASTER = 4;

    private PayPerMinuteAvHandler() {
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
        ChatRoom room = null;
        try {
            ChatGroup group = session.getServer();
            HostedPlayerProxy player = findRoomForRequest(session, message);
            if (player != null) {
                room = player.getRoom();
            }
            if (room == null) {
                rst = RESULT_NO_ROOM;
            } else if ((! group.getSyncer().getPayPerMinute().isEnabled()) || (! room.getBroadcast().isPolicyEnabled())) {
                rst = RESULT_NOT_ENABLED;
            } else if (session.getContext().isGuest()
                    || room.getBroadcast().getPolicy().getMaster(session.getContext().getUserNameValue()) == null) {
                rst = RESULT_NOT_MASTER;
            }
        } catch (Exception ex) {
            rst = RESULT_EXCEPTION;
        }

        Message2 message2 = message.clone();
        message2.putField("un", session.getContext().getUserNameValue());
        message2.putField("r", String.valueOf(rst));
        if (rst == RESULT_OK) {
            room.broadcastMessage(message2, null, null, 0, 0.0F);
        } else {
            session.dispatch(message2, false);
        }
    }
}
