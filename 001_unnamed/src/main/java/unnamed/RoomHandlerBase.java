package unnamed;

public class RoomHandlerBase
    implements ChatCallback
{
    private ChatGroup room;

    public boolean onOpen()
    {
        return false;
    }

    public boolean onClose() {
        return false;
    }

    public boolean onJoin(Message2 message) {
        return false;
    }

    public boolean onLeave(String sessionId, Message2 message) {
        return false;
    }

    public boolean onKick(String sessionId, Message2 message) {
        return false;
    }

    public boolean onNickChange(Message2 message) {
        return false;
    }

    public boolean onPrivateMessage(String sessionId, Message2 message) {
        return false;
    }

    public Message2 getWelcomeMessage() {
        return null;
    }

    public Message2 getJoinMessage(String allInCase)
    {
        return null;
    }

    @Override
    public Message2 getRoomInfo() {
        return null;
    }

    @Override
    public Message2 getUserList() {
        return null;
    }

    public final ChatGroup getRoom() {
        return this.room;
    }

    @Override
    public Message2 getSettings()
    {
        return null;
    }

    public Message2 getUserInfo(String target)
    {
        return null;
    }

    public ConnectionInfo2 checkJoin(String nick, String sessionId, ChatGroup room, ClientSession context, String allInCase)
    {
        ConnectionInfo2 connInfo = new ConnectionInfo2();
        connInfo.setPort(3);
        connInfo.setEnabled(sessionId.length() == 0);

        if (nick.length() == 0) {
            connInfo.setPort(8);
        } else {
            if ((connInfo.isEnabled()) && (!room.isGuestAllowed())) {
                boolean guest = room.getInviteManager().isEnabled() && (context != null) && (context.getClientType() == 6);
                if (!guest) {
                    connInfo.setPort(6);
                    return connInfo;
                }
            }

            if (!room.isValidName(nick, room.getMaxTopicLength(), true, allInCase)) {
                connInfo.setPort(8);
            } else if (((context != null) && (context.isAway())) || ((!connInfo.isEnabled()) && (room.getMode() != 8))
                    || (room.canUseName(nick, connInfo.isEnabled(), context == null ? null : context.getContext())))
            {
                if (room.isBanned(nick)) {
                    connInfo.setPort(2);
                }
                else if (room.getSessionManager().contains(new RangeEntry(nick, context == null ? null : context.getPageIndex(), context == null ? null : context.getSessionId())))
                {
                    connInfo.setPort(7);
                }
                else connInfo.setPort(12);
            }
            else {
                connInfo.setPort(2);
            }
        }
        return connInfo;
    }

    @Override
    public Message2 getTopic()
    {
        return null;
    }

    @Override
    public Message2 getModules()
    {
        return null;
    }

    @Override
    public Message2 getBanList()
    {
        return null;
    }

    public Message2 getHistory()
    {
        return null;
    }

    public Message2 getProfile(String shader)
    {
        return null;
    }

    public final void setRoom(ChatGroup room) {
        this.room = room;
    }

    public boolean onPublicMessage(Message2 message) {
        return false;
    }

    public boolean onAbuseReport(String abuserSessionId, Message2 message)
    {
        return false;
    }

    @Override
    public boolean onAbuse(Message2 abuse) {
        return false;
    }

    @Override
    public boolean onAudio(Message2 audio)
    {
        return false;
    }

    @Override
    public boolean onWordFilter(Message2 word)
    {
        return false;
    }

    public boolean onWhisper(String sessionId, Message2 mor)
    {
        return false;
    }

    @Override
    public boolean onTextMessage(Message2 messageText)
    {
        return false;
    }

    @Override
    public boolean onVideo(Message2 message)
    {
        return false;
    }

    @Override
    public boolean onStatusChange(Message2 message)
    {
        return false;
    }

    public boolean onTyping(Message2 message)
    {
        return false;
    }

    public boolean onInvite(String sessionId, Message2 message)
    {
        return false;
    }

    protected static ConnectionInfo2 validateNick(String oldName, ChatGroup channel, ClientSession session)
    {
        ConnectionInfo2 response = new ConnectionInfo2();
        try
        {
            String oldSessionId = session.getContext().getDisplayName();
            String oldUserId = session.getContext().getUserName();

            if (oldName.trim().length() == 0) {
                response.setPort(2);
            } else if (oldName.equalsIgnoreCase(oldUserId)) {
                response.setPort(3);
            } else if (oldName.equalsIgnoreCase(oldSessionId)) {
                response.setPort(3);
            }
            else
            {
                if ((!channel.getUserHandler().isGuestNickChangeAllowed()) && (session.getContext().getPassword().length() == 0))
                {
                    response.setPort(2);
                }
                else {
                    if (!channel.isValidName(oldName, channel.getMaxTopicLength(), true, null))
                    {
                        response.setPort(2);
                    }
                    else {
                        if (!channel.canUseName(oldName, true, session.getContext()))
                        {
                            response.setPort(2);
                        }
                        else
                            response.setPort(12);
                    }
                }
            }
        }
        catch (Exception ex) {
            response.setPort(2);
        }
        return response;
    }
}
