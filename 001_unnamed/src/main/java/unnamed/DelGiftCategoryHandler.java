/*
 * Deletes a gift category on request. After the login and virtual-currency permission checks, it
 * finds the category by the request's id, removes it from storage and then from the gift store,
 * and answers with a clone of the request carrying a result code in r. A success is broadcast to
 * the groups, while a failure goes only to the requester. Every outcome that gets past the checks
 * is announced as a system message.
 */
package unnamed;

import org.apache.log4j.Logger;

public class DelGiftCategoryHandler extends PercentValueSupport {

    private final static Logger LOG = Logger.getLogger(DelGiftCategoryHandler.class);
    /**
     * The result codes double as indexes into MESSAGES, so 0, 1 and 2 must stay in step with the
     * array order.
     */
    private static int RESULT_SUCCESS = 0;
    private static int RESULT_ERROR = 1;
    private static int RESULT_NOT_EXISTS = 2;
    private static String[] MESSAGES = {
            "DEL_GIFT_CATEGORY_SUCCESS",
            "DEL_GIFT_CATEGORY_ERROR",
            "DEL_GIFT_CATEGORY_ERROR_CATEGORY_NOT_EXISTS"
    };

    /**
     * Single shared instance; the private constructor keeps callers on getInstance.
     */
    private final static DelGiftCategoryHandler INSTANCE = new DelGiftCategoryHandler();

    public static DelGiftCategoryHandler getInstance() {
        return INSTANCE;
    }

    private DelGiftCategoryHandler() {
    }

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

        if(!group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission().isEnableVirtualCurrency()){
        	LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(LOG), "del gift category, no permission - " + userName, 0));
        	// Without the permission the request is only logged, and no reply is sent.
        	return;
        }

        int result = RESULT_SUCCESS;

        ConnectRequest category = group.getSyncer().getGiftStore().getCategories().find(msg.findField("id").getValue());
        if(category == null){
            result = RESULT_NOT_EXISTS;
        }else {
            // The category and its gifts are removed from storage first, then from the gift store's
            // category list.
            if(group.getStorage().removeGiftCategory(category)){
                group.getSyncer().getGiftStore().getCategories().remove(category.getToken());
                result = 0;
            }else{
                // Storage refused the removal, so the category also stays in the gift store's
                // list.
                result = RESULT_ERROR;
            }
        }

        Message2 resMsg = msg.clone();
        resMsg.putField("r", String.valueOf(result));

        if (result == 0) {
            group.requestSender.broadcastToGroups(resMsg, true);
        } else {
            session.sendMessage(resMsg);
        }

        group.sendSystemMessage(session.getContext().getUserName() + "[ip: " + session.getPageIndex() + "] del gift category -- " + MESSAGES[result]);

    }
}
