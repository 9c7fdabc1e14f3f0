/*
 * Routes a room's storage and login calls to one of several handlers, all bound to the same room
 * in the constructor. Most storage calls go to a DAO chosen by connection pool type. Group logs,
 * message logs and configuration switch to a ConfigManager according to room and server settings
 * read on every call, and a few template, room-list and online-user methods always go to
 * ConfigManager. Login checks pass through routeRequest and routeTask, which pick a validator from
 * the room's muted flag, the group's mode, the edition and admin state; results reach the caller
 * through the ResponseCallback.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatRouter extends RoomHandlerBase {
    /**
     * Fallback checker for routeRequest and routeTask when no earlier branch applies; it is built
     * with a null argument.
     */
    private final UserCheckHandler config;
    /**
     * Handles logins in routeTask for anonymous requests whose user is in the group's admin list
     * and gave a password.
     */
    private final RoomMessageHandler deliveryHandler;
    /**
     * Handles groups in mode 4 and admin requests. Its room also supplies the session store used
     * to build auth URLs.
     */
    private final AsyncHandler groupHandler;
    /**
     * Used while the room is not muted, both for routeRequest and for guests in routeTask.
     */
    private final NickValidator requestHandler;
    /**
     * Used in routeTask for non-guest users that ServerBootstrap2 knows as clients, under an
     * edition of rank 3 or 8.
     */
    private final LocalTaskHandler localHandler;
    /**
     * The storage DAO that receives most calls; its concrete type depends on the connection pool
     * passed to the constructor.
     */
    private final ChatGroupDao primaryHandler;
    /**
     * Other store for group and message logs when their mode is not 0, and for configuration when
     * useNewPath is false. It is the only target of the template, room-list-page and online-user
     * methods that name it.
     */
    private final ConfigManager legacyHandler;

    /**
     * Every handler is given the same room before use. A handler added here needs setRoom as well,
     * because requestAuthUrl and sendFileEvents read the session store through groupHandler's
     * room.
     */
    public ChatRouter(UserProfile2 config, ChatGroup room, ProxoolConnectionPool serviceType) {
        this.setRoom(room);

        this.legacyHandler = new ConfigManager();
        this.legacyHandler.setRoom(room);

        // The instanceof tests run in order and the first match wins. Any other pool type gets a
        // plain ChatGroupDao. Each reader built here must be a ChatGroupDao subtype to be assigned
        // to the field.
        if (serviceType instanceof HsqldbConnectionPool) {
            this.primaryHandler = new Utf8ByteColumnReader(serviceType);
        } else if (serviceType instanceof ProxoolConnectionFactory) {
            this.primaryHandler = new ReportQueryBuilder(serviceType);
        } else if (serviceType instanceof ConnectionAdapter) {
            this.primaryHandler = new ChatLogQuery(serviceType);
        } else {
            this.primaryHandler = new ChatGroupDao(serviceType);
        }
        // setRoom comes after the if chain so that it covers whichever DAO was built.
        this.primaryHandler.setRoom(room);

        this.config = new UserCheckHandler(null);
        this.config.setRoom(room);

        this.groupHandler = new AsyncHandler();
        this.groupHandler.setRoom(room);

        this.deliveryHandler = new RoomMessageHandler();
        this.deliveryHandler.setRoom(room);

        this.localHandler = new LocalTaskHandler();
        this.localHandler.setRoom(room);

        this.requestHandler = new NickValidator();
        this.requestHandler.setRoom(room);
    }

    /**
     * Group logs follow the limiter's mode: 0 flushes through primaryHandler and any other value
     * through legacyHandler. addGroupLog and deleteGroupLog test the same value, so logs are
     * flushed in the store where they were added.
     */
    @Override
    public final boolean flushGroupLogs() {
        return (this.getRoom().getLimiter().getMode() == 0) ? this.primaryHandler
                .flushGroupLogs() : this.legacyHandler.flushGroupLogs();
    }

    /**
     * Message logs follow the event filter's mode rather than the limiter's, so group logs and
     * message logs can sit in different stores. addMessageLog and deleteMessageLog use the same
     * test.
     */
    @Override
    public final boolean flushMessageLogs() {
        return (this.getRoom().getEventFilter().getMode() == 0) ? this.primaryHandler
                .flushMessageLogs() : this.legacyHandler.flushMessageLogs();
    }

    /**
     * Adding client configuration always goes to primaryHandler, while reading and updating it
     * follow useNewPath.
     */
    @Override
    public final boolean addClientConfiguration(Message2 infoMsg) {
        return this.primaryHandler.addClientConfiguration(infoMsg);
    }

    /**
     * Color configuration follows useNewPath, which is evaluated on each call. A change to the
     * server's user state therefore moves later reads and writes to the other store.
     */
    @Override
    public final boolean addColorConfiguration(String guid, Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler.addColorConfiguration(guid, infoMsg) : this.legacyHandler.addColorConfiguration(guid, infoMsg);
    }

    /**
     * From here, gift, traffic, payment, room and user methods pass straight to primaryHandler
     * with no mode test, so they always use the DAO chosen by pool type.
     */
    public final boolean addGiftCategory(ConnectRequest para) {
        return this.primaryHandler.addGiftCategory(para);
    }

    public final boolean addGift(ConnectRequest para, UserInfo user) {
        return this.primaryHandler.addGift(para, user);
    }

    /**
     * Example: with limiter mode 2 the log goes to legacyHandler, and flushGroupLogs with the same
     * mode flushes it there.
     */
    public final boolean addGroupLog(GroupLog groupLog) {
        return (this.getRoom().getLimiter().getMode() == 0) ? this.primaryHandler
                .addGroupLog(groupLog) : this.legacyHandler.addGroupLog(groupLog);
    }

    public final boolean addGroupOnlineUsers(int groupId, int onlineUsers) {
        return this.primaryHandler.addGroupOnlineUsers(groupId, onlineUsers);
    }

    public final boolean addGroupReachLicenseLimitLog() {
        return this.primaryHandler.addGroupReachLicenseLimitLog();
    }

    public final boolean addGroupTrafficDaily(int groupId, long traffic) {
        return this.primaryHandler.addGroupTrafficDaily(groupId, traffic);
    }

    public final boolean addGroupTrafficMonthly(long traffic) {
        return this.primaryHandler.addGroupTrafficMonthly(traffic);
    }

    public final boolean addGroupTrafficWeekly(long traffic) {
        return this.primaryHandler.addGroupTrafficWeekly(traffic);
    }

    public final boolean addGroupTrafficYearly(long traffic) {
        return this.primaryHandler.addGroupTrafficYearly(traffic);
    }

    @Override
    public final boolean addLanguageConfiguration(String guid, Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler.addLanguageConfiguration(
                guid, infoMsg)
                : this.legacyHandler.addLanguageConfiguration(guid, infoMsg);
    }

    public final boolean addMessageLog(MessageLog log) {
        return (this.getRoom().getEventFilter().getMode() == 0) ? this.primaryHandler
                .addMessageLog(log) : this.legacyHandler.addMessageLog(log);
    }

    public final boolean addPaymentLog(PaymentRecord payment) {
        return this.primaryHandler.addPaymentLog(payment);
    }

    public final boolean addPaymentNotificationApiAccessLog(MediaItem accessLog) {
        return this.primaryHandler.addPaymentNotificationApiAccessLog(accessLog);
    }

    public final boolean addPayPerMinutesAvLog(BasicRoomHandler avLog) {
        return this.primaryHandler.addPayPerMinutesAvLog(avLog);
    }

    public final boolean addPayPerMinutesRoomLog(ConnectionStats roomLog) {
        return this.primaryHandler.addPayPerMinutesRoomLog(roomLog);
    }

    public final boolean addRoom(ChatRoom room) {
        return this.primaryHandler.addRoom(room);
    }

    public final boolean addRoomBanListLog(String roomName, BanReason ban) {
        return this.primaryHandler.addRoomBanListLog(roomName, ban);
    }

    public final boolean addMasterBroadcastLog(BroadcastRequest broadcast) {
        return this.primaryHandler.addMasterBroadcastLog(broadcast);
    }

    public final boolean addRoomTrafficDaily(ChatRoom room, long traffic) {
        return this.primaryHandler.addRoomTrafficDaily(room, traffic);
    }

    public final boolean addRoomTrafficMonthly(ChatRoom room, long traffic) {
        return this.primaryHandler.addRoomTrafficMonthly(room, traffic);
    }

    public final boolean addRoomTrafficWeekly(ChatRoom room, long traffic) {
        return this.primaryHandler.addRoomTrafficWeekly(room, traffic);
    }

    public final boolean addRoomTrafficYearly(ChatRoom room, long traffic) {
        return this.primaryHandler.addRoomTrafficYearly(room, traffic);
    }

    public final boolean addSendGiftLog(RequestState giftLog) {
        return this.primaryHandler.addSendGiftLog(giftLog);
    }

    /**
     * Add, update and get for server configuration all test useNewPath, which keeps them on one
     * store while the setting holds.
     */
    @Override
    public final boolean addServerConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .addServerConfiguration(infoMsg) : this.legacyHandler
                .addServerConfiguration(infoMsg);
    }

    @Override
    public final boolean addSkinConfiguration(String guid, Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .addSkinConfiguration(guid, infoMsg) : this.legacyHandler
                .addSkinConfiguration(guid, infoMsg);
    }

    public final boolean addSocialData(String userName, SocialAccount account) {
        return this.primaryHandler.addSocialData(userName, account);
    }

    public final boolean addUpdateUserCreditsLog(TokenInfo creditsLog) {
        return this.primaryHandler.addUpdateUserCreditsLog(creditsLog);
    }

    public final boolean addUpgradeMemberShipLog(Membership membership) {
        return this.primaryHandler.addUpgradeMemberShipLog(membership);
    }

    /**
     * The names differ from the DAO's: this add maps to insertUserCredits, and the two methods
     * below map to insertUserCreditsAndGroup and insertUserGroup.
     */
    public final boolean addUserCredits(String userName, long credits, long oldCredits, long newCredits) {
        return this.primaryHandler.insertUserCredits(userName, credits, oldCredits, newCredits);
    }

    public final boolean addUserCreditsAndGroup(String userName, long credits, String groupName, long expiry) {
        return this.primaryHandler.insertUserCreditsAndGroup(userName, credits, groupName, expiry);
    }

    public final boolean addUserGroup(String userName, String groupName, long expiry) {
        return this.primaryHandler.insertUserGroup(userName, groupName, expiry);
    }

    public final FlagTextHolder createUser(UserRecord record, UserProfile3 profile) {
        return this.primaryHandler.addUser(record, profile);
    }

    /**
     * The tests run in order. An unmuted room always goes to the nick validator, whatever the
     * mode. Otherwise mode 0, or mode 8 without admin, goes to the DAO, then mode 4 or any admin
     * goes to the group handler, and everything else goes to the fallback checker. Example: mode 8
     * with admin true fails the first test and reaches groupHandler; mode 8 with admin false goes
     * to primaryHandler.
     */
    public final void routeRequest(String userName, ChatGroup group, ClientSession session, boolean admin, ResponseCallback callback) {
        if (!this.getRoom()
            .isMuted()) {
            this.requestHandler.validate(userName, group, session, callback);
            return;
        }

        if ((group.getMode() == 0) || ((group.getMode() == 8) && !admin)) {
            this.primaryHandler.checkUserExists(userName, group, session, admin, callback);
            return;
        }

        if ((group.getMode() == 4) || admin) {
            this.groupHandler.handle(userName, group, session, callback);
            return;
        }

        this.config.checkUserExists(userName, group, session, admin, callback);
    }

    /**
     * The password must be non-null, because its length is read at once, and an empty password
     * makes the user a guest. Unlike the admin parameter, isAdmin comes from the group's admin
     * list and also needs a password. The branches are tried in order and exactly one runs.
     */
    public final void routeTask(ConnectionInfo2 task, String userName, String password, boolean userExists, ChatGroup group, ChatRoom room, ClientSession session, boolean anonymous, boolean admin, ResponseCallback callback) {
        boolean isGuest = (password.length() == 0);
        boolean isAdmin = (group.hasAdmin(userName)) && (password.length() > 0);
        boolean isClient = ((ServerBootstrap2.getEditionChecker().getEdition().getRank() == 3) || (ServerBootstrap2.getEditionChecker()
            .getEdition().getRank() == 8)) && (ServerBootstrap2.hasClient(userName));

        // Guests are handled here only in unmuted rooms; a guest in a muted room falls through to
        // the mode-based branches below. The result goes through onError whether or not the guest
        // was accepted.
        if ((!this.getRoom().isMuted()) && (isGuest)) {
            ConnectionInfo2 result = task;
            if (result == null) {
                result = this.requestHandler.checkJoin(userName, password, group, session, null);
            }
            // a guest whose name passed the checks (12) is logged in (0)
            if (result.getPort() == 12) {
                result.setPort(0);
            }
            callback.onError(result, null);
        } else if ((isClient) && (!isGuest)) {
            this.localHandler.handleRequest(task, userName, password, userExists, group, room, session, callback);
        } else if ((anonymous) && (isAdmin) && (!isGuest)) {
            this.deliveryHandler.handleRequest(task, userName, password, userExists,
                group, room, session, callback);
        } else if ((group.getMode() == 0) || ((group.getMode() == 8) && !admin)) {
            this.primaryHandler.checkUserLogin(task, userName, password, userExists, group, room, session, anonymous, admin, callback);
        } else if ((group.getMode() == 4) || (admin)) {
            ConnectionInfo2 result = task;
            if (result == null) {
                result = this.groupHandler.checkJoin(userName, password, group, session, null);
            }
            // A non-admin needs a result of 12 to go on to the auth URL, while admins go to the
            // URL whatever the port. Example: a non-admin whose result is 3 gets it back at once.
            if ((result.getPort() != 12) && !admin) {
                callback.onError(result, null);
                return;
            }
            // the login is checked by the group's external authentication url
            UrlAuthDispatcher.dispatchAuth(group.getCharset(),
                group.buildLoginUrl(userName, password), callback, result);
        } else {
            // Fallback for modes other than 0, 4 and 8 when admin is false.
            this.config.checkUserLogin(task, userName, password, userExists, group, room, session, anonymous, admin, callback);
        }
    }

    public final boolean removeGroup(String guid) {
        return this.primaryHandler.deleteRoom(guid);
    }

    public final boolean removeGiftCategory(ConnectRequest request) {
        return this.primaryHandler.deleteGiftCategory(request);
    }

    public final boolean removeGift(ConnectRequest request, UserInfo user) {
        return this.primaryHandler.deleteGift(user);
    }

    public final boolean updateGiftCategory(ConnectRequest request) {
        return this.primaryHandler.deleteGiftByCategory(request);
    }

    public final boolean updateGift(ConnectRequest request, UserInfo user) {
        return this.primaryHandler.updateGift(request, user);
    }

    /**
     * This tests mode == 0, as addGroupLog and flushGroupLogs do, so group logs are deleted
     * through the handler that stored them.
     */
    public final boolean deleteGroupLog(TransferStats stats) {
        return this.getRoom().getLimiter().getMode() == 0 ? this.primaryHandler
                .deleteGroupLog(stats) : this.legacyHandler.deleteGroupLog(stats);
    }

    public final int countSearchUserProfiles(QueryOptions options) {
        return this.primaryHandler.countSearchUserProfiles(options);
    }

    public final boolean deleteGroupTrafficDaily(long traffic) {
        return this.primaryHandler.deleteGroupTrafficDaily(traffic);
    }

    public final boolean deleteGroupTrafficMonthly(long traffic) {
        return this.primaryHandler.deleteGroupTrafficMonthly(traffic);
    }

    public final boolean deleteGroupTrafficWeekly(long traffic) {
        return this.primaryHandler.deleteGroupTrafficWeekly(traffic);
    }

    public final boolean deleteGroupTrafficYearly(long traffic) {
        return this.primaryHandler.deleteGroupTrafficYearly(traffic);
    }

    public final boolean deleteRoomTrafficDaily(long traffic) {
        return this.primaryHandler.deleteRoomTrafficDaily(traffic);
    }

    public final boolean deleteRoomTrafficMonthly(long traffic) {
        return this.primaryHandler.deleteRoomTrafficMonthly(traffic);
    }

    public final boolean deleteRoomTrafficWeekly(long traffic) {
        return this.primaryHandler.deleteRoomTrafficWeekly(traffic);
    }

    public final boolean deleteRoomTrafficYearly(long traffic) {
        return this.primaryHandler.deleteRoomTrafficYearly(traffic);
    }

    @Override
    public final boolean updateClientConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateClientConfiguration(infoMsg) : this.legacyHandler
                .updateClientConfiguration(infoMsg);
    }

    @Override
    public final boolean updateColorConfiguration(String guid, Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateColorConfiguration(guid, infoMsg) : this.legacyHandler
                .updateColorConfiguration(guid, infoMsg);
    }

    /**
     * Each database-specific configuration method (common, Derby, HSQLDB, MySQL, Oracle, other)
     * switches on useNewPath, like the other configuration methods.
     */
    @Override
    public final boolean updateCommonDbConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateCommonDbConfiguration(infoMsg) : this.legacyHandler
                .updateCommonDbConfiguration(infoMsg);
    }

    @Override
    public final boolean updateDerbyDbConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateDerbyDbConfiguration(infoMsg) : this.legacyHandler
                .updateDerbyDbConfiguration(infoMsg);
    }

    @Override
    public final boolean updateLanguageConfiguration(String guid,
                                                     Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateLanguageConfiguration(guid, infoMsg) : this.legacyHandler
                .updateLanguageConfiguration(guid, infoMsg);
    }

    @Override
    public final boolean updateHsqldbDbConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateHsqldbDbConfiguration(infoMsg) : this.legacyHandler
                .updateHsqldbDbConfiguration(infoMsg);
    }

    @Override
    public final boolean updateSkinConfiguration(String guid, Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateSkinConfiguration(guid, infoMsg) : this.legacyHandler
                .updateSkinConfiguration(guid, infoMsg);
    }

    @Override
    public final boolean updateMysqlDbConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateMysqlDbConfiguration(infoMsg) : this.legacyHandler
                .updateMysqlDbConfiguration(infoMsg);
    }

    @Override
    public final boolean updateOtherDbConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateOtherDbConfiguration(infoMsg) : this.legacyHandler
                .updateOtherDbConfiguration(infoMsg);
    }

    @Override
    public final boolean updateOracleDbConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateOracleDbConfiguration(infoMsg) : this.legacyHandler
                .updateOracleDbConfiguration(infoMsg);
    }

    @Override
    public final boolean updateServerConfiguration(Message2 infoMsg) {
        return this.useNewPath() ? this.primaryHandler
                .updateServerConfiguration(infoMsg) : this.legacyHandler
                .updateServerConfiguration(infoMsg);
    }

    public final boolean updateRelatedSocialData(SocialAccount account) {
        return this.primaryHandler.updateRelatedSocialData(account);
    }

    public final boolean updateRoom(ChatRoom room) {
        return this.primaryHandler.updateRoom(room);
    }

    public final boolean updateRoomLoadState(String name, int onlineUsers,
                                             int maxOnlineUsers, long hit, boolean hasPassword, String language, Message2 desc, boolean lecture, String bMUId, String originId) {
        return this.primaryHandler.updateRoomLoadState(name, onlineUsers,
            maxOnlineUsers, hit, hasPassword, language, null, lecture, bMUId,
            originId);
    }

    public final boolean updatePaymentData(PaymentRecord payment) {
        return this.primaryHandler.updatePaymentData(payment);
    }

    public final boolean updatePayPerMinutesAvData(BasicRoomHandler avLog) {
        return this.primaryHandler.updatePayPerMinutesAvData(avLog);
    }

    public final boolean updatePayPerMinutesRoomData(ConnectionStats roomLog) {
        return this.primaryHandler.updatePayPerMinutesRoomData(roomLog);
    }

    public final boolean addRoomMasterBroadcastData(BroadcastRequest broadcast) {
        return this.primaryHandler.updateRoomMasterBroadcastData(broadcast);
    }

    /**
     * Room online-user lists are kept only by legacyHandler, and deleteRoomOnlineUsers uses the
     * same handler.
     */
    public final boolean updateRoomOnlineUserList(String roomName, String userList) {
        return this.legacyHandler.updateRoomOnlineUserList(roomName, userList);
    }

    public final FlagTextHolder updateUser(UserRecord record, UserProfile3 profile) {
        return this.primaryHandler.updateUser(record, profile);
    }

    public final boolean updateUserCredits(String userName, long credits, long oldCredits, long newCredits) {
        return this.primaryHandler.updateUserCredits(userName, credits, oldCredits, newCredits);
    }

    public final boolean updateUserCreditsAndGroup(String userName, long credits, String groupName, long expiry) {
        return this.primaryHandler.updateUserCreditsAndGroup(userName, credits, groupName, expiry);
    }

    public final boolean updateUserGroup(String userName, String groupName, long expiry) {
        return this.primaryHandler.updateUserGroup(userName, groupName, expiry);
    }

    public final boolean flushQueues() {
        return this.primaryHandler.updateGroupReachLicenseLimitLog();
    }

    /**
     * True when the server's user state has a retry count above 1, or rank 3 or 8. Example: retry
     * count 1 and rank 5 give false, so configuration goes to legacyHandler; retry count 2 gives
     * true for any rank. The value is read again on every call.
     */
    private boolean useNewPath() {
        UserProfile2 config = this.getRoom().getServerConfig()
            .getUserState();

        return (config.getRetryCount() > 1) || (config.getRank() == 3)
                || (config.getRank() == 8);
    }

    public final boolean track(RequestQuota quota) {
        return this.primaryHandler.updateKickMuteLimits(quota);
    }

    public final CopyOnWriteArrayList getSharedList() {
        return this.primaryHandler.getBanList();
    }

    /**
     * With an active session store, the request goes to an external auth URL, with a response
     * preset to port 3 and empty strings for the last two URL parts. Otherwise the DAO loads the
     * friend list and answers the callback.
     */
    public final void requestAuthUrl(String label, ResponseCallback callback) {
        if (this.getRoom().getSessionStore().isActive()) {
            ConnectionInfo2 response = new ConnectionInfo2();
            response.setPort(3);
            // groupHandler's room is the room given to the constructor, so this is the same
            // session store tested above.
            UrlAuthDispatcher.dispatchAuth(this.groupHandler.getRoom()
                    .getSessionStore()
                    .getCharset(), this.groupHandler.getRoom()
                    .getSessionStore()
                    .buildAuthUrl(0, label, "", ""),
                callback, response);
            return;
        }
        this.primaryHandler.loadFriendList(label, callback);
    }

    /**
     * Reads follow useNewPath just like the matching add and update methods. A value written under
     * one setting is read back from the same store only while that setting is unchanged.
     */
    @Override
    public final Message2 getClientConfiguration() {
        return this.useNewPath() ? this.primaryHandler.getClientConfiguration()
                : this.legacyHandler.getClientConfiguration();
    }

    @Override
    public final Message2 getColorConfiguration(String guid) {
        return this.useNewPath() ? this.primaryHandler
                .getColorConfiguration(guid) : this.legacyHandler
                .getColorConfiguration(guid);
    }

    @Override
    public final Message2 getCommonDbConfiguration() {
        return this.useNewPath() ? this.primaryHandler
                .getCommonDbConfiguration() : this.legacyHandler
                .getCommonDbConfiguration();
    }

    @Override
    public final Message2 getDerbyDbConfiguration() {
        return this.useNewPath() ? this.primaryHandler
                .getDerbyDbConfiguration() : this.legacyHandler
                .getDerbyDbConfiguration();
    }

    public final GiftCategoryList getSessionStore() {
        return this.primaryHandler.getGiftCategoryList();
    }

    public final UserCheckHandler getConfig() {
        return this.config;
    }

    public final String getServerName() {
        return this.primaryHandler.getGroupLicense();
    }

    public final ArrayList getGroupLogList(TransferStats stats) {
        return this.primaryHandler.getGroupLogList(stats);
    }

    /**
     * Templates come only from legacyHandler, whatever the modes or useNewPath say;
     * getPendingQueue, getActiveQueue and getTaskQueue below do the same.
     */
    public final KeyValuePair getHistoryLog() {
        return this.legacyHandler.getGroupPrivateMessageLogTemplate();
    }

    public final StatsCounter getStatusTracker() {
        return this.primaryHandler.getGroupReachLicenseLimitLog();
    }

    public final List getGroupTrafficDaily(DefaultHandlerTwo query) {
        return this.primaryHandler.getGroupTrafficDaily(query);
    }

    public final List getGroupTrafficMonthly(DefaultHandlerTwo query) {
        return this.primaryHandler.getGroupTrafficMonthly(query);
    }

    public final List getGroupTrafficWeekly(DefaultHandlerTwo query) {
        return this.primaryHandler.getGroupTrafficWeekly(query);
    }

    public final List getGroupTrafficYearly(DefaultHandlerTwo query) {
        return this.primaryHandler.getGroupTrafficYearly(query);
    }

    @Override
    public final Message2 getHsqldbDbConfiguration() {
        return this.useNewPath() ? this.primaryHandler
                .getHsqldbDbConfiguration() : this.legacyHandler
                .getHsqldbDbConfiguration();
    }

    @Override
    public final Message2 getLanguageConfiguration(String guid) {
        return this.useNewPath() ? this.primaryHandler
                .getLanguageConfiguration(guid) : this.legacyHandler
                .getLanguageConfiguration(guid);
    }

    public final ArrayList listSessions(RecordInfo record) {
        return this.primaryHandler.getMessageLogList(record);
    }

    @Override
    public final Message2 getMysqlDbConfiguration() {
        return this.useNewPath() ? this.primaryHandler
                .getMysqlDbConfiguration() : this.legacyHandler
                .getMysqlDbConfiguration();
    }

    @Override
    public final Message2 getOdbcDbConfiguration() {
        return this.useNewPath() ? this.primaryHandler
                .getOdbcDbConfiguration() : this.legacyHandler.getOdbcDbConfiguration();
    }

    @Override
    public final Message2 getOracleDbConfiguration() {
        return this.useNewPath() ? this.primaryHandler
                .getOracleDbConfiguration() : this.legacyHandler
                .getOracleDbConfiguration();
    }

    public final PaymentRecord getPaymentLog(String transactionId, double amount) {
        return this.primaryHandler.getPaymentLog(transactionId, amount);
    }

    public final int countPaymentLogs(ReportSearchCriteria query) {
        return this.primaryHandler.countPaymentLogs(query);
    }

    public final int countDistinctPaymentUsers(ReportSearchCriteria query) {
        return this.primaryHandler.countDistinctPaymentUsers(query);
    }

    public final ArrayList listEntriesByRange(ReportSearchCriteria query) {
        return this.primaryHandler.listDistinctPaymentUserNames(query);
    }

    public final ArrayList listPaymentLogs(ReportSearchCriteria query) {
        return this.primaryHandler.listPaymentLogs(query);
    }

    public final int countPayPerMinutesAv(ReportSearchCriteria query) {
        return this.primaryHandler.countPayPerMinutesAv(query);
    }

    public final int countDistinctPayPerMinutesAvUsers(ReportSearchCriteria query) {
        return this.primaryHandler.countDistinctPayPerMinutesAvUsers(query);
    }

    public final ArrayList listDistinctPayPerMinutesAvUsernames(ReportSearchCriteria query) {
        return this.primaryHandler.listDistinctPayPerMinutesAvUsernames(query);
    }

    public final ArrayList listPayPerMinutesAv(ReportSearchCriteria query) {
        return this.primaryHandler.listPayPerMinutesAv(query);
    }

    public final int countPayPerMinutesRoom(ReportSearchCriteria query) {
        return this.primaryHandler.countPayPerMinutesRoom(query);
    }

    public final int countDistinctPayPerMinutesRoomUsers(ReportSearchCriteria query) {
        return this.primaryHandler.countDistinctPayPerMinutesRoomUsers(query);
    }

    public final ArrayList getPayPerMinuteUserNames(ReportSearchCriteria query) {
        return this.primaryHandler.getPayPerMinuteUserNames(query);
    }

    public final ArrayList getPayPerMinuteRecords(ReportSearchCriteria query) {
        return this.primaryHandler.getPayPerMinuteRecords(query);
    }

    public final KeyValuePair getPendingQueue() {
        return this.legacyHandler.getPrivateMessageLogTemplate();
    }

    public final KeyValuePair getActiveQueue() {
        return this.legacyHandler.getPublicMessageLogTemplate();
    }

    public final ChatRoom findRoomById(String uuid) {
        return this.primaryHandler.getRoom(uuid);
    }

    public final long findUserId(String uuid) {
        return this.primaryHandler.getRoomIdByUuid(uuid);
    }

    public final ConcurrentHashMap getCacheMap() {
        return this.primaryHandler.getAllRooms();
    }

    public final KeyValuePair getTaskQueue() {
        return this.legacyHandler.getRoomListTemplate();
    }

    public final List getRoomTrafficDaily(ChannelInfo query) {
        return this.primaryHandler.getRoomTrafficDaily(query);
    }

    public final List getRoomTrafficMonthly(ChannelInfo query) {
        return this.primaryHandler.getRoomTrafficMonthly(query);
    }

    public final List getRoomTrafficWeekly(ChannelInfo query) {
        return this.primaryHandler.getRoomTrafficWeekly(query);
    }

    public final List getRoomTrafficYearly(ChannelInfo query) {
        return this.primaryHandler.getRoomTrafficYearly(query);
    }

    public final int countSendGiftData(ReportSearchCriteria query) {
        return this.primaryHandler.countSendGiftData(query);
    }

    public final int countSendGiftDataDistinctByUserName(ReportSearchCriteria query) {
        return this.primaryHandler.countSendGiftDataDistinctByUserName(query);
    }

    public final ArrayList getSendGiftDataDistinctByUserNames(ReportSearchCriteria query) {
        return this.primaryHandler.getSendGiftDataDistinctByUserNames(query);
    }

    public final ArrayList getGiftSendList(ReportSearchCriteria query) {
        return this.primaryHandler.getGiftSendList(query);
    }

    @Override
    public final Message2 getServerConfiguration() {
        return this.useNewPath() ? this.primaryHandler.getServerConfiguration()
                : this.legacyHandler.getServerConfiguration();
    }

    @Override
    public final Message2 getSkinConfiguration(String guid) {
        return this.useNewPath() ? this.primaryHandler
                .getSkinConfiguration(guid) : this.legacyHandler
                .getSkinConfiguration(guid);
    }

    public final ArrayList listMessagesByKey(String userName) {
        return this.primaryHandler.getSocialDataList(userName);
    }

    public final int countUpgradeMemberships(ReportSearchCriteria query) {
        return this.primaryHandler.countUpgradeMemberships(query);
    }

    public final int countUpgradeMembershipsByUsername(ReportSearchCriteria query) {
        return this.primaryHandler.countUpgradeMembershipsByUsername(query);
    }

    public final ArrayList getUpgradeMembershipUsernames(ReportSearchCriteria query) {
        return this.primaryHandler.getUpgradeMembershipUsernames(query);
    }

    public final ArrayList getUpgradeMembershipList(ReportSearchCriteria query) {
        return this.primaryHandler.getUpgradeMembershipList(query);
    }

    public final RequestQuota getUserProfile(UserSession userSession) {
        return this.primaryHandler.getUserProfile(userSession);
    }

    public final ArrayList listChannelMembers(String channel) {
        return this.primaryHandler.searchUserAccounts(null);
    }

    public final ArrayList listMessagesByType(QueryOptions options) {
        return this.primaryHandler.searchUserProfiles(options);
    }

    /**
     * Ban-list writes go to the DAO, and getSharedList reads the ban list back from that same DAO.
     */
    public final boolean updateBanList(BanReason[] bans) {
        return this.primaryHandler.updateBanList(bans);
    }

    /**
     * With the session store inactive, the DAO updates the friend list in a single call. Otherwise
     * one auth request is sent for each buddy in every group, so the callback can run many times.
     * Buddies whose counter is not 1, 2 or 3 send nothing.
     */
    public final void sendFileEvents(ServerRegistry registry, ResponseCallback callback) {
        if (!this.getRoom().getSessionStore().isActive()) {
            this.primaryHandler.updateFriendList(registry, callback);
        } else {
            BuddyGroup[] groups = registry.getGroups();
            for (int i = 0; i < groups.length; i++) {
                ConnectionInfo[] items = groups[i].getBuddies();
                for (int j = 0; j < items.length; j++) {
                    ConnectionInfo item = items[j];
                    // A new target for each buddy, preset to port 3, carries that buddy through to
                    // the callback.
                    ConnectionTarget target = new ConnectionTarget();
                    target.setPort(3);
                    target.setTarget(item);
                    // The counter maps to the URL's first argument as 1 to 1, 2 to 3 and 3 to 2,
                    // so the counter is not passed through as it is.
                    switch (item.getCounter()) {
                        case 1: {
                            UrlAuthDispatcher.dispatchAuth(this.groupHandler.getRoom()
                                    .getSessionStore()
                                    .getCharset(), this.groupHandler.getRoom()
                                    .getSessionStore()
                                    .buildAuthUrl(1, registry.getLabel(),
                                            item.getUrl(), item.getTitle()),
                                callback, target);
                            break;
                        }
                        case 2: {
                            UrlAuthDispatcher.dispatchAuth(this.groupHandler.getRoom()
                                    .getSessionStore()
                                    .getCharset(), this.groupHandler.getRoom()
                                    .getSessionStore()
                                    .buildAuthUrl(3, registry.getLabel(),
                                            item.getUrl(), item.getTitle()),
                                callback, target);
                            break;
                        }
                        case 3: {
                            UrlAuthDispatcher.dispatchAuth(this.groupHandler.getRoom()
                                    .getSessionStore()
                                    .getCharset(), this.groupHandler.getRoom()
                                    .getSessionStore()
                                    .buildAuthUrl(2, registry.getLabel(),
                                            item.getUrl(), item.getTitle()),
                                callback, target);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public final boolean updateGroupOnlineUsers(int groupId, int onlineUsers) {
        return this.primaryHandler.updateGroupOnlineUsers(groupId, onlineUsers);
    }

    /**
     * Unlike updateGroupOnlineUsers above, which goes to the DAO, the combined user and room count
     * goes to legacyHandler.
     */
    public final boolean updateGroupOnlineUsersAndRooms(int groupId,
                                                        int onlineUsers, int rooms) {
        return this.legacyHandler.updateGroupOnlineUsersAndRooms(groupId,
            onlineUsers, rooms);
    }

    /**
     * This uses the event filter's mode, as addMessageLog does, so a log is deleted from the store
     * it was written to.
     */
    public final boolean deleteMessageLog(RecordInfo record) {
        return (this.getRoom().getEventFilter().getMode() == 0) ? this.primaryHandler
                .deleteMessageLog(record) : this.legacyHandler
                .deleteMessageLog(record);
    }

    public final boolean deleteUser(String userName) {
        return this.primaryHandler.deleteUser(userName);
    }

    public final boolean isBannedName(String name) {
        return this.primaryHandler.deleteRoomBanList(name);
    }

    public final boolean addBans(String roomName, BanReason... bans) {
        return this.primaryHandler.deleteRoomBans(roomName, bans);
    }

    public final boolean deleteRoomOnlineUsers(String roomName) {
        return this.legacyHandler.deleteRoomOnlineUsers(roomName);
    }

    public final boolean removeFriend(String userName) {
        return this.primaryHandler.deleteBuddyByName(userName);
    }

    /**
     * Room list pages are built only by legacyHandler.
     */
    public final boolean generateRoomListPages() {
        return this.legacyHandler.generateRoomListPages();
    }

    public final boolean removeSocialData(String userName, SocialAccount account) {
        return this.primaryHandler.deleteSocialData(userName, account);
    }

    /**
     * Updates social data through primaryHandler.
     */
    public final boolean updateSocialData(String userName, SocialAccount account) {
        return this.primaryHandler.updateSocialData(userName, account);
    }
}
