/*
 * Serves as the default room callback. Every hook declines, except getRoom, setRoom, checkJoin and
 * validateNick: event methods return false and configuration getters return null, so a subclass
 * overrides only what it handles. The two methods with logic, checkJoin and validateNick, classify
 * a join attempt and a nickname change. Both report their verdict as a code set with
 * ConnectionInfo2.setPort on a fresh object.
 */
package unnamed;

public class RoomHandlerBase
    implements ChatCallback
{
    /**
     * Set through setRoom and read only by getRoom in this class.
     */
    private ChatGroup room;

    public boolean flushGroupLogs()
    {
        return false;
    }

    public boolean flushMessageLogs() {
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
    public Message2 getCommonDbConfiguration() {
        return null;
    }

    @Override
    public Message2 getMysqlDbConfiguration() {
        return null;
    }

    public final ChatGroup getRoom() {
        return this.room;
    }

    @Override
    public Message2 getOdbcDbConfiguration()
    {
        return null;
    }

    public Message2 getUserInfo(String target)
    {
        return null;
    }

    /**
     * Maps a join attempt to a code: 8 for an empty or invalid nick, 6 for a refused join without
     * a session, 2 for a banned or unusable nick, 7 when the session manager already holds the
     * same nick, page index and session id, and 12 otherwise.
     */
    public ConnectionInfo2 checkJoin(String nick, String sessionId, ChatGroup room, ClientSession context, String allInCase)
    {
        ConnectionInfo2 connInfo = new ConnectionInfo2();
        // The initial 3 is overwritten on every path below.
        connInfo.setPort(3);
        // Enabled is true exactly when sessionId is empty; a null sessionId or nick throws,
        // because length is called on it.
        connInfo.setEnabled(sessionId.length() == 0);

        if (nick.length() == 0) {
            connInfo.setPort(8);
        } else {
            // A join with an empty session id into a room without guest access is refused with 6.
            // The exception is when invitations are enabled and the caller's chat mode is 6.
            if ((connInfo.isEnabled()) && (!room.isGuestAllowed())) {
                boolean guest = room.getInviteManager().isEnabled() && (context != null) && (context.getChatMode() == 6);
                if (!guest) {
                    connInfo.setPort(6);
                    return connInfo;
                }
            }

            // A name that fails isValidName gives 8. canUseName is consulted only when the context
            // is not load-balanced and the join either has no session id or the room mode is 8;
            // otherwise the name goes straight to the ban and duplicate checks.
            if (!room.isValidName(nick, room.getMaxTopicLength(), true, allInCase)) {
                connInfo.setPort(8);
            } else if (((context != null) && (context.isLoadBalanced())) || ((!connInfo.isEnabled()) && (room.getMode() != 8))
                    || (room.canUseName(nick, connInfo.isEnabled(), context == null ? null : context.getContext())))
            {
                // Without a context, the page index and session id in the RangeEntry are null, so
                // the duplicate lookup matches on those nulls.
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
    public Message2 getOracleDbConfiguration()
    {
        return null;
    }

    @Override
    public Message2 getHsqldbDbConfiguration()
    {
        return null;
    }

    @Override
    public Message2 getDerbyDbConfiguration()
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

    // The stored configurations that the config classes (ChatConfig, LanguageCache, SkinManager,
    // SkinColorConfig, ServerConfigLoader) read and write; the stores override them.
    public Message2 getClientConfiguration()
    {
        return null;
    }

    public boolean addClientConfiguration(Message2 configuration)
    {
        return false;
    }

    public boolean updateClientConfiguration(Message2 configuration)
    {
        return false;
    }

    public Message2 getColorConfiguration(String name)
    {
        return null;
    }

    public boolean addColorConfiguration(String name, Message2 configuration)
    {
        return false;
    }

    public boolean updateColorConfiguration(String name, Message2 configuration)
    {
        return false;
    }

    public Message2 getLanguageConfiguration(String name)
    {
        return null;
    }

    public boolean addLanguageConfiguration(String name, Message2 configuration)
    {
        return false;
    }

    public boolean updateLanguageConfiguration(String name, Message2 configuration)
    {
        return false;
    }

    public Message2 getSkinConfiguration(String name)
    {
        return null;
    }

    public boolean addSkinConfiguration(String name, Message2 configuration)
    {
        return false;
    }

    public boolean updateSkinConfiguration(String name, Message2 configuration)
    {
        return false;
    }

    public Message2 getServerConfiguration()
    {
        return null;
    }

    public boolean addServerConfiguration(Message2 configuration)
    {
        return false;
    }

    public boolean updateServerConfiguration(Message2 configuration)
    {
        return false;
    }

    public boolean onPublicMessage(Message2 message) {
        return false;
    }

    public boolean onAbuseReport(String abuserSessionId, Message2 message)
    {
        return false;
    }

    @Override
    public boolean updateCommonDbConfiguration(Message2 abuse) {
        return false;
    }

    @Override
    public boolean updateMysqlDbConfiguration(Message2 audio)
    {
        return false;
    }

    @Override
    public boolean updateOtherDbConfiguration(Message2 word)
    {
        return false;
    }

    public boolean onWhisper(String sessionId, Message2 mor)
    {
        return false;
    }

    @Override
    public boolean updateOracleDbConfiguration(Message2 messageText)
    {
        return false;
    }

    @Override
    public boolean updateHsqldbDbConfiguration(Message2 message)
    {
        return false;
    }

    @Override
    public boolean updateDerbyDbConfiguration(Message2 message)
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

    /**
     * Classifies a requested nickname, passed as oldName, for the session's user. It gives 3 when
     * the name equals the current user name or display name, ignoring case. It gives 12 when the
     * change is allowed, and 2 for a blank name, a refused change or any exception.
     */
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
                // When the group does not allow nickname changes, only a context with a non-empty
                // password may continue; an empty password gives 2.
                if ((!channel.getUserHandler().isEnableChangeNickName()) && (session.getContext().getPassword().length() == 0))
                {
                    response.setPort(2);
                }
                else {
                    // The name must pass both isValidName and canUseName; failing either gives 2.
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
            // Any exception, such as a null context or password, is reported as 2 rather than
            // propagated.
            response.setPort(2);
        }
        return response;
    }
}
