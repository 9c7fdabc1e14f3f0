/*
 * Handles a request to send a paid virtual gift. When "tp" is 2 the recipient is looked up in the
 * whole group; otherwise it is looked up through the sender's room. Both paths find the gift
 * category by the "gftcg" child's id and the gift by the nested "gft" child's id, read the
 * recipient from "tun" and the amount from "gftamt", and build a credit transaction. An online
 * recipient is credited at once and complete reports the outcome. Otherwise a storage lookup
 * starts with a GiftUserLookupCallback that is given this handler, and handle sends nothing
 * itself.
 */
package unnamed;

public final class GiftFeeHandler extends AbstractRequestHandler
{

    /**
     * The handler has no instance fields and the constructor is private, so INSTANCE is the only
     * instance and every connection shares it.
     */
    public static GiftFeeHandler getInstance()
    {
        return INSTANCE;
    }

    private GiftFeeHandler()
    {
    }

    // "tp" 2 sends the gift straight to a user of the group; anything else goes through the sender's room
    @Override
    public final void handle(Connection2 channel, Object obj)
    {
        Message2 metadatamessage = (Message2)obj;
        ChatSession clientsession = resolveUser(channel, obj);
        // A null session ends the request with no reply.
        if(clientsession == null)
            return;
        if(!clientsession.isLoggedIn())
        {
            MessageTypes.sendMessage(channel, null);
            return;
        }
        ChatGroup chatgroup = clientsession.getServer();
        int tp = 0;
        // A missing "tp" field counts as 0 and takes the room path. A non-numeric value throws
        // NumberFormatException out of handle.
        if(metadatamessage.getField("tp") != null)
            tp = Integer.parseInt(metadatamessage.getField("tp").getType());
        if(tp == 2)
        {
            Message2 msg = metadatamessage;
            ChatGroup group = chatgroup;
            ChatSession session = clientsession;
            GiftFeeHandler handler = this;
            int i = 0;
            UserSession clientsession2 = null;
            RequestState transaction = null;
            // On this path a status is computed and reported only when virtual gifts are enabled
            // for the group; otherwise handle returns without any reply.
            if(group.getSyncer().getVirtualGifts().isEnabled())
            {
                Object unused = null;
                ConnectRequest userprofile2 = findGiftFeeUser(group, msg);
                UserInfo giftsource = null;
                if(userprofile2 != null && (giftsource = lookupGiftFeeRecord(userprofile2, msg)) != null)
                {
                    String to = msg.getField("tun").getType().trim();
                    // A blank or all-space recipient name gives STATUS_NO_TUNNEL before the amount
                    // is parsed.
                    if(to.length() == 0)
                    {
                        i = STATUS_NO_TUNNEL;
                    } else
                    {
                        int amount = Integer.parseInt(msg.getField("gftamt").getType());
                        // Zero passes this check, so a gift with amount 0 still creates a
                        // transaction.
                        if(amount < 0)
                        {
                            i = STATUS_ERROR;
                        } else
                        {
                            clientsession2 = group.findMember(to);
                            transaction = CreditManager.createTransaction(((ChatRoom) (null)), userprofile2, giftsource, amount, session.getContext().getName(), session.getContext().isGuest() ? 1 : 0, to, clientsession2 != null ? clientsession2.isGuest() ? 1 : 0 : 0);
                            if(clientsession2 != null)
                            {
                                i = group.getSyncer().addVirtualCurrency(session.getContext(), clientsession2, transaction);
                            } else
                            {
                                group.getStorage().routeTask(null, to, to, false, group, null, session, true, false, new GiftUserLookupCallback(handler, session, to, to, null, transaction, msg));
                                // STATUS_PENDING skips the call to complete below and leaves the
                                // reply to the callback.
                                i = STATUS_PENDING;
                            }
                        }
                    }
                } else
                {
                    i = STATUS_NOT_FOUND;
                }
                if(i != STATUS_PENDING)
                    handler.complete(session, group, msg, i, clientsession2, transaction);
            }
            return;
        }
        Message2 msg = metadatamessage;
        ChatGroup group = chatgroup;
        ChatSession session = clientsession;
        GiftFeeHandler handler = this;
        // The status starts at STATUS_NO_TUNNEL, so a sender with no room proxy, or a proxy
        // without a room, gets status 1.
        int i = STATUS_NO_TUNNEL;
        ChatRoom chatroom = null;
        RequestState transaction = null;
        HostedPlayerProxy viewer = findRoomForRequest(session, msg);
        if(viewer != null)
            chatroom = viewer.getRoom();
        if(chatroom != null)
        {
            // Both the group-wide gift switch and the gift settings of the room broadcast must be
            // enabled; otherwise the sender gets STATUS_FORBIDDEN.
            if(group.getSyncer().getVirtualGifts().isEnabled() && chatroom.getBroadcast().getGiftSettings().isEnabled())
            {
                Object unused = null;
                ConnectRequest userprofile2 = findGiftFeeUser(group, msg);
                UserInfo giftsource = null;
                if(userprofile2 != null && (giftsource = lookupGiftFeeRecord(userprofile2, msg)) != null)
                {
                    String to = msg.getField("tun").getType().trim();
                    if(to.length() == 0)
                    {
                        i = STATUS_NO_TUNNEL;
                    } else
                    {
                        int amount = Integer.parseInt(msg.getField("gftamt").getType());
                        if(amount < 0)
                        {
                            i = STATUS_ERROR;
                        } else
                        {
                            ClientSession clientsession2 = chatroom.findMemberByName(to);
                            transaction = CreditManager.createTransaction(chatroom, userprofile2, giftsource, amount, session.getContext().getName(), session.getContext().isGuest() ? 1 : 0, to, clientsession2 != null ? clientsession2.getContext().isGuest() ? 1 : 0 : 0);
                            if(clientsession2 != null)
                            {
                                i = group.getSyncer().addVirtualCurrency(session.getContext(), clientsession2.getContext(), transaction);
                            } else
                            {
                                group.getStorage().routeTask(null, to, to, false, group, null, session, true, false, new GiftUserLookupCallback(handler, session, to, to, chatroom, transaction, msg));
                                i = STATUS_PENDING;
                            }
                        }
                    }
                } else
                {
                    i = STATUS_NOT_FOUND;
                }
            } else
            {
                i = STATUS_FORBIDDEN;
            }
        }
        if(i != STATUS_PENDING)
            handler.complete(session, group, msg, i, chatroom, transaction);
    }

    /**
     * Finds the gift by the id of the "gft" child nested in "gftcg", searching the extras of the
     * category already found. A null result becomes STATUS_NOT_FOUND.
     */
    private static UserInfo lookupGiftFeeRecord(ConnectRequest userprofile2, Message2 metadatamessage)
    {
        Message2 metadatamessage2 = metadatamessage.findChild("gftcg").findChild("gft");
        String coupon = metadatamessage2.getField("id").getType();
        EntityRegistry extras = userprofile2.getExtras();
        UserInfo giftsource = extras.find(coupon);
        return giftsource;
    }

    /**
     * Finds the gift category by the id field of the "gftcg" child among the group's virtual gift
     * categories.
     */
    private static ConnectRequest findGiftFeeUser(ChatGroup chatgroup, Message2 metadatamessage)
    {
        String fsouid = metadatamessage.findChild("gftcg").getField("id").getType();
        ConnectRequest userprofile2 = chatgroup.getSyncer().getVirtualGifts().getCategories().findCategory(fsouid);
        return userprofile2;
    }

    /**
     * Sends the sender a clone of the request with field "r" set to the status; a missing gift,
     * for example, comes back with r=4.
     */
    private static void sendResult(ChatSession clientsession, Message2 metadatamessage, int ret)
    {
        Message2 metadatamessage2 = metadatamessage.clone();
        metadatamessage2.putField("r", String.valueOf(ret));
        clientsession.dispatch(metadatamessage2, false);
    }

    /**
     * Reply for the group path. On status 0, a gift packet built with no room and mode 2 goes to
     * the recipient when one is known, and always to the sender. Any other status goes to the
     * sender alone.
     */
    protected final void complete(ChatSession session, ChatGroup group, Message2 msg, int i, UserSession clientsession2, RequestState transaction)
    {
        if(i == 0)
        {
            Message2 metadatamessage2 = CreditManager.buildGiftPacket(null, transaction, 2);
            if(clientsession2 != null)
                clientsession2.broadcast(metadatamessage2);
            session.dispatch(metadatamessage2, false);
        } else
        {
            sendResult(session, msg, i);
        }
    }

    /**
     * Reply for the room path. On status 0 the gift packet is broadcast to the room and the
     * transaction is tracked, and the returned counter is queued on the room broadcast only when
     * it is above zero; the sender gets no separate dispatch. Any other status goes to the sender
     * alone.
     */
    protected final void complete(ChatSession session, ChatGroup group, Message2 msg, int i, ChatRoom chatroom, RequestState transaction)
    {
        if(i == 0)
        {
            Message2 metadatamessage2 = CreditManager.buildGiftPacket(chatroom, transaction, 0);
            chatroom.broadcastMessage(metadatamessage2, null, null, 0, 0.0F);
            ConnectionCounter jmsgcounter = chatroom.getBroadcast().track(transaction);
            if(jmsgcounter.getCounter() > 0L)
            {
                chatroom.getBroadcast().enqueue(jmsgcounter);
                return;
            }
        } else
        {
            sendResult(session, msg, i);
        }
    }

    private static final GiftFeeHandler INSTANCE = new GiftFeeHandler();
    /**
     * Status codes written to the "r" field. complete treats only 0 as success, and 6 marks a
     * reply handed to the asynchronous lookup.
     */
    private static int STATUS_OK = 0;
    protected static int STATUS_NO_TUNNEL = 1;
    private static int STATUS_FORBIDDEN = 3;
    private static int STATUS_NOT_FOUND = 4;
    protected static int STATUS_ERROR = 5;
    private static int STATUS_PENDING = 6;

}
