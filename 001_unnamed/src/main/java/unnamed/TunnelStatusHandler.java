package unnamed;

/**
 * A viewer stops watching a room master's pay-per-minute audio/video (STPPPMAV). The viewer's
 * billing task ends: it writes the final record and sends the stop message to the viewer and to
 * the master. Codes in "r": 0 stopped, 1 error, 3 room not found, 5 no paid viewing of master
 * "tun". The sender always gets the reply.
 */
public final class TunnelStatusHandler extends AbstractPayPerMinuteAvHandler {

    private static final TunnelStatusHandler INSTANCE = new TunnelStatusHandler();

    public static TunnelStatusHandler getInstance() {
        return INSTANCE;
    }

    private static int RESULT_OK = 0;
    private static int RESULT_EXCEPTION = 1;
    private static int RESULT_NO_ROOM = 3;
    private static int RESULT_NO_AV = 5;

    private TunnelStatusHandler() {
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
            if (room == null) {
                rst = RESULT_NO_ROOM;
            } else {
                rst = stopViewing(room, session.getContext().getUserNameValue(), message.getField("tun").getType())
                        ? RESULT_OK : RESULT_NO_AV;
            }
        } catch (Exception ex) {
            rst = RESULT_EXCEPTION;
        }

        Message2 message2 = message.clone();
        message2.putField("un", session.getContext().getUserNameValue());
        message2.putField("r", String.valueOf(rst));
        session.dispatch(message2, false);
    }

    /**
     * Ends the viewer's running pay-per-minute viewing of the master: state 1, then execute,
     * which writes the final record. Returns false when there is no such viewing.
     */
    static boolean stopViewing(ChatRoom room, String viewerName, String masterName) {
        SessionRegistry registry = room.getBroadcast().getRegistry(viewerName);
        PayPerMinuteTask task;
        if (registry == null || (task = registry.getActiveSession()) == null
                || !task.getAccount().getToUserName().equalsIgnoreCase(masterName)
                || task.getState() != 0) {
            return false;
        }
        task.setState(1);
        task.execute();
        registry.clearActiveSession();
        return true;
    }
}
