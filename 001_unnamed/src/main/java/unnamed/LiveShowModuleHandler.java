/*
 * Turns the live-show module on or off for a permitted, logged-in user who sends e. When the
 * license is authenticated and the wanted state differs from the invite manager's, the module's
 * enable field in the room directory is rewritten under the group lock and saved before the invite
 * manager is switched. The requester always gets the request back with r, a success is also
 * published to the session store, and each outcome is announced as a system message.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.apache.log4j.Logger;

public class LiveShowModuleHandler extends AbstractRequestHandler{

    private final static Logger LOG = Logger.getLogger(LiveShowModuleHandler.class);
    private static int RESULT_SUCCESS = 0;
    private static int RESULT_ERROR = 1;
    /**
     * Like the other two codes, this value indexes MESSAGES.
     */
    private static int RESULT_NOT_ACTIVE_MODULE = 2;
    private static String[] MESSAGES = {
            "EDIT_LIVE_SHOW_SUCCESS",
            "EDIT_LIVE_SHOW_ERROR",
            "EDIT_LIVE_SHOW_NOT_ACTIVE_MODULE"
    };

    @Override
    public final void handle(Connection2 conn, Object message) {
        Message2 msg = (Message2) message;
        ClientSession session = resolveUser(conn, message);
        if (session == null) return;
        if (!session.isLoggedIn()) {
            MessageTypes.sendMessage(conn, null);
            return;
        }

        ChatGroup group = session.getServer();
        String userName = session.getContext().getUserName();

        if(!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableModuleSettings()){
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "edit live show module, no permission - " + userName, 0));
            return;
        }

        int result;

        try{
            if(group.getServerConfig().getLicense().isAuthenticated()){
                // Only the exact value 1 enables, and any other value disables; a missing e field
                // ends in the catch with RESULT_ERROR.
                boolean enable = msg.findField("e").getValue().equals("1");
                if(group.getInviteManager().isEnabled() != enable){
                    synchronized (group.getLock()){
                        Message2 packet = group.getRoomDirectory().load(true);
                        Message2 live_show_pakcet = packet.findChild("Modules").findChild("live-show");
                        live_show_pakcet.putField("enable", enable ? "On" : "Off");

                        if (group.getRoomDirectory().save(group.getRoomDirectory().load(true))) {
                            group.getInviteManager().setEnabled(enable);
                            result = 0;
                        } else {
                            // The save failed, so the field is set back to the invite manager's
                            // unchanged state.
                            live_show_pakcet.putField("enable", group.getInviteManager().isEnabled() ? "On" : "Off");
                            result = RESULT_ERROR;
                        }
                    }
                } else {
                    // The module is already in the wanted state, so nothing is saved; the result
                    // still counts as success and is broadcast.
                    result = 0;
                }
            }else{
                result = RESULT_NOT_ACTIVE_MODULE;
            }

        }catch(Exception e){
            result = RESULT_ERROR;
        }

        Message2 resMsg = msg.clone();
        resMsg.putField("r", String.valueOf(result));
        if (result == 0) {
            Message2 broadCastPacket = MessageBuilder.build(group.getGroupName(), resMsg);
            ServerBootstrap2.getSessionStore().onRequest(broadCastPacket);
        }

        session.sendMessage(resMsg);
        group.sendSystemMessage(session.getContext().getUserName() + "[ip: " + session.getPageIndex() + "] edit live show module -- " + MESSAGES[result]);
    }
}
