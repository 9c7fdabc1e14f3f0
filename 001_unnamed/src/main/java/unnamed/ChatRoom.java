/*
 * ChatRoom holds one chat room's settings, membership and message fan-out. joinRoom runs a fixed
 * chain of admission checks and returns a ResponseHolder whose first argument is the status code.
 * On success it registers the handler in confirmedUsers, keyed by the lower-cased user name, and
 * bumps the visible user counter for non-hidden joins. quitUserWithReason undoes a join and tells
 * the room about it. broadcastMessage and broadcastToMembers deliver messages to members and
 * append each one to backupArchive. setOwner and setModerators turn comma-separated name strings
 * into upper-cased lists, which isAdmin, isModerator and canSpeak then consult.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import com.alsara.jchat.ChatServer;

/**
 * Most mutable flags and counters are atomics or concurrent collections, so readers on other
 * threads see updates; bufferMsgs is the one collection guarded by an explicit lock on itself.
 */
public class ChatRoom {
    public static final Comparator userComparator = new LongFieldComparator();
    public static final Comparator userRoleComparator = new FriendIdDescComparator();
    private static final Logger logger = Logger.getLogger( ChatRoom.class );

    public static int STATE_CLOSED;
    public static int STATE_OPEN;

    static {
        String[] addUserResults = {
                "ADDUSER_SUCCESS", "ADDUSER_EXIST", "ADDUSER_FULLROOM",
                "ADDUSER_INVALID_PASSWORD", "ADDUSER_DONT_ALLOWED", "ADDUSER_MEMBER_ONLY",
                "ADDUSER_INVALID_ROOM", "ADDUSER_QUITED_ROOM", "ADDUSER_NOT_ENABLE_GRAPHIC_CHAT_ROOM",
                "ADDUSER_NOT_ENABLE_LIVE_SHOW_ROOM", "ADDUSER_REACH_LICENSE_LIMIT",
                "ADDUSER_REACH_PARTICIPATE_ROOMS_LIMIT", "ADDUSER_NOT_ENOUGH_CREDITS"
        };
        // The states are assigned in the static block rather than at declaration, so the values
        // are 0 and 1 from class initialisation on.
        STATE_CLOSED = 0;
        STATE_OPEN = 1;
    }

    /**
     * Room id placed in every outgoing message ("id", "room", "msrid") and used as the key under
     * which a joining handler is registered in its chat session; it stays null until setRoomId is
     * called.
     */
    private String roomKey;
    private String name = "";
    private String description = "";
    /**
     * Capacity compared in joinRoom against confirmedUsers.size(), which includes hidden members;
     * it is also reported as "max".
     */
    private final AtomicInteger limit = new AtomicInteger(200);
    /**
     * Raw comma-separated owner string. adminNames is filled only by setOwner, so this initial
     * value is returned by getOwner but is not matched by isAdmin until setOwner runs.
     */
    private String admins = "admin";
    private String moderators = "";
    /**
     * An empty string means the room has no password; everywhere except mode 4 of buildRoomInfo it
     * is reported only as the flag "0" or "1".
     */
    private String password = "";

    /**
     * Read by isPassAllMessage only while the server's room settings are enabled; otherwise
     * pass-all is treated as true.
     */
    private final AtomicBoolean attachPassChat = new AtomicBoolean(true);
    /**
     * Holds upper-cased names, so isAdmin and isModerator upper-case the user name before calling
     * contains.
     */
    private final CopyOnWriteArrayList adminNames = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList moderatorNames = new CopyOnWriteArrayList();
    /**
     * Keyed by lower-cased user name through addUser and removeUser; separate from confirmedUsers
     * and consulted only by isUserConnected and quitUserWithReason.
     */
    private final ConcurrentHashMap guests = new ConcurrentHashMap();
    private final AtomicBoolean registeredOnly = new AtomicBoolean(false);
    private ChatGroup server = null;
    /**
     * Recent-message buffer, guarded by synchronizing on the list itself; broadcastToMembers caps
     * its size at server.getRetryCount().
     */
    private final ArrayList bufferMsgs = new ArrayList();
    /**
     * Created only when the server's command router is enabled at construction; otherwise it stays
     * null, and decryptText then returns its input unchanged.
     */
    private TextCodec2 cipher = null;

    /**
     * Room status; any non-zero value makes joinRoom return 7. It is reported as "sts".
     */
    private final AtomicInteger closed = new AtomicInteger(0);
    private final AtomicBoolean enableRoom = new AtomicBoolean(true);
    /**
     * The value 2 selects the alternate page in getChatUrl; the value is reported as "st".
     */
    private final AtomicInteger refRoomType = new AtomicInteger(0);

    private String announcement = "";
    private StateHolder videoChat;
    private GKInterface emotesGK;
    private AutoMessageSettings presetMessages;

    /**
     * A plain flag set by the first joinRoom call so that the room-start log line is written once
     * per lifetime; reset clears it.
     */
    private boolean started = false;
    private final AtomicBoolean whiteboard = new AtomicBoolean(true);
    /**
     * Mutes and kicks map RangeEntry keys to BanReason records; joinRoom queries them with either
     * a session-wide key or a page-specific key.
     */
    private final ResourceIndex mutes = new ResourceIndex();
    private final ResourceIndex kicks = new ResourceIndex();
    /**
     * Holds at most the first three owner names, built by setOwner and used as the public "owner"
     * field.
     */
    private StringBuffer adminNamesBuffer = new StringBuffer();
    private RoomSchedule ras;
    /**
     * Starts at 1 and is reported as "seq" by buildRoomInfo.
     */
    final AtomicLong msgNum = new AtomicLong( 1);
    private ServerSettings rmls = new ServerSettings( "");
    private final AtomicLong timeStamp = new AtomicLong( 0);
    private final AtomicBoolean lockRoom = new AtomicBoolean(false);
    private final AtomicLong lastHB = new AtomicLong( 0);
    private final AtomicLong hbfreq = new AtomicLong( 0);
    private String ticker = "";
    /**
     * Visible member counter. It is incremented only for non-hidden joins, decremented on quit for
     * members whose context is not ready and when members with a null context are purged, and
     * clamped back to 0 if it goes negative during a quit.
     */
    private final AtomicInteger theUserCOunt = new AtomicInteger( 0);
    private Logger chatLogger = null;
    private Logger auditLogger = null;
    private SessionState avdInfo = new SessionState();
    private PassThroughHandler vhcForwarder = new PassThroughHandler();
    private LiveShowSettings liveShowSettings = new LiveShowSettings();
    /**
     * Every joined handler, hidden ones included, keyed by lower-cased user name; iterateMembers
     * walks its values with a weakly consistent iterator, so members can be removed while a loop
     * over them is running.
     */
    private final ConcurrentHashMap confirmedUsers = new ConcurrentHashMap();
    private String acsUrl = "";
    private AtomicBoolean sendToAll = new AtomicBoolean( false);
    private String signature = "";
    private String ownerName = "";
    /**
     * Emitted as "rtp" by buildRoomNode only when non-zero.
     */
    private int turnCount = 0;
    private String terms = "";
    private int speed = 0;
    private String restfulUrl = "";
    private String phoneNumber = "";
    private RoomFilter banList;
    private RoomManager inroomSpeeches;
    private BroadcasterRegistry seatAttribute;
    private final RoomSubscribers outbox = new RoomSubscribers();
    /**
     * Every broadcast is appended here and never trimmed; only reset clears it.
     */
    private final java.util.concurrent.ConcurrentLinkedQueue backupArchive = new java.util.concurrent.ConcurrentLinkedQueue();

    /**
     * server must not be null, since the cipher check calls it first; each helper is then built
     * with a reference to this room.
     */
    public ChatRoom( ChatGroup server) {
        this.server = server;
        if( server.getCommandRouter().isEnabled()) {
            cipher = new TextCodec2();
            cipher.setKeySize(64);
        }
        emotesGK = new GKInterface( this);
        videoChat = new StateHolder( this);
        ras = new RoomSchedule( this);
        presetMessages = new AutoMessageSettings( this);
        banList = new RoomFilter( this);
        inroomSpeeches = new RoomManager( this);
        seatAttribute = new BroadcasterRegistry( this);
    }

    public final void addKick( RangeEntry key, BanReason value) {
        kicks.add( key, value);
    }
    public final void addMute( RangeEntry key, BanReason value) {
        mutes.add( key, value);
    }
    /**
     * Returns the session previously stored under the same lower-cased name, or null.
     */
    public final UserSession addUser( UserSession theUser) {
        return (UserSession)guests.put( theUser.getUserName().toLowerCase(), theUser);
    }

    /**
     * Checks run in a fixed order and the first failure returns its code: 10 server limit, 1
     * duplicate name, 11 per-session handler limit, 7 closed or disabled or speaker-only, 3
     * password, 5 member-only, 4 kicked or blocked, 2 full, 8 video chat off, 9 live show off, 12
     * streaming refused. Success returns 0 with the RoomAddUser response and a clone of it; both
     * are null for hidden joins.
     */
    public final ResponseHolder joinRoom( HostedPlayerProxy handler, String ppwd, boolean hiddenUser, boolean custRegister) {
        if( !started) {
            started = true;
            // The start line is logged asynchronously and skipped when SystemInfo.defaultLevel is
            // 3.
            if( SystemInfo.defaultLevel != 3)
                LoggerExecutor.getInstance().execute(new DelayedLogTask(
                        new LogSource(logger), "start room: " + roomKey + " - " + name, 3));
        }
        Message2 responseClone = null;
        Message2 theResponse = null;

        // dt is null when the user's group has no stats entry, and then the per-session handler
        // limit below is skipped.
        CaseInsensitiveKey dt = server.getStatsCollector().getGroup( handler.getContext().getAccount().getUserGroup());

        // Users with pending work skip the server-wide limit; the same flag decides whether a slot
        // is taken with nextSlot here and released with releaseSlot on quit, so the two stay
        // paired.
        if( !handler.getContext().hasPendingAny() && ConnectionLimiter.isUserLimitReached( server))
            return new ResponseHolder( 10);

        // Without multi-login, a second join under the same name is refused; with it, the older
        // handler is evicted further down instead.
        if( !server.isMultiLoginAllowed()) {
            if( containsMember( handler.getContext().getUserName()))
                return new ResponseHolder( 1);
        }

        if( dt != null) {
            // A limit of zero or less disables this check. Example with limit 3 and 3 handlers
            // already open: a custRegister join passes, because 3 > 3 is false, while a plain join
            // gets 11, because 3 >= 3.
            if( dt.getStore().getLimit() > 0) {
                if( custRegister && handler.getChatSession().countHandlers() > dt.getStore().getLimit())
                    return new ResponseHolder( 11);
                if( !custRegister && handler.getChatSession().countHandlers() >= dt.getStore().getLimit())
                    return new ResponseHolder( 11);
            }
        }

        if( this.closed.get() != 0 || !enableRoom.get())
            return new ResponseHolder( 7);

        // While recording is active and the policy has no entries, only speakers get in.
        if( inroomSpeeches.canRecordNow() && inroomSpeeches.getRoomState().getPolicy().entryCount() == 0 && !canSpeak( handler.getContext()))
            return new ResponseHolder( 7);

        // Hidden users and the room creator skip the password; otherwise ppwd must not be null,
        // because equals is called on it.
        if( password.length() > 0 && !handler.getContext().isHidden() && !isCreator( handler.getContext())) {
            if( !ppwd.equals( password))
                return new ResponseHolder( 3);
        }

        if( registeredOnly.get() && handler.getContext().isGuest())
            return new ResponseHolder( 5);

        // sessionKey has a null page index and covers the whole session; subKey also carries the
        // page index. Speakers are checked against the session-wide key, other users against the
        // page key.
        RangeEntry sessionKey = new RangeEntry( handler.getContext().getUserName(), null, handler.getSessionId());
        RangeEntry subKey = new RangeEntry( handler.getContext().getUserName(), handler.getPageIndex(), handler.getSessionId());

        if( !handler.getContext().isHidden()) {
            if( canSpeak( handler.getContext())) {
                if( isKicked( sessionKey))
                    return new ResponseHolder( 4);
            } else {
                if( isKicked( subKey))
                    return new ResponseHolder( 4);
            }
        }

        boolean blocked = false;
        if( !handler.getContext().isHidden()) {
            // Block-list lookups split on admin status rather than on speaker status, unlike the
            // kick check above.
            if( isAdmin( handler.getContext())) {
                if( banList.isBlockedEntry( sessionKey))
                    blocked = true;
            }
            else {
                if( banList.isBlockedEntry( subKey))
                    blocked = true;
            }
        }
        if( blocked)
            return new ResponseHolder( 4);


        CaseInsensitiveKey dt2 = server.getStatsCollector().getGroup( handler.getContext().getAccount().getUserGroup());
        // Capacity is enforced only when the user group may not enter full rooms. It counts confirmedUsers,
        // which includes hidden members, not the visible counter. With the default limit of 200
        // and 200 confirmed members, a visible non-speaker gets 2, while hidden users and speakers
        // still enter.
        if( dt2 != null && !dt2.getStore().canEnterFullRoom()) {
            int currentTotal = confirmedUsers.size();
            if( currentTotal >= limit.get()
                    && !handler.getContext().isHidden() && !canSpeak( handler.getContext()))
                return new ResponseHolder( 2);
        }

        // Chat mode 5 needs video chat enabled; mode 6 needs both the invite manager and live show
        // enabled.
        if( handler.getChatMode() == 5) {
            if( !videoChat.isEnabled())
                return new ResponseHolder( 8);
        }
        if( handler.getChatMode() == 6) {
            if( !server.getInviteManager().isEnabled() || !liveShowSettings.isEnabled())
                return new ResponseHolder( 9);
        }

        if( !inroomSpeeches.isStreamingAllowed( handler.getContext()))
            return new ResponseHolder( 12);

        // The existing handler with this name is evicted with quit type 1, so it receives its own
        // RoomQuitUser message naming this user as the operator.
        if( server.isMultiLoginAllowed()) {
            HostedPlayerProxy oldHandler = this.findMember( handler.getContext().getUserName());
            if( oldHandler != null)
                oldHandler.getRoom().quitUserWithReason( oldHandler, 1, handler.getContext().getUserName(), "");
        }

        // A custRegister join first removes the handler from its current room with type 3.
        if( custRegister && handler.getRoom() != null)
            handler.getRoom().quitUser( handler, 3);

        // Join this room
        handler.setKeepAlive( false);
        handler.setRoom( this);
        if( !handler.getContext().hasPendingAny())
            server.nextSlot();
        handler.getChatSession().addHandler( roomKey, handler);
        handler.getChatSession().setExtra( roomKey);
        // put replaces any existing entry under the same lower-cased name.
        confirmedUsers.put( handler.getContext().getUserName().toLowerCase(), handler);
        // The hidden flag is applied only here, so every isHidden check above used the context's
        // previous flag.
        handler.getContext().updateFlag( hiddenUser);

        HostedPlayerProxy theClient = handler;
        int count = 0;
        // The mute lookup uses the same key choice as the kick check; the mute's type becomes the
        // handler's turn count, which stays 0 for hidden users and users who are not muted.
        if( !theClient.getContext().isHidden()) {
            RangeEntry resKey = new RangeEntry( theClient.getContext().getUserName(), null, theClient.getSessionId());
            RangeEntry thisKey = new RangeEntry( theClient.getContext().getUserName(), theClient.getPageIndex(), theClient.getSessionId());
            BanReason da = null;
            if( theClient.getRoom().canSpeak( theClient.getContext()))
                da = theClient.getRoom().findMute( resKey);
            else
                da = theClient.getRoom().findMute( thisKey);
            if( da != null)
                count = da.getType();
        }
        theClient.setTurnCount( count);

        if( !hiddenUser) {
            Message2 response = new Message2( "RoomAddUser");
            // incrementAndGet makes the reported count include the joiner; with 4 visible users
            // before the join the field reads "5".
            response.putField( "count", String.valueOf( theUserCOunt.incrementAndGet()));
            response.putField( "room", roomKey);
            theResponse = theClient.fillState( response);
            theResponse.putField("passMessage", isPassAllMessage() ? "true" : "false");
            // The clone is passed through fillState a second time, so it carries its own copy of
            // the handler's state fields.
            responseClone = theClient.fillState( theResponse.clone());
        }

        // Room masters are added to the policy's entries here; quitUserWithReason removes them
        // again.
        if( this.inroomSpeeches.getRoomState().getPolicy().isRoomMasterFor( handler.getContext())) {
            this.inroomSpeeches.getRoomState().getPolicy().addEntry( handler);
        }

        onUserEnter( handler);
        return new ResponseHolder( 0, theResponse, responseClone);
    }

    /**
     * The message is cloned and tagged with this room id, so the caller's object is left
     * untouched. minLevel 1 skips chat modes 2 and 3, minLevel 2 reaches only mode 5, the sender's
     * own connection is skipped, and so is any target whose session volume is below
     * consumeCredits.
     */
    public final void broadcastMessage(Message2 theMessage, Connection2 theSender, Message2 latestMessage, int minLevel, float consumeCredits) {
        long curTime = System.currentTimeMillis();
        Message2 clonedMsg = theMessage.clone();
        clonedMsg.putField("msrid", this.roomKey);
        Message2 clLatestMsg = null;
        if( latestMessage != null) {
            clLatestMsg = latestMessage.clone();
            clLatestMsg.putField("msrid", this.roomKey);
        }
        for( Iterator itr = iterateMembers(); itr.hasNext();) {
            try {
                HostedPlayerProxy target = (HostedPlayerProxy)itr.next();
                // Members whose context has gone are purged and the visible counter is
                // decremented, even if that member joined hidden.
                if( target.getContext() == null) {
                    HostedPlayerProxy toRemove = removeMember( target.getProfileKeyValue());
                    if( toRemove != null)
                        theUserCOunt.decrementAndGet();
                    continue;
                }

                if( ( minLevel == 1 && ( target.getChatMode() == 3 || target.getChatMode() == 2))
                        || ( minLevel == 2 && target.getChatMode() != 5)
                        || ( theSender != null && target.getConnection().equals( theSender))
                        || ( consumeCredits > target.getChatSession().getVolume()))
                    continue;
                // Handlers without keep-alive get a queued PendingPush with a fresh server
                // sequence and a shared timestamp; "Typing" and "ACPRMM" messages are dropped for
                // them instead of queued.
                if( !target.isKeepAlive()) {
                    String msgname = clonedMsg.getName();
                    if( msgname.equals("Typing") || msgname.equals("ACPRMM"))
                        continue;
                    PendingPush pi = null;
                    // hidden users, and admins or connected users while silenced, get the latest message if there is one
                    if( ( target.getContext().isHidden()
                            || ( server.isSilenced() && ( isAdmin( target.getContext()) || isUserConnected( target.getContext()))))
                            && clLatestMsg != null)
                        pi = new PendingPush( target, roomKey, server.nextSequence(), clLatestMsg, curTime, target.getConnection(), false, true);
                    else
                        pi = new PendingPush( target, roomKey, server.nextSequence(), clonedMsg, curTime, target.getConnection(), false, true);
                    server.addPendingRequest( pi);
                } else {
                    // The direct-send path picks the latest message for hidden users and, while
                    // the server is silenced, for admins; unlike the queued path it does not check
                    // isUserConnected.
                    if( ( target.getContext().isHidden() || ( server.isSilenced() && isAdmin( target.getContext())))
                            && clLatestMsg != null)
                        target.sendMessage( clLatestMsg);
                    else
                        target.sendMessage( clonedMsg);
                }
            } catch( Exception e) { }
        }
        // The room-tagged clone is archived, not the caller's message.
        backupArchive.add( clonedMsg);
    }

    public final void clearRecent() {
        synchronized( bufferMsgs) {
            bufferMsgs.clear();
        }
    }

    public final boolean isKicked( RangeEntry key) {
        return kicks.contains( key);
    }

    public final boolean isMuted( RangeEntry key) {
        return mutes.contains( key);
    }

    public final boolean containsMember( String name) {
        return confirmedUsers.containsKey( name.toLowerCase());
    }

    public String getAcsUrl() { return acsUrl; }
    public final String getAgreement() { return this.terms; }
    /**
     * Returns a snapshot array taken under the buffer lock, so later changes to the buffer do not
     * affect it.
     */
    public final Message2[] getRecentMessages() {
        synchronized( bufferMsgs) {
            return (Message2[])bufferMsgs.toArray( new Message2[0]);
        }
    }
    public final long getHeartbeat() { return this.hbfreq.get(); }
    public final String getCreatorName() { return ownerName; }
    public String getRoomKey() { return roomKey; }
    public final ChatGroup getServer() { return server; }
    public final String getRoomId() { return this.roomKey; }
    public final long getLastTick() { return lastHB.get(); }
    public final long getStartTime() { return timeStamp.get(); }
    public final String getRateLimitGroup() { return this.restfulUrl; }
    public final int getMaxUsers() { return this.limit.get(); }
    public final Iterator iterateAdmins() { return this.adminNames.iterator(); }
    public final BanReason findMute( RangeEntry record) {
        return mutes.find( record);
    }
    public final String getRoomName() { return name; }

    /**
     * Every nickname is followed by the separator, so two members with "," give "a,b,". Hidden
     * users whose context is ready are left out. Members with a blank user name or nickname, or
     * with no live connection, are quit with type 0 while the loop runs.
     */
    public final String getNickList( String separator) {
        StringBuffer buffer = new StringBuffer();
        for( Iterator itr = iterateMembers(); itr.hasNext();) {
            try {
                HostedPlayerProxy member = (HostedPlayerProxy)itr.next();
                if( member.getContext() == null)
                    continue;
                if( member.getContext().getUserName().trim().length() != 0
                        && member.getContext().getNickname().trim().length() != 0
                        && member.getConnection() != null && member.getConnection().isConnected()) {
                    if( member.getContext().isHidden() && member.getContext().isReady())
                        continue;
                    buffer.append( member.getContext().getNickname()).append( separator);
                    continue;
                }
                // drop members whose connection is gone or whose names are empty
                quitUser( member, 0);
                MessageTypes.sendMessage( member.getConnection(), null);
            } catch( Exception e) { }
        }
        return buffer.toString();
    }

    public final String getOwner() { return admins; }
    public String getOwnerList() { return adminNamesBuffer.toString(); }
    public final String getPassword() { return password; }
    public final Logger getAuditLogger() { return auditLogger; }
    public final Logger getChatLogger() { return chatLogger; }

    /**
     * A non-empty acsUrl is returned unchanged. Otherwise the page is chosen by room type, and
     * each init_ parameter is added only when its group name is not "default", its host is not
     * "*", or its port differs from the value compared here. With room "r1", group "default",
     * every host "*" and matching ports, the query is just "?init_room=r1&init_user=guest".
     */
    public String getChatUrl() {
        StringBuffer url = new StringBuffer();
        if( getAcsUrl().length() > 0) {
            url.append( getAcsUrl());
        } else {
            if( refRoomType.get() == 2)
                url.append("123flashchat-avatar.html");
            else
                url.append("123flashchat.html");
            url.append("?init_room=").append( roomKey);
            url.append("&init_user=guest");
            if( !server.getGroupName().equalsIgnoreCase("default"))
                url.append("&init_group=").append( server.getGroupName());
            if( !ChatServer.getNetworkConfig().getHost().equals("*"))
                url.append("&init_host=").append( ChatServer.getNetworkConfig().getHost());
            if( ChatServer.getNetworkConfig().getPort() != 51127)
                url.append("&init_port=").append( ChatServer.getNetworkConfig().getPort());
            if( !ChatServer.getNetworkConfig().getProxyHost().equals("*"))
                url.append("&init_host_s=").append( ChatServer.getNetworkConfig().getProxyHost());
            if( ChatServer.getNetworkConfig().getProxyPort() != 51128)
                url.append("&init_port_s=").append( ChatServer.getNetworkConfig().getProxyPort());
            if( !ChatServer.getNetworkConfig().getPublicHost().equals("*"))
                url.append("&init_host_h=").append( ChatServer.getNetworkConfig().getPublicHost());
            if( ChatServer.getNetworkConfig().getPublicPort() != 35555)
                url.append("&init_port_h=").append( ChatServer.getNetworkConfig().getPublicPort());
        }
        return url.toString();
    }

    public final java.util.concurrent.ConcurrentLinkedQueue getBackupArchive() { return backupArchive; }
    public final AutoMessageSettings getSessionSettings() { return presetMessages; }
    public final AutoMessageSettings getPresetMessages() { return presetMessages; }
    public final BroadcasterRegistry getMediaConfig() { return seatAttribute; }
    public final RoomSubscribers getOutbox() { return outbox; }
    public final RoomFilter getFilter() { return banList; }
    public final String getDescription() { return description; }
    public final RoomSchedule getAvatars() { return ras; }
    public final PassThroughHandler getGroupManager() { return vhcForwarder; }
    public final String getCipherKey() { return cipher.getKey(); }
    public final int getRateLevel() { return speed; }
    public final SessionState getMediaSettings() { return avdInfo; }
    public final LiveShowSettings getLiveShow() { return liveShowSettings; }
    public final LiveShowSettings getTalkPermissions() { return liveShowSettings; }
    public final GKInterface getEmotes() { return emotesGK; }

    public final Message2 buildRoomState( String tag, int mode) { return buildRoomInfo( tag, mode); }
    /**
     * Mode 4 exposes the real password, the full owner string, the moderators and extra
     * configuration children. Other modes send only a password flag; rooms that are neither paid
     * nor policy-enabled show the three-name owner list and no speakers.
     */
    public final Message2 buildRoomInfo( String tag, int mode) {
        Message2 msg = buildRoomNode( tag);
        String speakers = "";
        String pwd;
        String owner;
        if( mode == 4) {
            pwd = this.password;
            owner = this.admins;
            speakers = moderators;
            msg.addChild( presetMessages.toConfig());
            SessionRegistry3 serializer = ChatServer.getSessionStore();
            msg.addChild( serializer.toSessionInfo( rmls));
        } else if( !inroomSpeeches.getRoomState().isPaidRoom() && !inroomSpeeches.getRoomState().isPolicyEnabled()) {
            owner = getOwnerList();
            pwd = this.password.length() == 0 ? "0" : "1";
        } else {
            owner = this.admins;
            speakers = moderators;
            pwd = this.password.length() == 0 ? "0" : "1";
        }
        msg.putField("owner", owner);
        msg.putField("pwd", pwd);
        msg.putField("speaker", speakers);
        msg.putField("passallmessage", isPassAllMessage() ? "true" : "false");
        msg.putField("en", enableRoom.get() ? "1" : "0");
        msg.putField("sts", String.valueOf( closed.get()));
        msg.putField("st", String.valueOf( refRoomType.get()));
        msg.putField("wm", getRoomNotice());
        msg.putField("seq", String.valueOf( msgNum.get()));
        if( getAcsUrl().length() > 0)
            msg.putField("acsurl", getAcsUrl());
        msg.putField("atpb", sendToAll.get() ? "1" : "0");
        if( signature.length() > 0)
            msg.putField("sk", signature);
        if( ownerName.length() > 0)
            msg.putField("crt", ownerName);
        Message2 wb = new Message2( "wb");
        wb.putField("enable", whiteboard.get() ? "1" : "0");
        msg.addChild( wb);
        // Several child nodes are included when either their server feature is on or mode is 4,
        // which always asks for the full configuration.
        if( server.getScheduler().isEnabled() || mode == 4)
            msg.addChild( ras.toMessage());
        msg.putField("em", emotesGK.isEnabled() ? "1" : "0");
        if( server.getMessageRouter().isEnabled() || mode == 4) {
            StateHolder vc = this.videoChat;
            Message2 vacr = new Message2( "vacr");
            vacr.putField("e", vc.isEnabled() ? "1" : "0");
            vacr.putField("bg", vc.getBackground());
            msg.addChild( vacr);
        }
        // The media node is added only when a source is set or either count is positive.
        if( avdInfo.getSource() != null || avdInfo.getPrimaryCount() > 0 || avdInfo.getSecondaryCount() > 0)
            msg.addChild( XmlUtil.toXml( avdInfo));
        Message2 gm = new Message2( "gm");
        gm.putField("e", vhcForwarder.isEnabled() ? "1" : "0");
        msg.addChild( gm);
        Message2 ls = new Message2( "ls");
        ls.putField("e", liveShowSettings.isEnabled() ? "1" : "0");
        ls.putField("tlkpms", liveShowSettings.getTalkPermissions());
        msg.addChild( ls);
        if( inroomSpeeches.getRoomState().isPaidRoom() || mode == 4) {
            msg.putField("awdcmsun", inroomSpeeches.getRoomState().getCommissionUser());
            msg.putField("cmscrds", String.valueOf( inroomSpeeches.getRoomState().getCommissionCredits()));
        }
        msg.putField("eabavp", inroomSpeeches.getRoomState().isPolicyEnabled() ? "1" : "0");
        if( inroomSpeeches.getRoomState().isPolicyEnabled() || mode == 4)
            msg.addChild( inroomSpeeches.getRoomState().getPolicy().toMessage());
        msg.putField("erofl", inroomSpeeches.getRoomState().isOfflineEnabled() ? "1" : "0");
        return msg;
    }

    public final int getStatus() { return closed.get(); }
    public final int getRtpCode() { return turnCount; }
    public final RoomManager getBroadcast() { return inroomSpeeches; }
    public final long getSequence() { return msgNum.get(); }
    public final ServerSettings getRoomLabel() { return rmls; }
    public final int getRoomType() { return refRoomType.get(); }

    /**
     * Builds the summary node shared by the room-info methods; optional fields such as rtp, agrmt,
     * rlv, rlg and rstlg are left out while their value is zero or empty.
     */
    public final Message2 buildRoomNode( String tag) {
        Message2 msg = new Message2( tag);
        msg.putField("id", roomKey);
        msg.putField("name", name);
        msg.putField("count", String.valueOf( theUserCOunt.get()));
        msg.putField("max", String.valueOf( limit.get()));
        msg.putField("desc", description);
        msg.putField("owner", getOwnerList());
        msg.putField("pwd", password.length() == 0 ? "0" : "1");
        msg.putField("memberonly", registeredOnly.get() ? "true" : "false");
        Message2 audio = new Message2( "audio");
        audio.putField("enable", seatAttribute.getConfig().isEnabled() ? "1" : "0");
        Message2 video = new Message2( "video");
        video.putField("enable", seatAttribute.getConfig().isRunning() ? "1" : "0");
        msg.addChild( audio);
        msg.addChild( video);
        if( turnCount != 0)
            msg.putField("rtp", String.valueOf( turnCount));
        if( terms.length() > 0)
            msg.putField("agrmt", terms);
        if( speed != 0)
            msg.putField("rlv", String.valueOf( speed));
        if( restfulUrl.length() > 0)
            msg.putField("rlg", restfulUrl);
        if( phoneNumber.length() > 0)
            msg.putField("rstlg", phoneNumber);
        msg.putField("eabvg", inroomSpeeches.getGiftSettings().isEnabled() ? "1" : "0");
        msg.putField("eabrmp", inroomSpeeches.getRoomState().isPaidRoom() ? "1" : "0");
        // Point price and credits are sent only for paid rooms.
        if( inroomSpeeches.getRoomState().isPaidRoom()) {
            msg.putField("ptp", String.valueOf( inroomSpeeches.getRoomState().getPointPrice()));
            msg.putField("crds", String.valueOf( inroomSpeeches.getRoomState().getCredits()));
        }
        if( seatAttribute.getConfig().getLabel().length() > 0) {
            Message2 advd = new Message2( "advd");
            advd.putField("md", seatAttribute.getConfig().getLabel());
            msg.addChild( advd);
        }
        return msg;
    }

    public final String getRestrictedGroup() { return phoneNumber; }
    public final String getModerators() { return moderators; }
    public final String getSpeaker() { return moderators; }
    public final Iterator iterateModerators() { return this.moderatorNames.iterator(); }
    /**
     * Lookup is case-insensitive through the lower-cased key; key must not be null.
     */
    public final HostedPlayerProxy findMember( String key) {
        return (HostedPlayerProxy)confirmedUsers.get( key.toLowerCase());
    }
    /**
     * Falls back to a linear scan that matches user name or nickname, ignoring case; when several
     * members match, map iteration order decides which one is returned.
     */
    public final HostedPlayerProxy findMemberByName( String name) {
        HostedPlayerProxy theResult = findMember( name);
        if( theResult == null) {
            Iterator itr = iterateMembers();
            while( itr.hasNext()) {
                HostedPlayerProxy handler = (HostedPlayerProxy)itr.next();
                if( handler.getContext().getUserName().equalsIgnoreCase( name) || handler.getContext().getNickname().equalsIgnoreCase( name)) {
                    theResult = handler;
                    break;
                }
            }
        }
        return theResult;
    }
    public final Iterator iterateMembers() {
        return confirmedUsers.values().iterator();
    }
    public final HostedPlayerProxy[] getMembersArray() {
        return (HostedPlayerProxy[]) confirmedUsers.values().toArray(new HostedPlayerProxy[0]);
    }
    /**
     * A member matches when any one of the four fields equals its argument, ignoring case. Members
     * whose fields throw, for example a null page index, are skipped.
     */
    public final ArrayList findMembers( String sessionId, String pageIndex, String userKey) {
        ArrayList list = new ArrayList();
        for( Iterator itr = iterateMembers(); itr.hasNext();) {
            try {
                HostedPlayerProxy ph = (HostedPlayerProxy)itr.next();
                if( ph.getContext().getUserName().equalsIgnoreCase( userKey)
                        || ph.getContext().getNickname().equalsIgnoreCase( userKey)
                        || ph.getPageIndex().equalsIgnoreCase( pageIndex)
                        || ph.getSessionId().equalsIgnoreCase( sessionId))
                    list.add( ph);
            } catch( Exception e){ }
        }
        return list;
    }
    /**
     * Counts all confirmed members including hidden ones, whereas getUserCount returns the
     * separately maintained visible counter.
     */
    public final int getMemberCount() { return confirmedUsers.size(); }
    public final int getUserCount() { return this.theUserCOunt.get(); }
    public final String getTicker() { return ticker; }
    public final StateHolder getVideoChat() { return videoChat; }
    /**
     * License ranks 5 and 8 replace the room announcement with a fixed notice string.
     */
    public final String getRoomNotice() {
        if( this.server.getServerConfig().getLicense().getRank() == 5 || this.server.getServerConfig().getLicense().getRank() == 8)
            return "This is a free trial edition of 123 Cam Show, buy a full version now: www.vendor-store.example/cam-show-buy";
        return announcement;
    }

    public final Message2 buildRoomStatus() {
        Message2 msg = new Message2( "r");
        msg.addChild( presetMessages.toConfig());
        msg.addChild( emotesGK.toNode());
        msg.addChild( ras.toMessage());
        msg.addChild( XmlUtil.toXml( avdInfo));
        msg.addChild( inroomSpeeches.getRoomState().getPolicy().toMessage());
        return msg;
    }

    /**
     * Any failure, including a null cipher, returns the input unchanged.
     */
    public final String decryptText( String encrypted) {
        String retText = encrypted;
        try {
            retText = TextCodec2.decrypt( encrypted, cipher.getKey());
        } catch( Exception e) { }
        return retText;
    }

    /**
     * Unlike decryptText, failures here are not caught and reach the caller.
     */
    public final String encryptText( String encrypted) {
        return TextCodec2.encode( encrypted, cipher.getKey());
    }

    public final boolean isAutoPublish() { return this.sendToAll.get(); }
    /**
     * Only a non-guest whose user name equals ownerName, ignoring case, counts as creator; a null
     * session yields false through the catch.
     */
    public final boolean isCreator( UserSession connect) {
        try {
            return ownerName.equalsIgnoreCase( connect.getUserName()) && !connect.isGuest();
        } catch( Exception ex) {}
        return false;
    }
    public final boolean isEnabled() { return this.enableRoom.get(); }
    public final boolean isWhiteboardEnabled() { return this.whiteboard.get(); }
    public final boolean isLocked() { return this.lockRoom.get(); }
    public final boolean isMemberOnly() { return this.registeredOnly.get(); }
    public final boolean isAdmin( UserSession connect) {
        try {
            return adminNames.contains( connect.getUserName().toUpperCase())
                    && !connect.isGuest();
        } catch( Exception ex) {}
        return false;
    }
    /**
     * Defaults to true whenever the server's room settings are disabled, whatever attachPassChat
     * holds.
     */
    public final boolean isPassAllMessage() {
        boolean bVal = true;
        if( server.getRoomSettings().isEnabled())
            bVal = this.attachPassChat.get();
        return bVal;
    }
    /**
     * A user can speak as admin, moderator, room master under the policy, or host of the current
     * session; any exception gives false.
     */
    public final boolean canSpeak( UserSession connect) {
        try {
            return isAdmin( connect) || isModerator( connect)
                    || inroomSpeeches.getRoomState().getPolicy().isRoomMasterFor( connect)
                    || inroomSpeeches.isCurrentSessionHost( connect);
        } catch( Exception ex) {}
        return false;
    }
    public final boolean isModerator( UserSession connect) {
        try {
            return moderatorNames.contains( connect.getUserName().toUpperCase()) && !connect.isGuest();
        } catch( Exception ex) {}
        return false;
    }
    /**
     * Checks the guests map, not confirmedUsers, and always excludes guests.
     */
    public final boolean isUserConnected( UserSession connect) {
        try {
            return this.guests.containsKey( connect.getUserName().toLowerCase()) && !connect.isGuest();
        } catch( Exception ex) {}
        return false;
    }

    /**
     * Each quit removes the member from the map being iterated, which the concurrent map's
     * iterator tolerates.
     */
    public final void quitAll( int theType) {
        for( Iterator itrs = iterateMembers(); itrs.hasNext();) {
            HostedPlayerProxy member = (HostedPlayerProxy)itrs.next();
            quitUser( member, theType);
        }
    }

    public final void quitUser( HostedPlayerProxy user, int theType) {
        quitUserWithReason( user, theType, "", "");
    }
    /**
     * Only a member still in confirmedUsers is processed, so a second quit for the same name does
     * nothing. Types 1 and 6 carry the operator and reason fields. A member whose context is ready
     * leaves the counter unchanged and is not announced; any other member decrements it and is
     * broadcast to the rest of the room.
     */
    public final void quitUserWithReason( HostedPlayerProxy user, int theType, String o, String t) {
        String removeName = user.getContext().getUserName();
        HostedPlayerProxy handler = removeMember( removeName);
        if( handler != null) {
            if( inroomSpeeches.getRoomState().getPolicy().isRoomMasterFor( user.getContext())) {
                inroomSpeeches.getRoomState().getPolicy().removeEntry( user.getProfileKeyValue());
            }
            user.setPosition( 1, theType);
            if( !user.getContext().hasPendingAny())
                server.releaseSlot();
            if( guests.containsKey( removeName.toLowerCase()))
                removeUser( removeName);
            Message2 msg = new Message2( "RoomQuitUser");
            msg.putField("userid", user.getContext().getUserName());
            msg.putField("room", this.roomKey);
            msg.putField("type", String.valueOf( theType));
            msg.putField("nick", user.getContext().getNickname());
            if( theType == 1 || theType == 6) {
                msg.putField("t", String.valueOf( theType));
                msg.putField("op", o);
                msg.putField("rs", t);
            }
            if( user.getContext().isReady())
                msg.putField("count", String.valueOf( theUserCOunt.get()));
            else {
                // The floor keeps the counter at zero: 0 decrements to -1 and is then set back to
                // 0.
                if( theUserCOunt.decrementAndGet() < 0)
                    this.setUserCount( 0);
                msg.putField("count", String.valueOf( theUserCOunt.get()));
                broadcastMessage( msg, user.getConnection(), null, 0, 0);
            }
            // The leaving member is already out of confirmedUsers and was excluded as sender, so
            // these quit types are sent to it directly.
            if( theType == 1 || theType == 6 || theType == 5 || theType == 7 || theType == 9)
                user.sendMessage( msg);
            onUserLeave( user);
        }
    }

    public final void removeMute( RangeEntry key) {
        mutes.remove( key);
    }

    /**
     * Drops every entry equal to removeName, ignoring case, and rejoins the rest; with admins
     * "a,b,c" and "B" the result is "a,c". Entries are not trimmed, so " b" does not match "b". A
     * null or empty name returns admins unchanged, and removing the only entry gives "".
     */
    public final String withoutAdmin( String removeName) {
        String listNames = "";
        if( removeName != null && removeName.length() > 0) {
            String[] items = admins.split(",");
            for( String item : items) {
                if( !removeName.equalsIgnoreCase( item)) {
                    listNames += item;
                    listNames += ",";
                }
            }
            if( listNames.length() > 0)
                listNames = listNames.substring( 0, listNames.length() - 1);
        } else {
            listNames = admins;
        }
        return listNames;
    }
    public final UserSession removeUser( String name) {
        return (UserSession)guests.remove( name.toLowerCase());
    }

    public final void expireKicks() {
        kicks.removeExpired( System.currentTimeMillis());
    }
    /**
     * For each expired mute, every member matching its session id, page index or user name has its
     * turn count reset, and an UnMute message is broadcast, but only for members whose turn count
     * was non-zero.
     */
    public final void unmuteExpired() {
        ArrayList<BanReason> list = mutes.removeExpired( System.currentTimeMillis());
        for( BanReason value: list) {
            ArrayList members = findMembers( value.getSessionId(), value.getPageIndex(), value.getUserName());
            for( Iterator itr = members.iterator(); itr.hasNext(); ) {
                try {
                    HostedPlayerProxy member = (HostedPlayerProxy)itr.next();
                    if( member != null && member.getTurnCount() != 0) {
                        member.setTurnCount( 0);
                        Message2 theMessage = new Message2( "UnMute");
                        theMessage.putField("op", member.getContext().getNickname());
                        theMessage.putField("unk", member.getContext().getNickname());
                        theMessage.putField("un", member.getContext().getUserName());
                        theMessage.putField("r", ""+0);
                        broadcastMessage( theMessage, null, null, 0, 0);
                    }
                } catch( Exception e) {}
            }
        }
    }

    private HostedPlayerProxy removeMember( String name) {
        return (HostedPlayerProxy)confirmedUsers.remove( name.toLowerCase());
    }
    /**
     * With pass-all off and bInclude false, the caller's message is stamped with a random uuid and
     * "pass"="waiting", is not buffered, and reaches only hidden or admin members. Otherwise
     * minLevel 0 or 5 buffers it; minLevel has no other effect here.
     */
    public final void broadcastToMembers( Message2 theMessage, Connection2 theSender, boolean bInclude, int minLevel) {
        if( !isPassAllMessage() && !bInclude) {
            theMessage.putField("uuid", UUID.randomUUID().toString());
            theMessage.putField("pass", "waiting");
        } else {
            if( minLevel == 0 || minLevel == 5) {
                int len = server.getRetryCount();
                if( len > 0) {
                    synchronized( bufferMsgs) {
                        int size = bufferMsgs.size();
                        // Oldest-first eviction keeps the buffer at the retry count: with a limit
                        // of 3 and 3 stored, index 0 is removed before the add, so the size stays
                        // 3.
                        if( size >= len)
                            bufferMsgs.remove( 0);
                        bufferMsgs.add( theMessage);
                    }
                }
            }
        }

        for( Iterator itr = iterateMembers(); itr.hasNext();) {
            try {
                HostedPlayerProxy target = (HostedPlayerProxy)itr.next();
                if( target.getContext() == null) {
                    HostedPlayerProxy toRemove = removeMember( target.getProfileKeyValue());
                    if( toRemove != null)
                        theUserCOunt.decrementAndGet();
                    continue;
                }

                // Members without keep-alive are skipped entirely here; nothing is queued for
                // them, unlike in broadcastMessage.
                if( !target.isKeepAlive())
                    continue;

                if( !isPassAllMessage() && !bInclude) {
                    if( target.getContext().isHidden() || isAdmin( target.getContext()))
                        target.sendMessage( theMessage);
                } else {
                    target.sendMessage( theMessage);
                }
            } catch( Exception e) { }
        }
        // The caller's own message object is archived, including any uuid and pass fields added
        // above.
        backupArchive.add( theMessage);
    }

    public final void setAcsUrl(String val) { acsUrl = val; }
    public final void setAgreement(String val) { this.terms = val; }
    public final void setEnabled(boolean val) { this.enableRoom.set(val); }
    public final void setHeartbeat(long val) { this.hbfreq.set(val); }
    public final void setCreatorName(String val) { ownerName = val; }
    public final void setAutoPublish(boolean val) { this.sendToAll.set(val); }
    public final void setRoomId(String val) { this.roomKey = val; }
    public final void setWhiteboardEnabled(boolean val) { this.whiteboard.set(val); }
    public final void setStartTime(long val) { timeStamp.set(val); }
    public final void setLastTick(long val) { lastHB.set(val); }
    public final void setLocked(boolean val) { lockRoom.set(val); }
    public final void setMemberOnly(boolean val) { this.registeredOnly.set(val); }
    public final void setMaxUsers(int val) { this.limit.set(val); }

    public final void setRoomName(String val) { name = val; }

    /**
     * Every trimmed name goes upper-cased into adminNames and is registered as restricted, but
     * only the first three form the display list. "a, b,c,d" gives the list "a,b,c" and the admin
     * names A, B, C, D.
     */
    public final void setOwner(String val) {
        this.admins = val;
        StringBuffer result = new StringBuffer();
        adminNames.clear();
        String[] moders = val.split(",");
        for( int i = 0; i < moders.length; i++) {
            String ms = moders[i].trim();
            if( i < 3)
                result.append( ms).append(",");
            adminNames.add( ms.toUpperCase());
            server.addRestrictedName( ms);
        }
        int len = result.length();
        if( len > 0) {
            String sresult = result.substring( 0, len - 1);
            this.adminNamesBuffer = new StringBuffer( sresult);
        }
    }
    /**
     * The call is ignored while the server's room settings are disabled, so isPassAllMessage keeps
     * returning true.
     */
    public final void setPassAllMessage(boolean val) { if( server.getRoomSettings().isEnabled()) this.attachPassChat.set( val); }

    public final void setPassword(String val) { password = val; }
    public final void setAnnouncement(String val) { this.announcement = val; }
    public final void setLogChat(Logger val) { chatLogger = val; }
    public final void setAuditLog(Logger val) { auditLogger = val; }
    public final void setSessionSettings(AutoMessageSettings val) { presetMessages = val; }
    public final void setDescription(String val) { description = val; }
    public final void setAvatars(RoomSchedule val) { ras = val; }
    public final void setGroupManager( PassThroughHandler val) { vhcForwarder = val; }
    public final void setRateLevel(int val) { speed = val; }
    public final void setRateLimitGroup( String s) { this.restfulUrl = s; }
    public final void setMediaSettings(SessionState val) { avdInfo = val; }
    public final void setLiveShow(LiveShowSettings val) { liveShowSettings = val; }

    public final void setEmotes( GKInterface val) { emotesGK = val; }
    public final void setStatus(int val) { closed.set(val); }
    public final void setRtpCode(int val) { turnCount = val; }
    public final void setSequence( long val) { msgNum.set( val); }
    public final void setRoomLabel(ServerSettings val) { rmls = val; }
    public final void setServerConfig(ServerSettings val) { rmls = val; }
    public final String joinNicks( String separator) { return getNickList( separator); }
    public final void setRoomType(int val) { refRoomType.set(val); }
    public final void setRestrictedGroup(String val) { phoneNumber = val; }
    public final void setUserCount(int val) { this.theUserCOunt.set( val); }

    /**
     * Names are not trimmed here, unlike in setOwner, so " b" in the list is stored as " B" and
     * matches only a user name with that leading space.
     */
    public final void setModerators(String val) {
        this.moderators = val;
        this.moderatorNames.clear();
        String[] moders = val.split(",");
        for( String ms: moders) {
            moderatorNames.add( ms.toUpperCase());
            server.addRestrictedName( ms);
        }
    }

    public final void setTicker(String val) { ticker = val; }
    public final void setBroadcast(RoomManager val) { inroomSpeeches = val; }
    public final void setVideoChat(StateHolder val) { videoChat = val; }

    /**
     * Quits every member with type 5, so each one receives its own quit message, then detaches the
     * loggers, replaces the broadcast manager and clears the media registry and archive. Clearing
     * started makes the next join log the room start again; the room's settings are kept.
     */
    public final void reset() {
        quitAll( 5);
        clearRecent();
        if( chatLogger != null) {
            chatLogger.removeAllAppenders();
            chatLogger = null;
        }
        if( auditLogger != null) {
            auditLogger.removeAllAppenders();
            auditLogger = null;
        }
        this.inroomSpeeches = new RoomManager( this);
        this.seatAttribute.clearAll();
        this.backupArchive.clear();
        this.started = false;
    }
    /**
     * Logs event type 2 for an entry; onUserLeave below logs type 3 with the same fields.
     */
    protected void onUserEnter(ClientSession user) {
        server.logEventWithType(2, user.getContext().getUserName(), user.getContext().getNickname(),
                user.getPageIndex(), "", "", "", "enter the chat room", this);
    }
    protected void onUserLeave(ClientSession user) {
        server.logEventWithType(3, user.getContext().getUserName(), user.getContext().getNickname(),
                user.getPageIndex(), "", "", "", "left the chat room", this);
    }
}
