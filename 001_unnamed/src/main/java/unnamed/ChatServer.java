/*
 * Boots the chat server: the constructor fills a shared table of admin command handlers, and
 * start2() runs the whole startup in a fixed order. start2 first runs the ServerContext boot
 * calls, then builds one CommandDispatcher and registers the built-in commands, HTTP page names,
 * API names and upload/download handlers in it before copying in the shared table. Next it starts
 * an embedded database server when enabled, creates and tests the connection pool and prepares the
 * DAO, which must happen in that order. It then opens the TCP listener, a second TCP listener when
 * SSL is enabled, and the HTTP listener, each wired to that same dispatcher. Last it loads
 * settings, launches the media subprocess, initialises buddy groups and groups, and starts the
 * background threads.
 */
package unnamed;

import java.security.Security;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.alsara.jchat.ServerContext;

public class ChatServer {

    /**
     * Shared log4j logger; it is wrapped in a LogSource and posted as a DelayedLogTask through the
     * EventBus rather than written to directly.
     */
    static final Logger log = Logger.getLogger(ChatServer.class);

    /**
     * Static raw map from command string to handler object, filled by the constructor and read by
     * registerHandlers(). Being static, it is shared by every ChatServer instance; a second
     * construction puts the same keys again, and HashMap.put replaces the earlier value for each
     * key.
     */
    public static final HashMap handlers = new HashMap();

    /**
     * Null until start2() creates it; every transport handler built in start2 is given this one
     * instance.
     */
    private CommandDispatcher dispatcher;

    /**
     * Main TCP listener on the configured host and port; a failure to start it ends the process
     * through DelayedExit.
     */
    private XmlSocketServer primaryServer;

    /**
     * Extra TCP listener on the proxy host and port, created only when SSL is enabled; it stays
     * null otherwise.
     */
    private XmlSocketServer secondaryServer;

    /**
     * HTTP listener, created only when the server settings report isRunning().
     */
    private HttpTransport httpServer;

    /**
     * Each entry maps an admin command string to its handler; some values come from getInstance()
     * and the rest are fresh objects. Nothing is registered with a dispatcher here, because the
     * dispatcher does not exist until start2() runs; registerHandlers() copies these entries
     * later.
     */
    public ChatServer() {
        handlers.put("Param", new SystemParamHandler());
        handlers.put("Announcement", new AnnouncementHandler());
        handlers.put("AddRoom", AddRoomHandler.getInstance());
        handlers.put("DelRoom", DeleteRoomHandler.getInstance());
        handlers.put("EditRoom", RoomEditHandler.getInstance());
        handlers.put("RemoveAdmin", RemoveAdminHandler.getInstance());
        handlers.put("AddAdmin", new AddAdminHandler());
        handlers.put("EditMC", new EditModeratedChatHandler());
        handlers.put("EditCN", new EditChangeNicknameHandler());
        handlers.put("EditIA", new EditIaHandler());
        handlers.put("EditEM", new EditEncryptMessageHandler());
        handlers.put("EditEC", new EditEventChatHandler());
        handlers.put("EditIT", new EditImageTransferHandler());
        handlers.put("EditAV", new EditAudioVideoHandler());
        handlers.put("EditWB", new WhiteBoardHandler());
        handlers.put("EditBL", new EditFriendListHandler());
        handlers.put("EditFMS", new EditFmsHandler());
        handlers.put("EditVAC", new EditVisualAvatarChatHandler());
        handlers.put("EditHW", new EditHwHandler());
        handlers.put("SetFilterWords", SetFilterWordsHandler.getInstance());
        handlers.put("EditLogoSetting", new LogoSettingHandler());
        handlers.put("EIDBC", new EditIntegratedDbConfigHandler());
        handlers.put("EditLang", new EditLanguageHandler());
        handlers.put("ChangeLang", new LanguageChangeHandler());
        handlers.put("ECX", new EditClientXmlHandler());
        handlers.put("TAU", new AuthUrlHandler());
        handlers.put("ESX", new EditSkinXmlHandler());
        handlers.put("ChangeAdminPwd", ChangeAdminPasswordHandler.getInstance());
        handlers.put("RSG", RestartGroupHandler.getInstance());
        handlers.put("ESCX", new EditChatSkinXmlHandler());
        handlers.put("UB", UnbanHandler.getInstance());
        handlers.put("B", BanHandler.getInstance());
        handlers.put("EditFT", new EditFileTransferHandler());
        handlers.put("SAFL", new SetAffiliateHandler()); // set affiliate
        handlers.put("RGLL", GroupLogHandler.getInstance()); // request group log list
        handlers.put("DU", DeleteUserHandler.getInstance()); // delete user
        handlers.put("EU", EditUserHandler.getInstance()); // edit user, used for profile system
        handlers.put("RGST", RegisterHandler.getInstance()); // register
        handlers.put("RUI", RunSettingsHandler.getInstance()); // request used ip
        handlers.put("EIMI", new EditInstantMessageModuleHandler()); // edit instant message module
        handlers.put("IFD", ImportDataHandler.getInstance()); // import data
        handlers.put("UpdateRobotMessage", new UpdateRobotMessageHandler());
        handlers.put("Traffic", new ChatTrafficHandler());
        handlers.put("ELHIF", new EditLiveHelpHandler()); // edit live help information
        handlers.put("EGM", new EditGameHandler());
        handlers.put("ELS", new LiveShowModuleHandler());
        handlers.put("EAD", EditAdSettingHandler.getInstance()); // edit ad setting
        handlers.put("EWMIF", new WebMessengerEditHandler());
        handlers.put("RQUGPLST", new GroupListHandler()); // request user group list
        handlers.put("EUGPLST", new UserGroupListHandler()); // edit user group list
        handlers.put("ENPN", new EditNewPostNotifierHandler()); // edit new post notifier module
        handlers.put("ECSTMAVT", new EditCustomAvatarHandler()); // edit custom avatar module

        // Gift Module
        handlers.put("AGFTCG", AddGiftCategoryHandler.getInstance()); // add gift category
        handlers.put("DGFTCG", DelGiftCategoryHandler.getInstance()); // del gift category
        handlers.put("AGFT", AddGiftHandler.getInstance()); // add gift
        handlers.put("EDTGFT", EditGiftHandler.getInstance()); // edit gift
        handlers.put("DGFT", DelGiftHandler.getInstance()); // del gift
        handlers.put("EDTPPM", EditPayPerMinutesHandler.getInstance()); // edit pps
        handlers.put("EDTVGFT", EditVirtualGiftsHandler.getInstance());
        handlers.put("SCHVCD", CurrencyRecordSearch.getInstance());
        handlers.put("EDTVC", VirtualCurrencyEditHandler.getInstance());

        handlers.put("EDTSCCNCT", EditSocialConnectHandler.getInstance());
        handlers.put("EDTUPGDMBSHP", UpgradeMembershipHandler.getInstance()); //edit user membership module
        handlers.put("ECSTMRLG", EditAdminRegistrationSwitchHandler.getInstance()); // 企业版系统管理员修改管理员注册开关响应
        handlers.put("UE", NicknameHandler.getInstance()); // 个人中心中, 修改自身的性别和签名
    }

    /**
     * Returns null when called before start2(), since the dispatcher is only assigned there.
     */
    public CommandDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Must run once on a constructed instance, because registerHandlers() depends on the map the
     * constructor fills. The steps are ordered: boot calls, dispatcher registrations, database
     * server, pool, DAO, listeners, settings and threads. Failing to start the primary listener or
     * the database pool or server leads to DelayedExit.exitAfterDelay(), while failures of
     * optional services are only printed.
     */
    @SuppressWarnings("unchecked")
    public void start2() {
        // Set before any socket is created in this method, so the listeners and database
        // connections opened below see the IPv4 preference.
        System.setProperty("java.net.preferIPv4Stack", "true");
        // Appends BouncyCastle to the JCA provider list; if a provider with the same name is
        // already installed, addProvider returns -1 and the list stays unchanged.
        Security.addProvider(new BouncyCastleProvider());
        // These boot calls run before the dispatcher exists; configureLogging() is called twice,
        // the second time with the log path of the loaded configuration.
        ServerContext.configureLogging();
        ServerContext.loadServerUuid();
        ServerContext.printEditionStatus();
        ServerContext.selectProtocolHandler();
        ServerContext.initSessionStore();
        ServerContext.registerBootHandler();
        ServerContext.loadServerConfiguration();
        ServerContext.configureLogging();
        // Runs after loadServerConfiguration() and after logging is set up a second time, so it
        // comes after every other boot call.
        ServerContext.configureIpFilter();
        // Created only once the boot calls have finished; every register call below adds to this
        // object.
        this.dispatcher = new CommandDispatcher();

        // Each register call binds a command string to a handler object. The TCP, WebSocket,
        // comet, page, API and routing handlers created later all receive this same dispatcher, so
        // they all draw on this one table.
        this.dispatcher.register("Login", LoginHandler2.getInstance());
        this.dispatcher.register("Enter", new EnterRoomHandler2());
        this.dispatcher.register("QuitRoom", new RoomLogoutHandler());
        this.dispatcher.register("TalkMsg", ChatMessageHandler.getInstance());
        this.dispatcher.register("Logout", new DisconnectHandler());
        this.dispatcher.register("Kick", KickCommandHandler.getInstance());
        this.dispatcher.register("Ping", new PingHandler());
        this.dispatcher.register("CRoom", new RoomEnterHandler());
        this.dispatcher.register("Init", InitCommandHandler.getInstance());
        this.dispatcher.register("Avatar", new AvatarChangeHandler());
        this.dispatcher.register("Typing", new TypingNotifyHandler());
        this.dispatcher.register("PassMessage", new PassMessageHandler());
        this.dispatcher.register("policy-file-request", new PolicyFileRequestHandler()); // policy file request
        this.dispatcher.register("EUP", UserProfileUpdateHandler.getInstance());
        this.dispatcher.register("ClosePrivateWindow", new ClosePrivateWindowHandler());
        this.dispatcher.register("AVAction", new AvStatusCommand());
        this.dispatcher.register("Suhk", new HashKeyHandler());
        this.dispatcher.register("RequestVideo", new ForwardCommand());
        this.dispatcher.register("ResponseVideo", new NameChangeHandler());
        this.dispatcher.register("QuitVideo", new QuitVideoHandler());
        this.dispatcher.register("RemoveVideoUser", new ClipUpdateHandler());
        this.dispatcher.register("RequestMyVideoList", new RequestMyVideoListHandler());
        this.dispatcher.register("AddBuddy", new AddBuddyHandler());
        this.dispatcher.register("DelBuddy", new BuddyPermissionHandler());
        this.dispatcher.register("UCST", RoomStateHandler.getInstance());
        this.dispatcher.register("RequestAdminList", new RequestAdminListHandler()); // get admin list
        this.dispatcher.register("RIDBC", IntegratedDbConfigHandler.getInstance()); // request integrated dbconfig
        this.dispatcher.register("RequestRoomMusic", new RoomMusicHandler()); // request room music
        this.dispatcher.register("IC", new SyncChecksumHandler()); // client ip sync checksum
        this.dispatcher.register("IL", new ChatSettingsUpdater()); // client ip sync
        this.dispatcher.register("M", new GroupMessageHandler()); // move message between different status
        this.dispatcher.register("CU", RoomCommandHandler2.getInstance()); // chat url

        this.dispatcher.register("fmtinit", new FlashMediaInitHandler());

        // Keys ending in .js, .xml or .api go into the same dispatcher as plain client commands;
        // only the key string tells them apart here.
        this.dispatcher.register("rooms.js", new RoomsJsPageHandler()); // request room list js
        this.dispatcher.register("rooms.xml", new RoomsXmlPageHandler()); // request room list xml
        this.dispatcher.register("roomonlineusers.js", new RoomOnlineUsersHandler()); // request room online users js
        this.dispatcher.register("roomonlineusers.xml", new RoomOnlineUsersPage()); // request room online users xml
        this.dispatcher.register("online.js", new OnlineStatusHttpHandler()); // request online users js
        this.dispatcher.register("online.xml", new OnlineUsersXmlHandler()); // request online users xml

        this.dispatcher.register("ISX", new InitSkinHandler()); // Init skin xml
        this.dispatcher.register("ISCX", new InitChatSkinHandler()); // Init chat skin xml

        this.dispatcher.register("broadcast.api", new AnnounceRequestHandler()); // send announcement request, used in the function "Random Announce"
        this.dispatcher.register("systemmessage.api", new RobotMessageHandler()); // send system message request, used in the function "Auto Announce"
        this.dispatcher.register("custommessage.api", new CustomMsgHandler());
        this.dispatcher.register("changeusergroup.api", new ChangeUserGroupHandler()); // change user level request
        this.dispatcher.register("updateroom.api", new CloneRoomHandler()); // clone room request
        this.dispatcher.register("123flashchat_new_post_notifier.api", new NewPostNotifierApiHandler()); // new post notifier
        this.dispatcher.register("addsuperadmin.api", new AddSuperAdminHandler()); // add super admin request
        this.dispatcher.register("delsuperadmin.api", new AdminCheckHandler()); // del super admin request
        this.dispatcher.register("editsuperadmin.api", new EditSuperAdminHandler()); // edit super admin request
        this.dispatcher.register("superadminlist.js", new SuperAdminListHandler()); // request super admin list js
        this.dispatcher.register("superadminlist.xml", new SuperAdminListXmlHandler()); // request super admin list xml
        this.dispatcher.register("restartgroup.api", new ServerStatusHandler()); // restart group request
        this.dispatcher.register("ban.api", new BanRequestHandler()); // ban user ip request
        this.dispatcher.register("Mute", MuteHandler.getInstance()); // mute user command
        this.dispatcher.register("UnMute", new UnmuteCommand()); // unmute user command
        this.dispatcher.register("RBanL", new BanListRequestHandler()); // request ban list
        this.dispatcher.register("RMLL", MessageLogQueryHandler.getInstance()); // request message log list

        // super command
        this.dispatcher.register("Command", new ShutdownCommandHandler());
        this.dispatcher.register("SI", new SessionRefreshHandler());
        this.dispatcher.register("SP", new SpCommandHandler());
        this.dispatcher.register("SRU", new SruCommandHandler());
        this.dispatcher.register("SRB", new RoomCommandHandler());
        this.dispatcher.register("SRUM", new MessageBuilder());
        this.dispatcher.register("SIMI", new ExternalNotificationHandler()); // send instant message invitation
        this.dispatcher.register("RRMIF", new RemoveMembersHandler()); // remove members from instant message module
        this.dispatcher.register("RLHIF", new LeaveMessageHistoryRequestHandler()); // request leave message history items
        this.dispatcher.register("LGMSG", new ClientLogHandler()); // log message to client
        this.dispatcher.register("AFG", GroupJoinHandler.getInstance()); // auto join into the group
        this.dispatcher.register("DFG", GroupCheckHandler.getInstance()); // auto disconnect from the group
        this.dispatcher.register("RWMIF", new GroupInfoHandler()); // request web messenger information
        this.dispatcher.register("RQUGP", new RoomQueryHandler()); // request user group
        this.dispatcher.register("RQNPN", new ForumPostNotifier()); // request new post notifier
        this.dispatcher.register("Online", new RoomInfoHandler()); // online user count per room
        this.dispatcher.register("RQSTCSTMAVT", new MediaSettingsHandler());// request custom avatar upload setting
        this.dispatcher.register("ECUP", new SetUserValueHandler()); // set user value
        this.dispatcher.register("RQSTVC", ReportSender.getInstance());
        this.dispatcher.register("SDGFT", GiftFeeHandler.getInstance()); // request send gift fee
        this.dispatcher.register("PBPPMAV", PayPerMinuteAvHandler.getInstance());// pay by pay per minute audio/video
        this.dispatcher.register("RQSTPPMAV", AuthorizationHandler.getInstance());
        this.dispatcher.register("RPSPPMAV", PayPerMinuteAvResponseHandler.getInstance());
        this.dispatcher.register("PLPPMAV", EnterRoomHandler.getInstance());
        this.dispatcher.register("STPPPMAV", TunnelStatusHandler.getInstance());
        this.dispatcher.register("CLSPPMAV", PayPerMinuteAvCloseHandler.getInstance());
        this.dispatcher.register("CNTST", BanListResponder.getInstance()); // private contect friend status
        this.dispatcher.register("PMTNTFCT", PaymentTransactionHandler.getInstance());

        this.dispatcher.register("social-connect-login.api", ProviderRegistry.getInstance()); // social connect login
        this.dispatcher.register("social-connect-login-callback.api", SocialConnectCallbackHandler.getInstance());
        this.dispatcher.register("SCRQSTFL", FriendsRequestHandler.getInstance()); // social connection client request friends
        this.dispatcher.register("SCSDDM", ChatMessageCommand.getInstance()); // social connection client send a direct message
        this.dispatcher.register("SCUPDST", StatusUpdateHandler.getInstance()); // social connect client update user status
        this.dispatcher.register("SCRQSTUPFL", UserLookupHandler.getInstance());
        this.dispatcher.register("SCADF", SocialAddFriendHandler.getInstance());
        this.dispatcher.register("RQSTSCDT", StationCollectionHandler.getInstance());
        this.dispatcher.register("RQSTSCCNCT", RequestSocialConnectHandler.getInstance());
        this.dispatcher.register("SCRQSTRTLMTST", SingletonDispatcher.getInstance());
        this.dispatcher.register("ULNKSCDT", NicknameChangeHandler.getInstance());
        // begin for normalize http page
        this.dispatcher.register("roombroadcasters.js", new RoomBroadcastersJsHandler());
        this.dispatcher.register("roombroadcasters.xml", new RoomBroadcastersHandler());
        this.dispatcher.register("UPGDMBSHP", RoomRegisterHandler.getInstance());
        this.dispatcher.register("RMBL", RoomBanListHandler.getInstance()); // request room ban user ip list
        this.dispatcher.register("RMB", RoomBanHandler.getInstance()); // request room ban user ip
        this.dispatcher.register("RMUB", UnbanUserHandler.getInstance());
        // This handler is registered under the plain key "websocket", beside the HTTP handlers.
        this.dispatcher.register("websocket", WebSocketHandshakeHandler.getInstance()); // websocket hand shake
        this.dispatcher.register("RQSTVDSCRNST", ClientSettingsHandler.getInstance());
        this.dispatcher.register("update-user-credits.api", UpdateUserCreditsHandler.getInstance()); // update user credits
        this.dispatcher.register("SBSCRBRM", new JoinRoomHandler());
        this.dispatcher.register("UNSBSCRBRM", new UpdateUserNameHandler());
        this.dispatcher.register("camshow.js", new CamShowJsHandler()); // camshow list js
        this.dispatcher.register("camshow.xml", new CamshowXmlHandler()); // camshow list xml
        this.dispatcher.register("common-payment-notification.api", HttpParamParser.getInstance());

        // 添加管理员
        this.dispatcher.register("ADMDRT", ModeratorAddHandler.getInstance());
        // 删除管理员
        this.dispatcher.register("DLTMDRT", DeleteModeratorHandler.getInstance());
        // 在线用户引入第三方应用设置
        this.dispatcher.register("UUCFDA", ThirdPartyAppSettingHandler.getInstance());
        // This is the last registration before the file and upload handlers, which need paths from
        // the server settings.
        this.dispatcher.register("updateserverconfiguration.api", new UpdateServerConfigurationHandler());

        // end for normalize http page

        // Add file service handler.
        try {
            // Each file or upload handler is built inside its own try block, so an exception from
            // one constructor is printed and leaves only that key unregistered; startup goes on
            // with the next handler.
            this.dispatcher.register("fileservice", new StaticFileHandler(ServerContext.getServerSettings().getClientDir(), ServerContext.getServerSettings().getStats()));
        } catch (Exception ex) {
            System.out.println("Init http server file service error: " + ex);
        }

        // Joins the client directory, the platform file separator and "upload"; for example a
        // client directory of "client" on a "/" platform gives "client/upload". The image upload
        // and download handlers below share this path.
        String serverFilePath = ServerContext.getServerSettings().getClientDir() + SystemInfo.FILE_SEPARATOR + "upload";
        // Add image transfer related handler.
        try {
            // Receives the buffer size from the server settings unchanged, whereas the HTTP
            // listener below shifts the same value left by 10.
            ImageUploadHandler imageTransferUploadHandler = new ImageUploadHandler(serverFilePath, ServerContext.getServerSettings().getBufferSize());
            this.dispatcher.register("imagetransfer.upload", imageTransferUploadHandler);
        } catch (Exception ex) {
            System.out.println("Init http server image transfer service error: " + ex);
        }
        try {
            // Uses the same directory as the upload handler above, so both image keys work against
            // one folder.
            ImageDownloadHandler imageTransferDownloadHandler = new ImageDownloadHandler(serverFilePath);
            this.dispatcher.register("imagetransfer.download", imageTransferDownloadHandler);
        } catch (Exception ex) {
            System.out.println("Init http server image transfer service error: " + ex);
        }

        // Add file transfer related handler.
        try {
            // The file transfer handlers take the literal "filetransfer" rather than a path built
            // from the client directory like the other upload handlers.
            RoomHttpHandler fileTransferUploadHandler = new RoomHttpHandler("filetransfer", ServerContext.getServerSettings().getBufferSize());
            this.dispatcher.register("filetransfer.upload", fileTransferUploadHandler);
        } catch (Exception ex) {
            System.out.println("Init http server file transfer upload service error: " + ex);
        }
        try {
            JoinRoomRequestHandler fileTransferDownloadHandler = new JoinRoomRequestHandler("filetransfer");
            this.dispatcher.register("filetransfer.download", fileTransferDownloadHandler);
        } catch (Exception ex) {
            System.out.println("Init http server file transfer download service error: " + ex);
        }

        // Add avatar configuration upload.
        String avatarPath = ServerContext.getServerSettings().getClientDir() + SystemInfo.FILE_SEPARATOR + "avatar";
        try {
            // Writes under the client directory plus "avatar", built on the same pattern as the
            // image upload path.
            UploadHandler uploadHandler = new UploadHandler(avatarPath, ServerContext.getServerSettings().getBufferSize());
            this.dispatcher.register("avatar.upload", uploadHandler);
        } catch (Exception ex) {
            System.out.println("Init http server avatar upload service error: " + ex);
        }

        // Add group logo configuration upload.
        String logoPath = ServerContext.getServerSettings().getClientDir() + SystemInfo.FILE_SEPARATOR + "roomlogo";
        try {
            // Uses the client directory plus "roomlogo"; any exception is printed and only
            // "roomlogo.upload" stays unregistered.
            RoomLogoUploadHandler uploadHandler = new RoomLogoUploadHandler(logoPath, ServerContext.getServerSettings().getBufferSize());
            this.dispatcher.register("roomlogo.upload", uploadHandler);
        } catch (Exception ex) {
            System.out.println("Init http server room logo upload service error: " + ex);
        }

        // Add video screenshot upload support.
        String vssPath = ServerContext.getServerSettings().getClientDir() + SystemInfo.FILE_SEPARATOR + "videoscreenshot";
        try {
            // Uses the client directory plus "videoscreenshot"; this is the last handler
            // registered before the shared command table is copied in.
            VideoScreenshotUploadHandler uploadHandler = new VideoScreenshotUploadHandler(vssPath, ServerContext.getServerSettings().getBufferSize());
            this.dispatcher.register("videoscreenshot.upload", uploadHandler);
        } catch (Exception ex) {
            System.out.println("Init http server video screenshot upload service error: " + ex);
        }

        // Copies the admin command table only after every built-in command above has been
        // registered; when the rank is 4, only "RPF" is added instead.
        registerHandlers();

        // Start msde database server.
        if (ServerContext.databaseEnabled) {
            // The embedded database server starts before initDatabase() and initTimers() run, so
            // the pool created next can connect to it; when the database is not enabled, the pool
            // is built against whatever the configured database mode points to.
            this.startDatabaseServer(ServerContext.getDatabaseMode(), ServerContext.databaseIp, ServerContext.databasePort);
        }

        // Init the server database configuration.
        this.initDatabase();

        // Init the timer runner.
        initTimers();

        // Start tcp server
        System.out.println("Starting the tcp server ...");
        try {
            // Creates the listener with the configured host and port and the listen and message
            // worker counts from ServerContext; nothing is bound until start() is called below.
            this.primaryServer = new XmlSocketServer(ServerContext.getServerSettings().getHost(), ServerContext.getServerSettings().getPort(), ServerContext.listenWorkers, ServerContext.messageHandleWorkers);
            // A ConnectionHandler is wrapped by the pipeline factory, and a DispatchHandler tied
            // to the shared dispatcher is appended to its handler chain; the chain must hold the
            // DispatchHandler before start() so that the pipeline passes work to it.
            ClientEventHandler handler = new ConnectionHandler();
            ClientPipelineFactory pipelineFactory = new ClientPipelineFactory(handler);
            DispatchHandler dispatchHandler = new DispatchHandler();
            dispatchHandler.setDispatcher(this.dispatcher);
            handler.getHandlerChain().add(dispatchHandler);
            this.primaryServer.setPipelineFactory(pipelineFactory);
            this.primaryServer.start();
            // getLocalAddress() is read after start(), so the message shows the address that was
            // actually bound.
            String info = new StringBuilder("Starting the chat tcp server on: ").append(this.primaryServer.getLocalAddress().toString()).toString();
            // Level 1 is the level used for every successful start message in this class; the same
            // text is also printed to standard output.
            EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), info, 1));
            System.out.println(info);
        } catch (ServerBindException ex) {
            // A port already in use is reported with the port number, then the process is
            // scheduled to exit, because the server cannot run without its primary listener.
            System.out.println("Primary Server started failed: The tcp port " + this.primaryServer.getPort() + " already in use, please change a port to start the server.");
            DelayedExit.exitAfterDelay();
        } catch (Exception ex) {
            System.out.println("Primary Server started failed: " + ex);
            DelayedExit.exitAfterDelay();
        }

        // The second listener is optional: it is built from the proxy host and port, uses the same
        // handler layout as the primary one, and a failure to start it is only printed, with no
        // exit.
        if (ServerContext.getServerSettings().isSslEnabled()) {
            try {
                this.secondaryServer = new XmlSocketServer(ServerContext.getServerSettings().getProxyHost(), ServerContext.getServerSettings().getProxyPort(), ServerContext.listenWorkers, ServerContext.messageHandleWorkers);
                ClientEventHandler handler = new ConnectionHandler();
                ClientPipelineFactory pipelineFactory = new ClientPipelineFactory(handler);
                DispatchHandler dispatchHandler = new DispatchHandler();
                dispatchHandler.setDispatcher(this.dispatcher);
                handler.getHandlerChain().add(dispatchHandler);
                this.secondaryServer.setPipelineFactory(pipelineFactory);
                this.secondaryServer.start();
                String info = new StringBuilder("Starting the chat secondary tcp server on: ").append(this.secondaryServer.getLocalAddress().toString()).toString();
                EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), info, 1));
                System.out.println(info);
            } catch (ServerBindException ex) {
                // Unlike the primary listener, no exit follows here, so the server keeps running
                // on the primary port alone.
                System.out.println("Secnodary Server started failed: The tcp port " + this.secondaryServer.getPort() + " already in use, please change a port to start the server.");
            } catch (Exception ex) {
                System.out.println("Secnodary Server started failed: " + ex);
            }
        }

        // Start http server.
        try {
            // The whole HTTP listener, including its handler chain, is built only when isRunning()
            // is true; otherwise httpServer stays null and setInitialized(true) is never called in
            // this method.
            if (ServerContext.getServerSettings().isRunning()) {
                System.out.println("Starting http server...");
                // The last argument is the configured buffer size shifted left by 10, which
                // multiplies it by 1024; a setting of 64 becomes 65536.
                this.httpServer = new HttpTransport(ServerContext.getServerSettings().getPublicHost(), ServerContext.getServerSettings().getPublicPort(), ServerContext.httpListenWorkers, ServerContext.httpMessageWorkers, ServerContext.getServerSettings().getBufferSize() << 10);
                // The HttpConnectionHandler owns the handler chain, and the NettyChannelAdapter
                // wrapped around it becomes the listener's handler below.
                AbstractSessionHolder connectionListener = new HttpConnectionHandler();
                NettyChannelAdapter channelAdapter = new NettyChannelAdapter(connectionListener);
                // begin for http tunnel
                HttpWebSocketFilter httpWebSocketFilter = new HttpWebSocketFilter();
                // All seven HTTP-side handlers, from the WebSocket filter to the request
                // dispatcher, are given the same shared dispatcher before they are added to the
                // chain.
                httpWebSocketFilter.setDispatcher(dispatcher);
                WebSocketMessageHandler webSocketMessageHandler = new WebSocketMessageHandler();
                webSocketMessageHandler.setDispatcher(dispatcher);
                HttpCometHandler httpCometHandler = new HttpCometHandler();
                httpCometHandler.setDispatcher(dispatcher);
                HttpRequestRouter requestRouter = new HttpRequestRouter();
                requestRouter.setDispatcher(dispatcher);
                FileRouteHandler fileRouteHandler = new FileRouteHandler();
                fileRouteHandler.setDispatcher(dispatcher);
                HttpPageHandler pageHandler = new HttpPageHandler();
                pageHandler.setDispatcher(dispatcher);
                HttpApiRequestHandler cra = new HttpApiRequestHandler();
                cra.setDispatcher(dispatcher);
                HttpRequestDispatcher requestDispatcher = new HttpRequestDispatcher();
                requestDispatcher.setDispatcher(dispatcher);
                // The handlers are added in a fixed order: WebSocket filter, WebSocket messages,
                // comet, router, file routes, pages, API requests, and last the general request
                // dispatcher.
                connectionListener.getHandlerChain().add(httpWebSocketFilter);
                connectionListener.getHandlerChain().add(webSocketMessageHandler);
                connectionListener.getHandlerChain().add(httpCometHandler);
                connectionListener.getHandlerChain().add(requestRouter);
                connectionListener.getHandlerChain().add(fileRouteHandler);
                connectionListener.getHandlerChain().add(pageHandler);
                connectionListener.getHandlerChain().add(cra);
                connectionListener.getHandlerChain().add(requestDispatcher);
                // end for http tunnel
                this.httpServer.setHandler(channelAdapter);
                // The chain is fully assembled before start(), so the listener begins with every
                // handler in place.
                this.httpServer.start();
                String info = new StringBuilder("Starting the chat http server on: ").append(this.httpServer.getLocalAddress().toString()).toString();
                EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), info, 1));
                System.out.println(info);

                // The flag is set only after the HTTP listener has started without an exception; a
                // bind failure or any other error leaves it unset.
                ServerContext.getServerSettings().setInitialized(true);
            }
        } catch (ServerBindException ex) {
            // An HTTP failure is only printed; the remaining startup steps below still run.
            System.out.println("Http Server started failed: The tcp port already " + this.httpServer.getPort() + " in use, please change a port to start the server.");
        } catch (Exception ex) {
            System.out.println("Http Server started failed: " + ex);
        }

        boolean fileItemsUpdated;
        // When the retry count is above 1, existing file items are updated first, and they are
        // inserted only when the update returns false; for a retry count of 0 or 1, all file items
        // are cleared and then inserted fresh.
        if (ServerContext.getEditionChecker().getUserState().getRetryCount() > 1) {
            fileItemsUpdated = ServerContext.getDataStore().updateFileItems(ServerContext.getServerSettings());
            if (!fileItemsUpdated) {
                fileItemsUpdated = ServerContext.getDataStore().insertFileItems(ServerContext.getServerSettings());
            }
        } else {
            ServerContext.getDataStore().clearFileItems();
            fileItemsUpdated = ServerContext.getDataStore().insertFileItems(ServerContext.getServerSettings());
        }

        // Session store initialisation runs after the listeners are open and the file items are
        // written.
        initSettings();
        // Skipped when the default mode is "vps" or RTMP is disabled; otherwise the subprocess is
        // started on its own thread, so this call returns at once.
        startFlashMediaServer();

        // A new pool object replaces any adapter already held in ServerContext.pendingAdapter.
        ServerContext.pendingAdapter = new InviteThreadPool(); // start the im invitation thread pool
        // The lookup service is always created, so databaseProvider is never left null here. Its
        // data is loaded only when the edition is not "vps" (case-insensitive).
        ServerContext.databaseProvider = new IpLocator();

        if (!ServerContext.getDefaultMode().equalsIgnoreCase("vps")) {
            System.out.println("Loading ip-to-country data ...");
            ServerContext.databaseProvider.load();
        }

        // Start the log task, which flushes the group and message logs.
        LogTaskThread fileSyncCommand = new LogTaskThread();
        // It starts before the startup entries and groups are initialised.
        fileSyncCommand.start();

        // Init the server startup entries.
        initStartupEntries();

        // Init the group infomation.
        initGroups();

        // resolve the local address shown in the startup info
        ServerContext.resolveLocalHost();


        // Runs after resolveLocalHost(), so the startup summary can use the resolved local
        // address.
        ServerContext.printStartupInfo();

        // These three threads start after the groups are initialised, so they begin with the group
        // state already loaded.
        new QueueMonitorThread().start(); // start the expired request cleaner
        new ChatTimeChecker().start();
        new RobotMessageThread().start(); // send the rooms' robot messages

        // The same retry-count test as above chooses which room task runs: the cluster variant
        // when it is above 1, the plain room task otherwise.
        if (ServerContext.getEditionChecker().getUserState().getRetryCount() > 1) {
            new IdleChatChecker().start();
        } else {
            new RoomUpdateTask().start(); // start the room update task, it also runs each group's cleanup
        }
        // The traffic task is created from the same user state that supplies the retry count and
        // the rank.
        new UserMonitorThread().start(); // begin probe
        TrafficTaskThread.create(ServerContext.getEditionChecker().getUserState()).start(); // start recording online user traffic
        // The monitor thread runs only when SystemInfo.defaultLevel is exactly 1; it is named
        // "Server Monitor" so that it can be found in thread dumps.
        if (SystemInfo.defaultLevel == 1) {
            Thread security = new Thread(ServerMonitor.getInstance());
            security.setName("Server Monitor");
            security.start();
        }
    }

    /**
     * Create the server database pool when start the server.
     */
    protected static ProxoolConnectionPool createDatabasePool(String databaseType, ConfigBus eventBus) {
        // Returns a pool only when its test connection succeeds; on a failed test or any exception
        // it returns null, and the caller treats null as a fatal error.
        ProxoolConnectionPool dbPool = null;
        try {
            ConnectionPoolConfig config;
            // The database type is compared case-insensitively; "default" and "hsqldb" share one
            // config class, and any other value, including "derby" or an unknown name, falls
            // through to the final else branch.
            if (databaseType.equalsIgnoreCase("mysql")) {
                config = new UrlDatabaseMode(eventBus);
            } else if (databaseType.equalsIgnoreCase("oracle")) {
                config = new OracleDatabaseConfig(eventBus);
            } else if (databaseType.equalsIgnoreCase("common")) {
                config = new JdbcConnectionPool(eventBus);
            } else if (databaseType.equalsIgnoreCase("odbc")) {
                config = new ScriptDatabaseMode(eventBus);
            } else if (databaseType.equalsIgnoreCase("default") || databaseType.equalsIgnoreCase("hsqldb")) {
                config = new MessageFilter(eventBus);
            } else {
                config = new WrappedChannelHandle(eventBus);
            }

            // A random UUID suffix gives each pool created by this method a distinct alias, so a
            // second call does not reuse an earlier alias.
            config.setAlias("flashchat-" + UUID.randomUUID().toString());
            // The URL is built by the config object itself before it is passed to the factory.
            config.setUrl(config.buildUrl(true));
            // Check the database.
            dbPool = DbPoolFactory.create(config);
            // testConnection(false) decides the result: true returns the live pool; false falls
            // through so that the pool is closed before null is returned.
            if (dbPool.testConnection(false)) {
                return dbPool;
            }
            dbPool.closePool();
        } catch (Exception ex) {
            // Errors are logged at level 2 through the EventBus and not printed; the caller prints
            // its own message.
            EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), "get database pool error: " + ex, 2));
        }
        return null;
    }

    /**
     * Run the startup job of each buddy group when start the server.
     */
    protected static void initStartupEntries() {
        // Calls BuddyGroup.startup on each group returned by the data store, in list order; an
        // empty list does nothing.
        ArrayList buddyGroups = ServerContext.getDataStore().getBuddyGroups();
        for (Iterator itr = buddyGroups.iterator(); itr.hasNext();) {
            BuddyGroup buddyGroup = (BuddyGroup) itr.next();
            BuddyGroup.startup(buddyGroup);
        }
    }

    /**
     * Init the group infomation and put all of them
     * into the internal storage engine.
     */
    protected static void initGroups() {
        // The "init groups" message is skipped when SystemInfo.defaultLevel is 3, but the protocol
        // handler's startServer() runs in every case.
        if (SystemInfo.defaultLevel != 3) {
            EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), "init groups ...", 3));
        }
        ServerContext.getProtocolHandler().startServer();
    }

    /**
     * Init the server database configuration.
     *
     */
    protected final void initDatabase() {
        try {
            // Uses the configured database mode and the data store as the config bus; a null
            // result is turned into an exception so that it takes the same log, print and exit
            // path as a thrown error.
            ProxoolConnectionPool dbConfig = ChatServer.createDatabasePool(ServerContext.getDatabaseMode(), ServerContext.getDataStore());
            if (dbConfig != null) {
                ServerContext.setServerHandler(dbConfig);
            } else {
                throw new Exception("init server database pool error");
            }
        } catch (Exception ex) {
            String info = "Init server database configuration error: " + ex;
            EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), info, 2));
            System.out.println(info);
            DelayedExit.exitAfterDelay();
        }
    }

    /**
     * Init the system timers.
     */
    protected static void initTimers() {
        // The database structure is brought up to date before the DAO is handed to the data store.
        ChatDao dao = RequestFactory.create(ServerContext.getServerHandler());
        // Depends on initDatabase() having stored the pool as the server handler; the structure is
        // brought up to date before the data store receives the DAO.
        dao.updateDatabaseStructure();
        ServerContext.getDataStore().setDao(dao);
    }

    /**
     * Init the server settings into the memory storage engine.
     */
    protected static void initSettings() {
        // Delegates entirely to the session store created during the boot calls.
        ServerContext.getSessionStore().init();
    }

    /**
     * Start the server database server if the database is HSQLDB or Derby.
     */
    protected final void startDatabaseServer(String databaseType, String dataPath, int port) {
        // The second parameter is passed to setHost; start2 supplies ServerContext.databaseIp.
        // Database types other than default, hsqldb and derby start no embedded server here.
        if (databaseType.equalsIgnoreCase("default") || databaseType.equalsIgnoreCase("hsqldb")) {
            try {
                // Compacts before the first start, starts the server, compacts again while it is
                // running, then stops and restarts it so that it runs on the compacted files. A
                // failure at any step is printed and the process is scheduled to exit.
                this.compactHsqldb();
                SocketEndpoint server = DatabaseServerFactory.create(1);
                server.setHost(dataPath);
                server.setPort(port);
                server.start();
                this.compactHsqldb();
                server.stop();
                server.start();
                String info = new StringBuilder("Starting the hsqldb database server on: ").append(server.getLocalAddress().toString()).toString();
                EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), info, 1));
                System.out.println(info);
            } catch (Exception ex) {
                System.out.println("Hsqldb database server started failed: " + ex);
                DelayedExit.exitAfterDelay();
            }
        } else if (databaseType.equalsIgnoreCase("derby")) {
            try {
                // The HSQLDB and Derby branches pass different integer arguments to
                // DatabaseServerFactory.create; the Derby branch does no compaction and starts the
                // server once.
                SocketEndpoint server = DatabaseServerFactory.create(0);
                server.setHost(dataPath);
                server.setPort(port);
                server.start();
                String info = new StringBuilder("Starting the derby database server on: ").append(server.getLocalAddress().toString()).toString();
                EventBus.getInstance().post(new DelayedLogTask(new LogSource(log), info, 1));
                System.out.println(info);
            } catch (Exception ex) {
                System.out.println("Derby database server started failed: " + ex);
                DelayedExit.exitAfterDelay();
            }
        }
    }

    /**
     * Start the flash media server from the system.
     */
    protected final void startFlashMediaServer() {
        // Builds a java command line from the running JVM's home and classpath and hands it to a
        // subprocess runner; for example, on a non-Windows host with a home of /opt/jdk, it starts
        // with /opt/jdk/bin/java -server.
        if (!ServerContext.getDefaultMode().equalsIgnoreCase("vps") && ServerContext.rtmpEnabled) {
            System.out.println("Starting the flash media server ...");
            String application = ServerContext.redMediaApplication;
            StringBuffer buffer = new StringBuffer();
            // On Windows, the java executable path and the classpath are each wrapped in double
            // quotes so that spaces in them do not split the command; "-server" is added only on
            // other systems.
            if (ServerContext.isWindows) {
                buffer.append("\"");
            }
            buffer.append(SystemInfo.JAVA_HOME);
            buffer.append(SystemInfo.FILE_SEPARATOR);
            buffer.append("bin");
            buffer.append(SystemInfo.FILE_SEPARATOR);
            buffer.append("java");
            if (ServerContext.isWindows) {
                buffer.append("\"");
            } else {
                buffer.append(" -server");
            }
            buffer.append(" -Djava.net.preferIPv4Stack=true");
            // Heap flags are added only for positive settings; for example, a minimum of 128 gives
            // " -Xms128m", and zero or a negative value adds no flag.
            if (ServerContext.redMinMemory > 0) {
                buffer.append(" -Xms").append(String.valueOf(ServerContext.redMinMemory)).append("m");
            }
            if (ServerContext.redMaxMemory > 0) {
                buffer.append(" -Xmx").append(String.valueOf(ServerContext.redMaxMemory)).append("m");
            }
            buffer.append(" -classpath ");
            if (ServerContext.isWindows) {
                buffer.append("\"");
            }
            buffer.append(SystemInfo.CLASS_PATH);
            if (ServerContext.isWindows) {
                buffer.append("\"");
            }
            buffer.append(" ");
            buffer.append("com.alsara.core.flashmedia.transport.FlashMediaTransport");
            buffer.append(" -host=");
            buffer.append(ServerContext.getServerSettings().getHost());
            buffer.append(" -port=");
            buffer.append(ServerContext.getServerSettings().getPort());
            buffer.append(" -application=");
            buffer.append(application);
            buffer.append(" -enablertmp=");
            buffer.append(ServerContext.rtmpEnabled);
            buffer.append(" -rtmpaddress=");
            buffer.append(ServerContext.rtmpIp);
            buffer.append(" -rtmpport=");
            buffer.append(ServerContext.rtmpPort);
            buffer.append(" -enablertmpt=");
            // RTMPT is always passed as disabled, while its address, port and thread counts are
            // still supplied.
            buffer.append(false);
            buffer.append(" -rtmptaddress=");
            buffer.append(ServerContext.httpServerIp);
            buffer.append(" -rtmptport=");
            buffer.append(ServerContext.httpServerPort);
            buffer.append(" -rtmpiothreads=");
            buffer.append(ServerContext.rtmpListenWorkers);
            buffer.append(" -rtmpeventthreads=");
            buffer.append(ServerContext.rtmpMessageWorkers);
            buffer.append(" -rtmptiothreads=");
            buffer.append(ServerContext.listenWorkersLimit);
            buffer.append(" -rtmpteventthreads=");
            buffer.append(ServerContext.messageWorkersLimit);
            buffer.append(" -virtualhosts");
            buffer.append("=");
            buffer.append(ServerContext.allowedIpList);
            String arg = buffer.toString();
            // The runner receives this server, the full argument string and 1, and runs on a
            // separately named thread, so startup does not wait for the subprocess.
            final ChatServerProcess serverProcess = new ChatServerProcess(this, arg, 1);
            Thread thread = new Thread(serverProcess);
            thread.setName("Flash Chat Server Sub Process Thread");
            thread.start();
        }
    }

    /**
     * Compact the hsqldb database.
     */
    private static void compactHsqldb() {
        // Opens a direct JDBC connection from the same config class that the default and hsqldb
        // pools use, and runs HSQLDB's SHUTDOWN COMPACT statement; every exception is swallowed,
        // so a failed compaction never stops startup.
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            MessageFilter config = new MessageFilter(ServerContext.getDataStore());
            config.setUrl(config.buildUrl(true));
            // Loads the configured driver class reflectively so that DriverManager can find it
            // before the connection is opened.
            Class.forName(config.getDriverClass()).newInstance();
            conn = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
            String sql = "SHUTDOWN COMPACT";
            stmt = conn.prepareStatement(sql);
            stmt.executeUpdate();
        } catch (Exception ex) {
            // Ignored.
        } finally {
            // The statement and the connection are closed in separate try blocks, so an error
            // while closing the statement still lets the connection close.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ignore) {
                }
            }
        }
    }

    /**
     * Merges the constructor's table into the dispatcher unless the user state's rank is 4.
     */
    private void registerHandlers() {
        // With rank 4, only "RPF" is registered and none of the table's commands are added.
        if (ServerContext.getEditionChecker().getUserState().getRank() == 4) {
            this.dispatcher.register("RPF", new ProtocolFilterHandler());
        } else {

            // HashMap iteration order is unspecified, so the entries are registered in no
            // particular order rather than in the order they were put.
            Iterator itr = ChatServer.handlers.keySet().iterator();
            while (itr.hasNext()) {
                String command = (String) itr.next();
                // Each value is cast to MessageHandler2; a value of any other type would throw a
                // ClassCastException here and stop the remaining registrations.
                this.dispatcher.register(command, (MessageHandler2) ChatServer.handlers.get(command));
            }
        }
    }
}
