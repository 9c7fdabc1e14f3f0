package unnamed;

import java.util.UUID;

/**
 * An online user lets a third-party application take credits from him (UUCFDA).
 * <p>
 * Fields: "app" the application name, "crds" the credits to take (negative), "rid" the room id
 * (0 when absent). The user gets the request back with "r" (0 done, 1 error, 2 not enough
 * credits) and, on success, "tsid": the transaction id the application sends with its call of
 * update-user-credits.api. A transaction is used once and expires after a minute.
 */
public final class ThirdPartyAppSettingHandler extends AbstractRequestHandler
{
    private static final ThirdPartyAppSettingHandler INSTANCE = new ThirdPartyAppSettingHandler();

    private static int RESULT_OK = 0;
    private static int RESULT_ERROR = 1;
    private static int RESULT_NOT_ENOUGH_CREDITS = 2;

    public static ThirdPartyAppSettingHandler getInstance()
    {
        return INSTANCE;
    }

    private ThirdPartyAppSettingHandler()
    {
    }

    @Override
    public final void handle(Connection2 channel, Object obj)
    {
        Message2 msg = (Message2)obj;
        ChatSession session = resolveUser(channel, obj);
        if(session == null)
            return;
        if(!session.isLoggedIn())
        {
            MessageTypes.sendMessage(channel, null);
            return;
        }
        ChatGroup group = session.getServer();
        Message2 reply = msg.clone();
        int result = RESULT_ERROR;
        try
        {
            UserSession user = session.getContext();
            String appName = msg.getField("app").getType().trim();
            long credits = Long.parseLong(msg.getField("crds").getType().trim());
            long roomId = 0;
            if(msg.getField("rid") != null)
                roomId = Long.parseLong(msg.getField("rid").getType().trim());
            // Only a registered user of a group with virtual currency can let an application
            // take his own credits.
            if(group.getSyncer().getVirtualCurrency().isEnabled() && user.getGuestFlag() == 0
                    && appName.length() > 0 && credits < 0 && roomId >= 0)
            {
                if(CreditManager.canAfford(user, -credits))
                {
                    TokenInfo transaction = CreditManager.createStoreRecord(UUID.randomUUID().toString(),
                            roomId, user.getUserNameValue(), appName, System.currentTimeMillis(), credits);
                    group.addSubscription(transaction);
                    reply.putField("tsid", transaction.getLabel());
                    result = RESULT_OK;
                } else
                {
                    result = RESULT_NOT_ENOUGH_CREDITS;
                }
            }
        }
        catch(Exception e)
        {
            result = RESULT_ERROR;
        }
        reply.putField("r", String.valueOf(result));
        session.dispatch(reply, false);
    }
}
