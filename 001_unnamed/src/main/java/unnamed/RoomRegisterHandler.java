package unnamed;

/**
 * A user buys a membership (user group) for himself or for another online user (UPGDMBSHP).
 * <p>
 * Fields: "ugp" the user group, "drt" the days, "tun" the target user (empty for oneself). The
 * price is the group's monthly credits for each whole 30 days. The sender always gets the request
 * back with "r": 0 done, 1 error, 2 not enough credits, 3 target user not online; on success the
 * UPGDMBSHP update goes out to the target as well.
 */
public final class RoomRegisterHandler extends AbstractRequestHandler
{
    private static final RoomRegisterHandler INSTANCE = new RoomRegisterHandler();

    private static int RESULT_ERROR = 1;
    private static int RESULT_NO_TARGET = 3;

    public static RoomRegisterHandler getInstance()
    {
        return INSTANCE;
    }

    private RoomRegisterHandler()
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
        int result = RESULT_ERROR;
        try
        {
            CreditManager syncer = group.getSyncer();
            CaseInsensitiveName userGroup = syncer.getMembership().find(msg.getField("ugp").getType().trim());
            int days = Integer.parseInt(msg.getField("drt").getType());
            // Only an existing group of an enabled module, bought for at least one whole month.
            if(syncer.getVirtualCurrency().isEnabled() && syncer.getMembership().isEnabled()
                    && userGroup != null && days >= 30)
            {
                UserSession sender = session.getContext();
                UserSession receiver = sender;
                if(msg.getField("tun") != null && msg.getField("tun").getType().trim().length() > 0
                        && !msg.getField("tun").getType().trim().equalsIgnoreCase(sender.getUserNameValue()))
                    receiver = group.findMember(msg.getField("tun").getType().trim());
                if(receiver == null)
                {
                    result = RESULT_NO_TARGET;
                } else
                {
                    Membership membership = CreditManager.createMembership(0L, userGroup.getKey(),
                            userGroup.getLastActive(), days, sender.getUserNameValue(), sender.getGuestFlag(),
                            receiver.getUserNameValue(), receiver.getGuestFlag());
                    result = syncer.upgradeMembership(sender, receiver, membership);
                }
            }
        }
        catch(Exception e)
        {
            result = RESULT_ERROR;
        }
        Message2 reply = msg.clone();
        reply.putField("r", String.valueOf(result));
        session.dispatch(reply, false);
    }
}
