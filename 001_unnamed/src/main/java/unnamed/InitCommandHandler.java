/*
 * Handles a client's INIT packet: it validates the connection, address, group, bans, connection
 * limits, client version, site key, domain and chat mode, then creates and registers a ChatSession
 * and replies with a single Init message describing the group. The checks share errorMsg; each
 * later check runs only while it is still null, so the first rejection decides the error packet,
 * which is written before returning without a session. The connection must still be in
 * ConnectionLimiter.activeConnections, and removing it there lets a connection pass INIT once. One
 * shared instance serves every connection.
 */
package unnamed;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap;

import unnamed.IpAddressUtils;

/**
 * handle INIT command
 */
public class InitCommandHandler implements MessageHandler2 {
    private final Logger log = Logger.getLogger(InitCommandHandler.class);

    /**
     * Eager singleton; handle keeps all per-request state in locals, so calls for different
     * connections share only the logger.
     */
    private static final InitCommandHandler INSTANCE = new InitCommandHandler();

    public static InitCommandHandler getInstance() {
        return INSTANCE;
    }

    // prevent external construction
    private InitCommandHandler() {
    }

    @Override
    public final void handle(Connection2 conn, Object packet) {
        // The packet is cast unchecked; any other type throws ClassCastException before any check
        // runs.
        Message2 parameters = (Message2) packet;

        // Removing the connection both confirms it was registered and consumes the entry, so a
        // repeated INIT on the same connection finds nothing, is logged and closed without a
        // reply.
        if (ConnectionLimiter.activeConnections.remove(conn) == null) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Error connection INIT command -- " + conn, 0));
            conn.close();
            return;
        }

        Message2 errorMsg = null;

        String ip = "";
        if (conn.isClosed()) {
            try {
                InetAddress addr = conn.getRemoteAddress();
                ip = addr.getHostAddress();
            } catch (Exception e) {
                ip = "";
            }
        }

        // An empty address or one that fails the IPv4 check is logged and the connection closed
        // directly; no error packet is written.
        if (ip.trim().length() == 0 || !IpAddressUtils.isValidIpv4(ip)) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Error ip address -- " + ip, 0));
            conn.close();
            return;
        }

        final long openTime = System.currentTimeMillis();
        ChatGroup cg = null;
        String roomName = "";
        String listRoomId = "";
        String clientVersion = "";
        String passedSessionId = "";
        int sessionIdLength = 0;
        int domainMode = 0;
        boolean loadBalance = false;

        if (parameters.getField("chatmode") != null) {
            // A chatmode value that is not an integer throws NumberFormatException out of handle;
            // without the field the mode stays 0.
            domainMode = Integer.parseInt(parameters.getField("chatmode").getType());
        }

        if (parameters.getField("sid") != null) {
            // The trimmed sid length feeds two tests below: outside mode 4 a non-empty id that is
            // not 36 characters is rejected as banned, and only a 36-character id can be reused.
            passedSessionId = parameters.getField("sid").getType().trim();
            sessionIdLength = passedSessionId.length();
        }

        // find cg
        if (parameters.getField("g") == null) {
            errorMsg = MessageTypes.msgType2;
            
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Reject the connection -- no init group parameter", 0));
        } else {
            // Only license ranks 2, 3 and 8 honour the requested g value; any other rank sends
            // every client to the group named default, which must still exist.
            String groupName = ServerBootstrap.getEditionChecker().getLicense().getRank() == 2 ||
                    ServerBootstrap.getEditionChecker().getLicense().getRank() == 3 ||
                    ServerBootstrap.getEditionChecker().getLicense().getRank() == 8 ? parameters.getField("g").getType() : "default";
            // On any failure here cg stays null; every later block that reads cg runs only while
            // errorMsg is null, so none of them sees it.
            if (!ChatGroup.hasGroup(groupName)) {
                errorMsg = MessageTypes.msgType2;
                
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Reject the connection -- group name isn't exist -- " + groupName, 0));
            } else {
                cg = ChatGroup.findGroup(groupName);
            }
        }

        // check ban list
        // chat mode 4 skips the ban and connection checks
        if (errorMsg == null && domainMode != 4) {
            // A ban match on ip and sid, or a malformed sid, gives msgType3. Example: sid abc has
            // length 3, not 36, so it is rejected even if not listed.
            if ((cg.getSessionManager().isBlocked(
                    new RangeEntry(null, ip, passedSessionId)))
                    || (sessionIdLength > 0 && sessionIdLength != 36)) {
                errorMsg = MessageTypes.msgType3;
                
                cg.sendSystemMessage("Reject the connection -- this ip or session is baned -- " + ip + " -- " + passedSessionId);
            } else if (ConnectionLimiter.isUserLimitReached(cg)) {
                // Ranks 5 and 8 receive the msgType4Tp1 variant of the license-limit error; the
                // alert check runs with this request's openTime.
                if (cg.getServerConfig().getLicense().getRank() == 5
                        || cg.getServerConfig().getLicense().getRank() == 8)
                    errorMsg = MessageTypes.msgType4Tp1;
                else
                    errorMsg = MessageTypes.msgType4;
                cg.sendSystemMessage("Reject the connection -- reach the max license limit for this group -- " + cg.getServerConfig().getLicense().getSessionId());

                ServerBootstrap.getProtocolHandler().checkAlert(cg, openTime);
            } else if (parameters.findChild("d") != null) {
                // A d child in the request ends the checks and is itself written back as the
                // reply.
                errorMsg = parameters.findChild("d");
            } else if (cg.getTimeoutMillis() > 0 && cg.getFilterChain().getActiveCount() >= cg.getTimeoutMillis()) {
                errorMsg = MessageTypes.msgType4;
                cg.sendSystemMessage("Reject the connection -- reach the max connections for this group -- " + cg.getTimeoutMillis());
            }
        }

        // check connection limit
        if (errorMsg == null && domainMode != 4) {
            // A positive per-group duplicate limit replaces the global per-IP limit, so for such
            // groups ServerBootstrap.maxConnectionsPerIp is not consulted.
            if (cg.getMaxDuplicates() > 0) {
                if (cg.isDuplicateMessage(ip)) {
                    errorMsg = MessageTypes.msgType4;
                    cg.sendSystemMessage("Reject the connection -- reach the max connections from one IP for this group -- " + cg.getMaxDuplicates() + " -- " + ip);
                }
            } else if (ConnectionLimiter.isIpLimitReached(ip)) {
                errorMsg = MessageTypes.msgType4;
                cg.sendSystemMessage("Reject the connection -- reach the max connections from one IP -- " + ServerBootstrap.maxConnectionsPerIp + " -- " + ip);
            }
        }

        if (errorMsg == null) {
            if (parameters.getField("v") == null) {
                errorMsg = MessageTypes.msgType6;
            } else {
                clientVersion = parameters.getField("v").getType();
                // An unlisted version is still accepted when the group requires login and the
                // version is in reservedList; otherwise it fails with msgType6, logged unless
                // defaultLevel is 3.
                if (!ServerBootstrap.supportedVersions.contains(clientVersion)) {
                    if (!cg.isRequireLogin() || !ServerBootstrap.reservedList.contains(clientVersion)) {
                        errorMsg = MessageTypes.msgType6;
                        if (SystemInfo.defaultLevel != 3) {
                            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "error client version -- " + clientVersion, 0));
                        }
                    }
                }
            }
        }

        // The site key is compared with the group description only if k is sent; omitting k skips
        // the check.
        if (errorMsg == null && parameters.getField("k") != null) {
            String k = parameters.getField("k").getType();
            if (!k.equals(cg.getDescription())) {
                errorMsg = MessageTypes.msgType7;
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "error sitekey -- " + k, 3));
            }
        }

        // domain check
        if (errorMsg == null) {
            // Groups without public access need a d field that checkDomain accepts; a missing
            // field counts as a version error (msgType6), a refused domain gives msgType10.
            if (!cg.isPublicAccess()) {
                if (parameters.getField("d") == null) {
                    errorMsg = MessageTypes.msgType6;
                    if (SystemInfo.defaultLevel != 3) {
                        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "no domain attribute, error client version!", 0));
                    }
                } else {
                    String domain = parameters.getField("d").getType();
                    if (!cg.getCredentials().checkDomain(cg, domain)) {
                        errorMsg = MessageTypes.msgType10;
                    }
                }
            }
        }

        if (errorMsg == null) {
            // Mode 5 requires the message router and mode 6 the invite manager; license flags
            // choose which of two errors is sent.
            if (domainMode == 5 && !cg.getMessageRouter().isEnabled()) {
                if (cg.getServerConfig().getLicense().isFollowing())
                    errorMsg = MessageTypes.msgType14;
                else
                    errorMsg = MessageTypes.msgType12;
            } else if (domainMode == 6 && !cg.getInviteManager().isEnabled()) {
                if (cg.getServerConfig().getLicense().isAuthenticated())
                    errorMsg = MessageTypes.msgType19;
                else
                    errorMsg = MessageTypes.msgType18;
            }
        }

        // always allow zip
        if (parameters.getField("zip") != null) {
            // Only the exact value 1 sets the attribute, and it is set before any error reply is
            // written.
            if (parameters.getField("zip").getType().equals("1"))
                conn.setAttribute("z", "1");
        }

        if (errorMsg != null) {
            // The error packet is the whole answer; no session is created or registered.
            conn.write(errorMsg,
                    true);
            return;
        }

        if (parameters.getField("listroom") != null) {
            listRoomId = parameters.getField("listroom").getType();
        }

        String roomKey = "";
        if (parameters.getField("initroom") != null) {
            // The trimmed initroom name is the default room key; under license rank 6 a matching
            // room found in the session store supplies its own key instead.
            roomName = parameters.getField("initroom").getType().trim();
            roomKey = roomName;
            ChatGroup chatGroup = cg;
            if (chatGroup.getServerConfig().getLicense().getRank() == 6) {
                ChatRoom removeRoom = ServerBootstrap.getSessionStore().findItem(chatGroup.getGroupName(), roomName);
                if (removeRoom != null) {
                    roomKey = removeRoom.getRoomKey();
                }
            }
        }

        if (parameters.getField("domain") != null) {
            String authenticatedLogin = parameters.getField("domain").getType();
            conn.setDomain(authenticatedLogin);
        }

        if (parameters.getField("lb") != null) {
            // Only 1, in any letter case, turns on load balancing; it later skips the whole
            // group-settings block of the reply.
            loadBalance = parameters.getField("lb").getType().equalsIgnoreCase("1");
        }

        String memberSessionId = passedSessionId;
        // The client's sid is reused only if it is 36 characters and has at least five
        // dash-separated parts, as a standard UUID does; otherwise a fresh random UUID replaces
        // it. Either way memberSessionId has the five parts indexed when ak is built.
        if (sessionIdLength != 36 || passedSessionId.split("-").length < 5) {
            memberSessionId = UUID.randomUUID().toString();
        }

        String sessionId = null;
        // Unauthorized HTTP connections are keyed by the member session id; authorized HTTP and
        // all other connections use the connection's own session id. The chosen key is used for
        // the connection, both registries and the usid field.
        if (conn instanceof HttpConnection) {
            HttpConnection httpConnection = (HttpConnection) conn;
            if (!httpConnection.isAuthorized()) {
                sessionId = memberSessionId;
            } else {
                sessionId = String.valueOf(conn.getSessionId());
            }
        } else {
            sessionId = String.valueOf(conn.getSessionId());
        }

        conn.setSessionKey(sessionId);
        // Absolute milliseconds between this request and group creation, sent as ut; abs keeps it
        // non-negative if the clock is behind createdAt.
        final long idleTime = Math.abs(openTime - cg.getCreatedAt());

        ChatSession session = new ChatSession(sessionId, memberSessionId, cg);
        session.setStatus(ServerBootstrap.databaseProvider.lookupCountry(ip));
        session.setStatusMessage(ip);
        session.setMessageSender(conn);
        session.setNote(clientVersion);

        try {
            // Volume is the version text before its last dot parsed as a float: 3.2.1 gives 3.2. A
            // version without a dot makes substring throw, and a non-numeric prefix fails parsing;
            // both fall back to 0.
            session.setVolume(Float.parseFloat(clientVersion.substring(0, clientVersion.lastIndexOf('.'))));
        } catch (Exception e) {
            session.setVolume(0);
        }

        session.setLevel(domainMode);
        session.setTopic(memberSessionId);
        session.setTitle(roomKey);
        session.setLoadBalanced(loadBalance);

        // The session is added to the global task pool and the group's filter chain under the same
        // key, so the per-group cap checked above counts it from now on; registration with the
        // response handler follows.
        ServerBootstrap.getTaskPool().add(sessionId, session);
        cg.getFilterChain().add(sessionId, session);

        cg.responseHandler.register(session, 0);

        // openTime goes out twice, as ct and st; dwcp tells the client whether login is required.
        Message2 master = new Message2("Init");
        master.putField("usid", sessionId);
        master.putField("sid", memberSessionId);
        master.putField("ct", String.valueOf(openTime));
        master.putField("dwcp", cg.isRequireLogin() ? "1" : "0");
        master.putField("ut", String.valueOf(idleTime));
        master.putField("uuid", ServerBootstrap.getServerConfig().getAppId());
        master.putField("st", String.valueOf(openTime));

        if (cg.getCommandRouter().isEnabled()) {
            // The codec is initialised first and its name then sent as iem, and logged unless
            // defaultLevel is 3.
            session.initCodec();
            String control = session.getCodecName();
            master.putField("iem", control);

            if (SystemInfo.defaultLevel != 3) {
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "user pubkey: " + control, 3));
            }
        }

        if (!cg.isRequireLogin()) {
            TextCodec codec = cg.getHttpClient().getCodec();
            final long ct = System.currentTimeMillis();
            // ak encodes the member id's five parts reordered with the current time inserted:
            // parts 1, 4 and 0, then the millisecond clock, then parts 3 and 2.
            String[] ds2 = memberSessionId.split("-");
            StringBuffer buf = new StringBuffer();
            buf.append(ds2[1]);
            buf.append(ds2[4]);
            buf.append(ds2[0]);
            buf.append(ct);
            buf.append(ds2[3]);
            buf.append(ds2[2]);
            String ak = codec.encode(buf.toString());

            master.putField("ak", ak);

            long total = 0;
            codec = cg.getHttpClient().getCodec();
            // Create a random number generator
            java.util.Random rnd = new java.util.Random(System.currentTimeMillis());
            // The remainder lies in -999999..999999 and abs maps it into 0..999999; for example a
            // remainder of -234567 gives 234567. The plain value is kept on the session and only
            // its encoded form is sent as msqsid.
            total = Math.abs(rnd.nextLong() % 1000000);
            String sqs = String.valueOf(total);
            sqs = codec.encode(sqs);

            master.putField("msqsid", sqs);
            session.setTotalCount(total);
        }

        // Load-balanced clients skip this whole block and receive only the header fields, iem, ak
        // and msqsid when they apply, and the session-store info.
        if (!loadBalance) {
            master.putField("mul", String.valueOf(cg.getMaxTopicLength()));
            master.putField("mpl", String.valueOf(cg.getMaxNameLength()));
            master.putField("mel", String.valueOf(cg.getMaxMessageLength()));
            master.putField("ti", String.valueOf(cg.getListLimit()));
            master.putField("uit", String.valueOf(ServerBootstrap.userIdleTimeout));
            // iod is 1 for every group mode other than 0 and 8.
            master.putField("iod", cg.getMode() != 0 && cg.getMode() != 8 ? "1" : "0");
            master.putField("eur", cg.isChatEnabled() ? "1" : "0");
            master.putField("mcm", cg.getRoomSettings().isEnabled() ? "1" : "0");
            master.putField("iam", cg.getNotifier().isEnabled() ? "1" : "0");

            appendCapabilities(master, cg);

            Message2 filters = new Message2("Filter");
            filters.putField("replace", cg.getNameFilters().getPattern());
            filters.putField("eabfltun", cg.getNameFilters().isEnabled() ? "1" : "0");
            // Each allowed word becomes a word child; the raw iterator is cast to
            // LengthOrderedString, and empty values are skipped.
            final Iterator wordIterator = cg.getNameFilters().allowedIterator();
            while (wordIterator.hasNext()) {
                final LengthOrderedString wordFilter = (LengthOrderedString) wordIterator.next();
                final String value = wordFilter.getValue();
                if (value.length() > 0) {
                    Message2 word = new Message2("word");
                    word.putField("value", value);
                    filters.addChild(word);
                }
            }
            master.addChild(filters);

            boolean suppressRooms = false;
            // Outside mode 4 the group's visible-room setting gives the default, hideroom
            // overrides it, and a hidden list with an initial room is shown anyway with listRoomId
            // set to that room key. Example: hideroom=1 with initroom lobby shows the list with
            // listRoomId lobby, or its stored key under rank 6.
            if (session.getChatMode() != 4) {
                suppressRooms = !cg.getUserHandler().isVisibleRoomList();
                if (parameters.getField("hideroom") != null) {
                    suppressRooms = parameters.getField("hideroom").getType().equals("1");
                }
                if (suppressRooms && roomKey.length() > 0) {
                    listRoomId = roomKey;
                    suppressRooms = false;
                }
            }

            master.putField("ecn", cg.getStats().isEnabled() ? "1" : "0");
            master.putField("mml", String.valueOf(cg.getUserHandler().getMaxLength()));
            master.putField("mpr", String.valueOf(cg.getUserHandler().getPriority()));
            String chatCapture = cg.getHistory().isKeepAspect() ? "1" : "0";
            String chatResponse = cg.getHistory().isStrictMode() ? "1" : "0";
            master.putField("eull", chatCapture);
            master.putField("eulp", chatResponse);
            // The extra history fields uu through ali are sent only when the license's isIgnored
            // is true; eull and eulp are always sent.
            if (cg.getServerConfig().getLicense().isIgnored()) {
                master.putField("uu", cg.getHistory().getPrefix());
                master.putField("du", cg.getHistory().getSuffix());
                master.putField("mus", String.valueOf(cg.getHistory().getMaxSize()));
                master.putField("ih", String.valueOf(cg.getHistory().getMaxHeight()));
                master.putField("iw", String.valueOf(cg.getHistory().getMaxWidth()));
                master.putField("agu", cg.getHistory().isAnimated() ? "1" : "0");
                master.putField("ali", cg.getHistory().isWatermark() ? "1" : "0");
            }

            master.putField("ew", cg.getBroadcaster().isEnabled() ? "1" : "0");
            // Broadcaster details are added only when the license's isWatching is true; ew itself
            // is always sent.
            if (cg.getServerConfig().getLicense().isWatching()) {
                master.putField("wuri", cg.getPrefix());
                master.putField("wudp", cg.getBroadcaster().getDrawPermission());
                master.putField("wump", cg.getBroadcaster().getModifyPermission());
                master.putField("wh", String.valueOf(cg.getBroadcaster().getHeight()));
                master.putField("ww", String.valueOf(cg.getBroadcaster().getWidth()));
            }
            master.putField("ebl", cg.getDispatcher().isEnabled() ? "1" : "0");
            master.putField("tz", String.valueOf(cg.getOwner().getSettings()));

            String m = cg.getLogoHref();
            String r = cg.getLogoSrc();

            master.putField("llurl", m);
            master.putField("lsrc", r);
            master.putField("pmrt", String.valueOf(cg.getMaxAdmins()));
            master.putField("fms", String.valueOf(cg.getPrefix()));

            if (!suppressRooms || session.getChatMode() == 4) {
                master.addChild(cg.buildRoomListPacket(session.getChatMode(), listRoomId, roomKey, conn));
            }

            // Modes 4 and 5 also receive the message router's avatar XML.
            if (session.getChatMode() == 4 || session.getChatMode() == 5) {
                master.addChild(cg.getMessageRouter().toVisualAvatarXml());
            }

            master.putField("ehw", cg.getRoomStore().isEnabled() ? "1" : "0");

            // license management
            master.putField("lv", String.valueOf(cg.getServerConfig().getLicense().getRank()));
            // License rank and message go to every client that is not load balanced.
            master.putField("ld", cg.getServerConfig().getLicense().getMessage());

            // Three config children follow: ft from the file transfer config, mt from the idle
            // timeout config and mrs from the moderator room settings.
            FileTransferConfig config = cg.getConfig();
            Message2 stag = new Message2("ft");
            stag.putField("e", config.isEnabled() ? "1" : "0");
            stag.putField("uu", config.getUploadUrl());
            stag.putField("du", config.getDownloadUrl());
            stag.putField("mfs", String.valueOf(config.getMaxFileSize()));
            stag.putField("p", config.getPermission());
            stag.putField("ae", config.getAcceptedExtensions());
            master.addChild(stag);

            IdleTimeoutConfig security = cg.getSecurity();
            Message2 am = new Message2("mt");
            am.putField("e", security.isEnabled() ? "1" : "0");
            am.putField("amt", security.isAutoMute() ? "1" : "0");
            am.putField("to", String.valueOf(security.getTimeout()));
            master.addChild(am);

            ModeratorRoomSettings database = cg.getDatabase();
            Message2 mr = new Message2("mrs");
            mr.putField("eab", database.isEnabled() ? "1" : "0");
            master.addChild(mr);

            master.putField("smus", String.valueOf(ServerBootstrap.getServerConfig().getBufferSize()));
            master.putField("egm", cg.getPolicyManager().isEnabled() ? "1" : "0");
            master.putField("els", cg.getInviteManager().isEnabled() ? "1" : "0");
            master.putField("egl", cg.isGuestAllowed() ? "1" : "0");

            ServerOptions handler = cg.getEventHandler();
            Message2 afl = new Message2("afl");
            afl.putField("e", handler.getEnabled() ? "1" : "0");
            afl.putField("id", handler.getTitle());
            afl.putField("adw", handler.getMessage());
            master.addChild(afl);

            master.putField("rqstvc", "1");

            Message2 list = new Message2("sccnct");
            // Social connect parameters are filled by RequestSocialConnectHandler with its flag
            // set to false.
            RequestSocialConnectHandler.fillSocialParams(list, cg, false);
            master.addChild(list);

            Message2 cmi = new Message2("cstmrlg");
            cmi.putField("eab", cg.getAuthenticator().isEnabled() ? "1" : "0");
            cmi.putField("uu", cg.getAuthenticator().getName());
            cmi.putField("du", cg.getAuthenticator().getDescription());
            cmi.putField("mfs", String.valueOf(cg.getAuthenticator().getMaxSize()));
            master.addChild(cmi);
        }

        // The session-store info is added for every client, and the Init goes out through the
        // session rather than straight onto the connection.
        Message2 chat = ServerBootstrap.getSessionStore().toSessionInfo(ServerBootstrap.getServerConfig());
        master.addChild(chat);

        session.sendMessage(master);
    }

    /**
     * Adds media room settings only when the license reports isSpeaking or isPinned; otherwise
     * master is left unchanged. Top-level fields come from the current group's settings, with anr
     * and mnr fixed at 0 and avm at 1.
     */
    private static void appendCapabilities(Message2 master, ChatGroup cg) {
        if (cg.getServerConfig().getLicense().isSpeaking() || cg.getServerConfig().getLicense().isPinned()) {
            GroupRoomSettings defaultInfo = cg.getMessageStore().getState().getCurrentGroup();
            master.putField("ea", cg.getMessageStore().isEnabled() ? "1" : "0");
            master.putField("ev", cg.getMessageStore().isVideoEnabled() ? "1" : "0");
            master.putField("nr", defaultInfo.isLocked() ? "1" : "0");
            master.putField("anr", "0");
            master.putField("csoa", defaultInfo.isChatEnabled() ? "1" : "0");
            master.putField("mnr", "0");
            master.putField("csom", defaultInfo.isGiftsEnabled() ? "1" : "0");
            master.putField("avm", "1");
            master.putField("uri", cg.getPrefix());
            master.putField("mw", String.valueOf(defaultInfo.getLimit()));
            master.putField("ag", defaultInfo.isVisible() ? "1" : "0");
            master.putField("bcad", defaultInfo.isMicEnabled() ? "1" : "0");
            master.putField("slthdfr", defaultInfo.isRecordable() ? "1" : "0");
            master.putField("sltad", defaultInfo.isPublicRoom() ? "1" : "0");
            master.putField("sltvd", defaultInfo.isWelcomeEnabled() ? "1" : "0");

            master.putField("cptwd", String.valueOf(defaultInfo.getCaptureWidth()));
            master.putField("cptht", String.valueOf(defaultInfo.getCaptureHeight()));
            master.putField("ogbw", String.valueOf(defaultInfo.getPadding()));
            master.putField("qlt", String.valueOf(defaultInfo.getQuality()));
            master.putField("fps", String.valueOf(defaultInfo.getFps()));
            master.putField("cstmsz", defaultInfo.isCustomSize() ? "1" : "0");
            master.putField("cstmqlt", defaultInfo.isCustomQuality() ? "1" : "0");
            master.putField("atpb", defaultInfo.isSilent() ? "1" : "0");
            master.putField("atop", defaultInfo.isVideoConference() ? "1" : "0");
            master.putField("pblcavlmt", String.valueOf(defaultInfo.getRank()));

            Message2 types = new Message2("advdmds");
            types.putField("dftmd", cg.getMessageStore().getState().getMode());
            for (GroupRoomSettings info : cg.getMessageStore().getState().getGroups()) {
                // Rooms named video-conference in any case need isPinned; all others need
                // isSpeaking. Example: isSpeaking true and isPinned false lists every type except
                // video-conference, and the reverse lists only video-conference.
                if ((cg.getServerConfig().getLicense().isSpeaking() || info.getName().equalsIgnoreCase("video-conference")) &&
                        (cg.getServerConfig().getLicense().isPinned() || !info.getName().equalsIgnoreCase("video-conference"))) {
                    Message2 type = new Message2(info.getName());
                    type.putField("csoa", info.isChatEnabled() ? "1" : "0");
                    type.putField("csom", info.isGiftsEnabled() ? "1" : "0");
                    type.putField("mw", String.valueOf(info.getLimit()));
                    type.putField("ag", info.isVisible() ? "1" : "0");
                    type.putField("slthdfr", info.isRecordable() ? "1" : "0");
                    type.putField("sltad", info.isPublicRoom() ? "1" : "0");
                    type.putField("sltvd", info.isWelcomeEnabled() ? "1" : "0");

                    type.putField("cptwd", String.valueOf(info.getCaptureWidth()));
                    type.putField("cptht", String.valueOf(info.getCaptureHeight()));
                    type.putField("ogbw", String.valueOf(info.getPadding()));
                    type.putField("qlt", String.valueOf(info.getQuality()));
                    type.putField("fps", String.valueOf(info.getFps()));
                    type.putField("cstmsz", info.isCustomSize() ? "1" : "0");
                    type.putField("cstmqlt", info.isCustomQuality() ? "1" : "0");
                    type.putField("atpb", info.isSilent() ? "1" : "0");
                    type.putField("pblcavlmt", String.valueOf(info.getRank()));

                    type.putField("nr", info.isLocked() ? "1" : "0");

                    types.addChild(type);
                }
            }
            master.addChild(types);

            Message2 codecNode = new Message2("vdefcs");
            codecNode.putField("eab", cg.getMessageStore().getSettings().isEnabled() ? "1" : "0");
            // Each effect becomes an i child, its timestamp sent as cgid.
            for (NamedTimestamp info : cg.getMessageStore().getSettings().getEffects()) {
                Message2 item = new Message2("i");
                item.putField("cgid", String.valueOf(info.getTimestamp()));
                item.putField("n", info.getFirstValue());
                item.putField("tb", info.getName());
                item.putField("s", info.getSource());
                codecNode.addChild(item);
            }
            master.addChild(codecNode);
        }
    }
}
