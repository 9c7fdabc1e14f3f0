/*
 * Deletes a chat room on request from a logged-in user whose user group permits room settings. It
 * answers with a DelRoom message carrying a result code and the room id. The code 0, 1 or 2
 * indexes resultMessages, which also labels the system message sent to the group afterwards. One
 * shared instance is reached through getInstance.
 */
package unnamed;

import org.apache.log4j.Logger;

public class DeleteRoomHandler extends AbstractRequestHandler {
    
    /**
     * 日志
     */
    private static final Logger log = Logger.getLogger(DeleteRoomHandler.class);
    
    /**
     * 结果消息
     */
    private static String[] resultMessages = {
        "DELROOM_SUCCESS",
        "DELROOM_NOT_PERMISSION",
        "DELROOM_ERROR"
    };

	private static final DeleteRoomHandler instance = new DeleteRoomHandler(); 

	public static DeleteRoomHandler getInstance() {
		return instance;
	}

	private DeleteRoomHandler() {
	}

	/**
     * 删除聊天室
     *
     * @param connection 连接
     * @param data       消息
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

        // ret 0 means removed, 1 means the group lacks room-settings permission, 2 means no such
        // room or an exception.
        int ret = 0;
    	String id = "";
        try {
            id = request.getField("id").getType();
            if (!server.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableRoomSettings()) {
                ret = 1;
            } else {
                // findRoom removes the room as it looks it up, so a non-null result here means the
                // room is already deleted.
                ChatRoom room = findRoom(server, id);
                if (room == null) {
                    ret = 2;
                }
            }
            
        } catch (Exception ex) {
            // Any exception, such as a missing id field, yields code 2. id keeps whatever was read
            // before the throw, which is empty if reading id itself failed. The error is logged
            // asynchronously through LoggerExecutor.
            ret = 2;
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "error param info: " + ex, 2));
        }
        Message2 rch = new Message2("DelRoom");
        rch.putField("result", String.valueOf(ret));
        rch.putField("id", id);
        session.sendMessage(rch);
        server.sendSystemMessage(session.getContext().getUserName() + "[ip: " + session.getPageIndex() + "] del room " + id + " -- " + resultMessages[ret]);
    }
    
    /**
     * 按 id 移除房间
     *
     * @param server 聊天服务器
     * @param id     房间 id
     * @return 以 id 为id的 chatRoom
     */
    public static ChatRoom findRoom(ChatGroup server, String id) {
        // Returns the removed room, or null when no room had this id.
        return server.removeRoom(id);
    }
}
