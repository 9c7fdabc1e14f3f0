/*
 * Holds the state of one chat group, along with a static registry of all groups keyed by
 * lower-cased name. Members, guests, admins, banned and restricted names, rooms, channels,
 * policies, subscriptions, tickets and pending pushes live in concurrent maps and lists, each with
 * its own key case: admin and name lists are upper-cased, users, guests, channels, policies and
 * subscriptions are lower-cased, and rooms use the exact id. The constructor builds a ChatRouter
 * from the partner profile, and several helpers share that one storage; room removal, statistics
 * and log events all write through it. Sweep methods (expireTickets, expireRequests, purgeTickets,
 * closeRooms) drop aged entries. shutdown clears the collected state, rebuilds the storage-backed
 * helpers and removes the group from the registry.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class ChatGroup {

	/**
	 * Registry of live groups keyed by the lower-cased prefix passed to registerGroup. shutdown
	 * removes the entry keyed by the group's own rules name, so the entry only goes away there
	 * when the prefix equals that name ignoring case.
	 */
	private static ConcurrentHashMap groups = new ConcurrentHashMap();

	/**
	 * put replaces any group already held under the same lower-cased prefix. The start notice is
	 * then written to the new group's own storage log. A null prefix throws on toLowerCase.
	 */
	public static void registerGroup(final String namespacePrefix, final ChatGroup chatGroup) {
		groups.put(namespacePrefix.toLowerCase(), chatGroup);
		chatGroup.sendSystemMessage("Start chat group: " + namespacePrefix);
	}

	/**
	 * Lookup ignores case, because the key is lowered the same way registerGroup lowers it; null
	 * when no group is registered.
	 */
	public static ChatGroup findGroup(final String namespacePrefix) {
		return (ChatGroup) groups.get(namespacePrefix.toLowerCase());
	}

	/**
	 * Returns a snapshot array, so groups registered or removed afterwards do not show in it.
	 */
	public static ChatGroup[] allGroups() {
		return (ChatGroup[]) groups.values().toArray(new ChatGroup[0]);
	}

	public static int groupCount() {
		return groups.size();
	}

	public static boolean hasGroup(final String name) {
		return groups.containsKey(name.toLowerCase());
	}

	// ---- instance state ---------------------------------------------------

	private String clientId = "1";
	/**
	 * Limit on client sessions sharing one page index; 0 or less turns isDuplicateMessage off.
	 */
	private int maxDuplicates = 0;
	private boolean guestAllowed = true;
	private boolean chatEnabled = true;
	private int maxTopicLength = 32;
	private int maxNameLength = 32;
	private int maxMessageLength = 128;
	/**
	 * Set through setDatabaseMode and read back through getMode.
	 */
	private int mode = 0;
	private String loginUrl = "";
	private String charset = "UTF-8";
	private String description = "";
	/**
	 * setListLimit raises negative values to 0.
	 */
	private int listLimit = 1000;
	/**
	 * Returned by getRoomLimit; closeRooms runs kick expiry only while this is positive.
	 */
	private int retainCount = 15;
	private int timeout = 10000;
	private boolean moderated = false;
	private String displayName = "";
	private String rules = "";
	/**
	 * Admin accounts keyed by the upper-cased username, so admin lookups ignore case.
	 */
	private final ConcurrentHashMap admins = new ConcurrentHashMap();
	/**
	 * Guests keyed by the lower-cased user name of the session added.
	 */
	private final ConcurrentHashMap guests = new ConcurrentHashMap();
	/**
	 * Sessions keyed by the lower-cased name passed to addUser, which need not be the session's
	 * own name.
	 */
	private final ConcurrentHashMap users = new ConcurrentHashMap();
	/**
	 * Upper-cased names. The list keeps duplicates, and List.remove drops only the first copy, so
	 * a name added twice stays banned after one removeBannedName.
	 */
	private final CopyOnWriteArrayList bannedNames = new CopyOnWriteArrayList();
	/**
	 * Upper-cased names that canUseName refuses when asked to check them; removeRoom takes one
	 * copy off for each admin, moderator and master of the removed room.
	 */
	private final CopyOnWriteArrayList restrictedNames = new CopyOnWriteArrayList();
	/**
	 * Rooms keyed by the exact id given, with no case folding, unlike most maps here.
	 */
	private final ConcurrentHashMap rooms = new ConcurrentHashMap();
	/**
	 * Kept within 0..99 by setMaxRetries and read through both getMaxRetries and getRetryCount.
	 */
	private int maxAttempts = 5;
	/**
	 * Guarded by counterLock; nextSequence wraps it back to 0 past 999,999,999.
	 */
	private long sequence = 0L;
	/**
	 * Delayed pushes keyed by PendingPush id; expireRequests sends the due ones and drops them.
	 */
	private final ConcurrentHashMap pendingRequests = new ConcurrentHashMap();
	/**
	 * Names in insertion order, duplicates kept; getPendingNames copies them out.
	 */
	private final List invitees = new ArrayList();
	/**
	 * Handed out by getLock so callers can synchronize admin work on one shared object.
	 */
	private final Object adminLock = new Object();
	private String motd = "";
	private String rulesText = "";
	private int maxAdmins = 10;
	private String prefix = "";
	private boolean publicAccess = false;
	private boolean requireLogin = true;
	private boolean recordHistory = false;
	private final Object counterLock = new Object();
	private final MessageQueue commandQueue = new MessageQueue();
	private final MessageQueue eventQueue = new MessageQueue();
	/**
	 * Channels keyed by lower-cased name; canUseName also scans them by name and alias.
	 */
	private final ConcurrentHashMap channels = new ConcurrentHashMap();
	private final MessageLogSettings eventFilter = new MessageLogSettings();
	private final Limiter limiter = new Limiter();
	private final TaskRunner taskRunner;
	private boolean muted = false;
	private TimeZoneDateFormatter owner;
	
	private VideoAvatarConfig messageRouter;
	private Credentials credentials;
	private ChatRouter storage;
	private SessionManager sessionManager;
	/**
	 * Null means getServerConfig falls back to the server-wide value from ServerBootstrap2.
	 */
	private UserStateHolder serverConfigOverride = null;
	private final Object syncLock = new Object();
	private HandlerSelector httpClient;
	private ServerOptions eventHandler;
	/**
	 * Used by removeRoom to tell all clients that a room is gone.
	 */
	public RoomBroadcaster requestSender;
	public ResponseHandler responseHandler;
	/**
	 * Null until setLogger or setGroupLogger; shutdown strips its appenders and sets it back to
	 * null.
	 */
	private Logger logger = null;
	private boolean moderatorSeeIp = false;
	private FileTransferConfig config = new FileTransferConfig();
	private IdleTimeoutConfig security = new IdleTimeoutConfig();
	private AppSettings invitationSettings = new AppSettings();
	private SessionFlags messageStore = new SessionFlags();
	private Broadcaster broadcaster = new Broadcaster();
	private RoomSettings roomSettings = new RoomSettings();
	private ToggleState stats = new ToggleState();
	private DefaultHandler notifier = new DefaultHandler();
	private HandWritingSettings roomStore = new HandWritingSettings();
	private Dispatcher dispatcher = new Dispatcher();
	private Scheduler scheduler = new Scheduler();
	private CommandRouter commandRouter = new CommandRouter();
	private UploadSettings history = new UploadSettings();
	private LiveHelpSettings callback = new LiveHelpSettings();
	/**
	 * ClaimableTask entries keyed by ticketKey; reserveTicket adds them, and purgeTickets and
	 * releaseTicket remove them.
	 */
	private final ConcurrentHashMap tickets = new ConcurrentHashMap();
	private EmptyHandler policyManager = new EmptyHandler();
	private ToggleState inviteManager = new ToggleState();
	private MediaHandler mediaHandler = new MediaHandler();
	private FilterList nameFilters = new FilterList();
	private WebMessengerCommand driver = new WebMessengerCommand();
	private SessionStore sessionStore = new SessionStore();
	/**
	 * Count of taken licence slots, raised by nextSlot and lowered by releaseSlot; shutdown sets
	 * it to 0.
	 */
	private final AtomicInteger slotCounter = new AtomicInteger(0);
	private IdleTimer idleTimer = new IdleTimer();
	private ModeratorRoomSettings database = new ModeratorRoomSettings();
	/**
	 * Live client sessions; isDuplicateMessage counts them by page index, and shutdown messages
	 * each before clearing.
	 */
	private final ConnectionRegistry filterChain = new ConnectionRegistry();
	private ChatConfig userHandler;
	private SkinColorConfig roomBroker;
	private LanguageCache roomProvider;
	private ServerConfigLoader roomDirectory;
	private RoomBuilder roomBuilder = new RoomBuilder();
	private StatsCounter dataStore = new StatsCounter();
	private SkinManager ticketPool;
	private FileUploadSettings authenticator = new FileUploadSettings();
	private Logger chatLogger = null;
	private FileUploadSettings reporter = new FileUploadSettings();
	/**
	 * Zeroed by shutdown.
	 */
	private long createdAt;
	/**
	 * Holds the last blank-keyword, filter-driven result of searchRooms until it expires.
	 */
	private final TimedBuffer roomListCache = new TimedBuffer();
	private CreditManager syncer;
	/**
	 * Its word list, minimum and maximum steer the blank-keyword branch of searchRooms; shutdown
	 * replaces it with a fresh filter.
	 */
	private WordFilter roomFilter = new WordFilter();
	/**
	 * Backs isSilenced and setSilenced.
	 */
	private boolean publicList;
	private StatsCollector statsCollector;
	/**
	 * Tokens keyed by lower-cased label; expireTickets drops those older than 60 seconds.
	 */
	private final ConcurrentHashMap subscriptions = new ConcurrentHashMap();
	private TimingSettings rateTracker = new TimingSettings();
	/**
	 * Lower-cased names; an entry here makes canUseName refuse that name.
	 */
	private final ConcurrentHashMap policies = new ConcurrentHashMap();
	private final TrafficMonitor trafficMonitor;

	// ---- construction -----------------------------------------------------

	public ChatGroup(final UserProfile2 partner, final String clientId, final String rules) {

		// rules is the group's name: getGroupName and getServerName return it, and shutdown
		// unregisters under it.
		this.clientId = clientId;
		this.rules = rules;
		// storage is built first, because the five helpers that follow are all constructed on it.
		this.storage = new ChatRouter(partner, this, ServerBootstrap2.getServerHandler());
		this.roomDirectory = new ServerConfigLoader(this.storage);
		this.userHandler = new ChatConfig(this.storage);
		this.ticketPool = new SkinManager(this.storage);
		this.roomBroker = new SkinColorConfig(this.storage);
		this.roomProvider = new LanguageCache(this.storage);
		
		// Both helpers receive the group itself.
		this.requestSender = new RoomBroadcaster(this);
		this.responseHandler = new ResponseHandler(this);
		
		this.credentials = new Credentials();
		
		this.sessionManager = new SessionManager(this);
		this.sessionManager.initialize();
		
		this.httpClient = new HandlerSelector(partner);
		
		
		this.messageRouter = new VideoAvatarConfig(this);
		
		this.taskRunner = new TaskRunner(this);

		this.trafficMonitor = new TrafficMonitor(this);

		this.statsCollector = new StatsCollector();
		
		this.syncer = new CreditManager(this);
		
		final String v = ServerBootstrap2.dataPath + SystemInfo.FILE_SEPARATOR + rules + SystemInfo.FILE_SEPARATOR + "userinfo";
	}

	// ---- member accessors -------------------------------------------------

	public final void addAdmin(final UserAccount account) {
		// Upper-casing makes admin names case-insensitive. An existing admin is not replaced; a
		// system message is logged and the call has no other effect.
		final String key = account.getUsername().toUpperCase();
		if (!admins.containsKey(key)) {
			admins.put(key, account);
		} else {
			sendSystemMessage("Group " + rules + " add admin user failed : " + key + " is already admin user");
		}
	}

	/**
	 * A guest with the same lower-cased name is replaced.
	 */
	public final void addMember(final UserSession newMember) {
		guests.put(newMember.getUserName().toLowerCase(), newMember);
	}

	/**
	 * A request with the same id replaces the earlier one.
	 */
	public final void addPendingRequest(final PendingPush pr) {
		pendingRequests.put(pr.getId(), pr);
	}

	public final void addPolicy(final String name, final ServiceHandle policy) {
		policies.put(name.toLowerCase(), policy);
	}

	/**
	 * Upper-cased with no duplicate check; see bannedNames for how removal behaves.
	 */
	public final void addBannedName(String name) {
		bannedNames.add(name.toUpperCase());
	}

	/**
	 * Replaces any room already stored under the same exact id.
	 */
	public final void addRoom(final String id, final ChatRoom room) {
		rooms.put(id, room);
	}

	public final void addRestrictedName(String name) {
		restrictedNames.add(name.toUpperCase());
	}

	public final void addInvitee(String name) {
		invitees.add(name);
	}

	public final void addSubscription(final TokenInfo token) {
		subscriptions.put(token.getLabel().toLowerCase(), token);
	}

	/**
	 * The lookup key is the name argument, lowered; findUserByName and removeUser must be given
	 * the same name.
	 */
	public final void addUser(final String name, final UserSession user) {
		users.put(name.toLowerCase(), user);
	}

	/**
	 * Strips a trailing "[..." part when suffix is non-empty (only its presence matters, not its
	 * content), then rejects the name at the first failed check. Those checks are: empty, blank,
	 * leading or trailing whitespace, longer than limit, "..", CR or LF, characters refused by
	 * containsInvalidChars, or a change made by the name filters. Null and any exception both give
	 * false.
	 */
	public final boolean isValidName(final String name, final int limit, final boolean applyFilters, final String suffix) {
		if (name == null) {
			return false;
		}
		try {
			final String value = stripSuffix(name, suffix != null && suffix.length() > 0);
			final int vl = value.length();
			// trim removes leading and trailing chars up to U+0020, so " Al" has vl 3 and vl2 2
			// and is refused at the vl != vl2 check.
			final int vl2 = value.trim().length();
			if (vl == 0) {
				return false;
			} else if (vl2 == 0) {
				return false;
			} else if (vl != vl2) {
				return false;
			} else if (vl > limit) {
				return false;
			} else if (value.indexOf("..") != -1) {
				return false;
			} else if (value.indexOf('\r') != -1) {
				return false;
			} else if (value.indexOf('\n') != -1) {
				return false;
			} else if (containsInvalidChars(value)) {
				return false;
			} else if (applyFilters) {
				// The filter check runs only when asked for and when the filter list is enabled.
				// The name passes only if filterText leaves it unchanged apart from case. With a
				// denied pattern for "bad" and the replacement "***", "badguy" becomes "***guy"
				// and is refused.
				if (nameFilters.isEnabled() && !filterText(value).equalsIgnoreCase(value)) {
					return false;
				}
			}
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	public final void clearAdmins() {
		admins.clear();
	}

	public final void clearBannedNames() {
		bannedNames.clear();
	}

	/**
	 * Works on subscriptions, not tickets. Each token's getCount() is read as a millisecond time,
	 * and tokens more than 6 * 10 * 1000 = 60,000 ms older than now are removed. For example,
	 * count 1,000,000 at now 1,060,001 is removed. The snapshot array lets removal happen during
	 * the loop.
	 */
	public final void expireTickets() {
		final TokenInfo[] tkns = (TokenInfo[]) subscriptions.values().toArray(new TokenInfo[0]);
		final long mill = System.currentTimeMillis();
		for (final TokenInfo tkn : tkns) {
			if (tkn.getCount() + 6L * 10L * 1000L < mill) {
				removeSubscription(tkn.getLabel());
			}
		}
	}

	/**
	 * True for a blank value, or when any index holds a supplementary code point, an
	 * identifier-ignorable code point, or a space or whitespace code point above 128. codePointAt
	 * at the high surrogate of a pair returns the full supplementary value, so any character
	 * outside the BMP is refused. An ASCII space inside a name ("A B") passes.
	 */
	public final boolean containsInvalidChars(final String value) {
		if (value.trim().length() == 0) {
			return true;
		} else {
			for (int i1 = 0, i2 = value.length(); i1 < i2; i1++) {
				final int cp = value.codePointAt(i1);
				if (Character.isSupplementaryCodePoint(cp) || Character.isIdentifierIgnorable(cp)) {
					return true;
				} else if (!(cp >= 0 && cp <= 128) && (Character.isSpaceChar(cp) || Character.isWhitespace(cp))) {
					// non-ASCII space characters are rejected
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns the count after the decrement; nothing stops it from going below 0.
	 */
	public final int releaseSlot() {
		return slotCounter.decrementAndGet();
	}

	/**
	 * Removes the room and frees every name it had restricted: admins, moderators and room
	 * masters. canUseName() can then hand those names out again. Clients
	 * are told only when a room was actually removed; otherwise null is returned and nothing is
	 * sent.
	 */
	public final ChatRoom removeRoom(final String roomId) {
		final ChatRoom room = detachRoom(roomId);
		if (room != null) {
			Iterator it1 = room.iterateAdmins();
			while (it1.hasNext()) {
				removeRestrictedName((String) it1.next());
			}
			it1 = room.iterateModerators();
			while (it1.hasNext()) {
				removeRestrictedName((String) it1.next());
			}
			for (final ContainerInfo obj : room.getBroadcast().getStatusList().getMasters()) {
				removeRestrictedName(obj.getName());
			}
			// The room is reset only after its names are freed, and its storage rows are deleted
			// before clients hear of the removal.
			room.reset();
			storage.removeGroup(roomId);
			storage.deleteRoomOnlineUsers(roomId);
			final Message2 packet = new Message2("RemoveRoom");
			packet.putField("id", roomId);
			requestSender.broadcastToAll(packet, true);
		}
		return room;
	}

	/**
	 * Applies each denied pattern in turn, replacing all matches with the filter's pattern string,
	 * and stops early once the whole text equals that string. Patterns "bad" then "guy" with
	 * replacement "***" turn "badguy" into "***guy", then "******". The replacement passes through
	 * Matcher.replaceAll, so '$' and '\' in it act as group references and escapes; any exception
	 * returns the unfiltered input.
	 */
	public final String filterText(String text) {
		final String pattern = nameFilters.getPattern();
		final String result = text;
		try {
			final Iterator it1 = nameFilters.deniedIterator();
			while (it1.hasNext()) {
				final Pattern p = (Pattern) it1.next();
				text = p.matcher(text).replaceAll(pattern);
				if (text.equals(pattern)) {
					break;
				}
			}
		} catch (final Exception e) {
			return result;
		}
		return text;
	}

	/**
	 * Snapshot of the admin accounts in map order.
	 */
	public final UserAccount[] getAdmins() {
		return (UserAccount[]) admins.values().toArray(new UserAccount[0]);
	}

	public final UserAccount getAdmin(final String name) {
		// Upper-cased like addAdmin, so the lookup ignores case.
		return (UserAccount) admins.get(name.toUpperCase());
	}

	/**
	 * Counts the users whose isHidden() returns true; guests are not counted.
	 */
	public final int countActiveUsers() {
		int count = 0;
		final Iterator it1 = getUserIterator();
		while (it1.hasNext()) {
			if (((UserSession) it1.next()).isHidden()) {
				count += 1;
			}
		}
		return count;
	}

	public final ServerOptions getEventHandler() {
		return eventHandler;
	}

	/**
	 * Each room in the storage cache is locked, relabelled, stamped with one shared start time,
	 * zeroed, given an empty online list, and registered under its room key rather than its room
	 * id. One load-state update with zero counts for the app id follows the loop.
	 */
	public void refreshRooms() {
		final long now = System.currentTimeMillis();
		for (final Iterator it1 = storage.getCacheMap().values().iterator(); it1.hasNext();) {
			final ChatRoom room = (ChatRoom) it1.next();
			room.setLocked(true);
			room.setRoomLabel(ServerBootstrap2.getServerConfig());
			room.setStartTime(now);
			room.setUserCount(0);
			storage.updateRoomOnlineUserList(room.getRoomId(), "");
			// addRoom replaces any room already held under the same key.
			addRoom(room.getRoomKey(), room);
		}
		storage.updateRoomLoadState(ServerBootstrap2.getServerConfig().getAppId(), 0,
				0, now, true, "", null, false, null, null);
	}

	public final SessionFlags getMessageStore() {
		return messageStore;
	}

	/**
	 * Both values are URL-encoded in the group charset (a space becomes '+') and substituted for
	 * %username% and %password% in the login URL. Substitution happens only after both encodings
	 * succeed, so an unsupported charset or a null argument returns the template unchanged.
	 */
	public final String buildLoginUrl(String username, String password) {
		String value = loginUrl;
		try {
			username = URLEncoder.encode(username, charset);
			password = URLEncoder.encode(password, charset);
			value = value.replace("%username%", username);
			value = value.replace("%password%", password);
		} catch (final Exception e) {
		}
		return value;
	}

	public final String getLoginUrl() {
		return loginUrl;
	}
	
	public final SessionManager getSessionManager(){
		return sessionManager;
	}
	
	public final Dispatcher getDispatcher(){
		return dispatcher;
	}

	public final ToggleState getStats() {
		return stats;
	}

	public final TaskRunner getTaskRunner() {
		return taskRunner;
	}

	public final ChatConfig getUserHandler() {
		return userHandler;
	}

	public final Object getSyncLock() {
		return syncLock;
	}

	public final MediaHandler getMediaHandler() {
		return mediaHandler;
	}

	public final SkinColorConfig getRoomBroker() {
		return roomBroker;
	}

	public final ChatRouter getStorage() {
		return storage;
	}

	public final FileUploadSettings getReporter() {
		return reporter;
	}

	public final FileUploadSettings getAuthenticator() {
		return authenticator;
	}

	public final Object getLock() {
		return adminLock;
	}

	public final boolean isModeratorSeeIp() {
		return moderatorSeeIp;
	}

	public final CommandRouter getCommandRouter() {
		return commandRouter;
	}

	public final int getSlotCount() {
		return slotCounter.get();
	}

	/** The users that take a licence slot (ConnectionLimiter). */
	public final int getAtomicCount() {
		return slotCounter.get();
	}

	public final Scheduler getScheduler() {
		return scheduler;
	}

	public final FileTransferConfig getConfig() {
		return config;
	}

	public final FilterList getNameFilters() {
		return nameFilters;
	}

	public final String getPrefix() {
		return prefix;
	}

	public final EmptyHandler getPolicyManager() {
		return policyManager;
	}

	public final TimeZoneDateFormatter getOwner() {
		return owner;
	}

	public final String getClientId() {
		return clientId;
	}

	/** The group id (getClientId) under the names the group DAO reads it by. */
	public final String getGroupId() { return clientId; }

	public final String getChatGroupId() { return clientId; }

	public final String getId() { return clientId; }

	public final LiveHelpSettings getCallback() {
		return callback;
	}

	public final Logger getLogger() {
		return logger;
	}

	public final Limiter getLimiter() {
		return limiter;
	}

	public final String getGroupName() {
		return rules;
	}

	public final String getServerName() {
		return rules;
	}

	public final StatsCounter getDataStore() {
		return dataStore;
	}

	public final WebMessengerCommand getDriver() {
		return driver;
	}

	/**
	 * The Random is seeded with the current millisecond, so two calls in the same millisecond
	 * return the same name. nextLong % 10000 lies in -9999..9999 and abs maps it to 0..9999;
	 * prefix "guest" gives "guest0" to "guest9999". No existing name is checked here.
	 */
	public static String generateUniqueName(final String prefix) {
		final Random random = new Random(System.currentTimeMillis());
		final long l = Math.abs(random.nextLong() % 10000L);
		return prefix + l;
	}

	public final HandWritingSettings getRoomStore() {
		return roomStore;
	}

	public final UploadSettings getHistory() {
		return history;
	}

	/**
	 * Returns null when the ticket was newly reserved, and the existing task when the name/ticket
	 * pair is already held. When the invitation settings' timeout is 0 or less, reservation is off and
	 * null is always returned.
	 */
	public final ClaimableTask reserveTicket(final String name, final String ticket) {
		if (invitationSettings.getTimeoutMillis() > 0) {
			// The key is built from the lower-cased name and ticket, so reservations ignore case.
			final String key = ticketKey(name, ticket);
			final ClaimableTask task = new ClaimableTask(key, System.currentTimeMillis());
			// putIfAbsent stores the new task only when the key is free and returns the earlier
			// task otherwise; the stored task's timestamp is what purgeTickets ages.
			return (ClaimableTask) tickets.putIfAbsent(ticketKey(name, ticket), task);
		} else {
			return null;
		}
	}

	public final AppSettings getInvitationSettings() {
		return invitationSettings;
	}

	public final int getMode() {
		return mode;
	}

	public final SessionStore getSessionStore() {
		return sessionStore;
	}

	public final DefaultHandler getNotifier() {
		return notifier;
	}

	public final int getRoomLimit() {
		return retainCount;
	}

	public final LanguageCache getRoomProvider() {
		return roomProvider;
	}

	public final UserStateHolder getServerConfig() {
		// An override set through setServerConfig wins; null restores the server-wide value.
		if (serverConfigOverride == null) {
			return ServerBootstrap2.getEditionChecker();
		}
		return serverConfigOverride;
	}

	public final ToggleState getInviteManager() {
		return inviteManager;
	}

	public final String getLogoHref() {
		return motd;
	}

	public final String getLogoSrc() {
		return rulesText;
	}

	public final int getMaxRetries() {
		return maxAttempts;
	}

	/** The size of a room's recent-message buffer ("mcme"), as the rooms and Login read it. */
	public final int getRetryCount() {
		return maxAttempts;
	}

	public final int getTimeoutMillis() {
		return timeout;
	}

	public final int getMaxDuplicates() {
		return maxDuplicates;
	}

	public final int getMaxMessageLength() {
		return maxMessageLength;
	}

	public final int getMaxNameLength() {
		return maxNameLength;
	}

	public final int getMaxTopicLength() {
		return maxTopicLength;
	}

	public final MessageLogSettings getEventFilter() {
		return eventFilter;
	}

	public final RoomSettings getRoomSettings() {
		return roomSettings;
	}

	public final ModeratorRoomSettings getDatabase() {
		return database;
	}

	public final IdleTimeoutConfig getSecurity() {
		return security;
	}

	public final TrafficMonitor getTrafficMonitor() {
		return trafficMonitor;
	}

	public final IdleTimer getIdleTimer() {
		return idleTimer;
	}

	public final Iterator getGuestIterator() {
		return guests.values().iterator();
	}

	public final Credentials getCredentials() {
		return credentials;
	}

	public final Logger getChatLogger() {
		return chatLogger;
	}

	public final int getMaxAdmins() {
		return maxAdmins;
	}

	public final MessageQueue getEventQueue() {
		return eventQueue;
	}

	public final MessageQueue getCommandQueue() {
		return commandQueue;
	}

	/** server-api@enable, set by ConfigLoader.loadServerApiSettings. */
	private boolean serverApiEnabled = false;

	/** server-api/auth-password; empty turns the password check of the http APIs off. */
	private String apiPassword = "";

	/** server-api/allow-access-from: the hosts the http pages and APIs answer. */
	private final HostAllowList allowedAddresses = new HostAllowList();

	public final void setServerApiEnabled(final boolean serverApiEnabled) {
		this.serverApiEnabled = serverApiEnabled;
	}

	public final void setApiPassword(final String apiPassword) {
		// Null is stored as the empty string, so callers never get null from getApiPassword.
		this.apiPassword = apiPassword == null ? "" : apiPassword;
	}

	public final String getApiPassword() {
		return apiPassword;
	}

	public final void addAllowedAddress(final String host) throws java.net.UnknownHostException {
		allowedAddresses.addHost(host);
	}

	public final HostAllowList getAllowedAddresses() {
		return allowedAddresses;
	}

	/** The group's language packs, kept by its storage. */
	private LanguageCache messageCatalog;

	/**
	 * Built lazily on first call. The method is synchronized on the group, so concurrent first
	 * calls share one catalog. It is a LanguageCache separate from roomProvider.
	 */
	public final synchronized LanguageCache getMessageCatalog() {
		if (messageCatalog == null) {
			messageCatalog = new LanguageCache(storage);
		}
		return messageCatalog;
	}

	/**
	 * Returns 1 to 999,999,999, then wraps: the step after 999,999,999 reaches 1,000,000,000,
	 * which is reset and returned as 0, and the next call gives 1. A new Long is boxed each time
	 * under counterLock.
	 */
	public final Long nextSequence() {
		synchronized (counterLock) {
			sequence += 1L;
			if (sequence > 999999999L) {
				sequence = 0L;
			}
			return new Long(sequence);
		} 
	}

	public final PresenceInfo findChannel(final String id) {
		return (PresenceInfo) channels.get(id.toLowerCase());
	}

	public final ChatRoom findRoom(final String id) {
		return (ChatRoom) rooms.get(id);
	}

	/**
	 * Compares upper-cased room names over a snapshot. ConcurrentHashMap defines no iteration
	 * order, so when two rooms share a name, either may be returned.
	 */
	public final ChatRoom findRoomByName(final String name) {
		ChatRoom result = null;
		final String value = name.toUpperCase();
		final ChatRoom[] arr;
		for (final ChatRoom room : arr = getRooms()) {
			if (value.equals(room.getRoomName().toUpperCase())) {
				result = room;
				break;
			}
		}
		return result;
	}

	/**
	 * Role 4 gets every room sorted by userComparator, with no filter or visibility check.
	 * Otherwise a blank keyword with a word list looks rooms up by each word as an id. A blank
	 * keyword without one walks rooms, sorted by userRoleComparator when the minimum is set. It
	 * stops once the minimum count is reached and skips rooms with fewer users than the maximum. A
	 * keyword keeps rooms whose key contains it. The result is always sorted by userComparator.
	 */
	public final ArrayList searchRooms(final int role, final String keyword) {
		if (role == 4) {
			return sortedRooms(ChatRoom.userComparator);
		}
		final int length = keyword.trim().length();
		// Only blank-keyword searches with some filter setting are cached; keyword searches are
		// always rebuilt.
		final boolean shouldCache = length == 0 && (roomFilter.getWordCount() > 0 || roomFilter.getMinLength() > 0 || roomFilter.getMaxLength() > 0);
		if (shouldCache && roomListCache.getItems() != null && !roomListCache.isExpired()) {
			// A fresh cache hit returns the cached list instance itself.
			return roomListCache.getItems();
		}
		final ArrayList result = new ArrayList();
		final ChatRoom[] rooms1;
		if (length == 0 && roomFilter.getWordCount() > 0) {
			for (final String name : roomFilter.getWords()) {
				final ChatRoom room = findRoom(name);
				if ((room != null) && isRoomVisible(room, role)) {
					result.add(room);
				}
			}
		} else {
			if (length == 0 && roomFilter.getMinLength() > 0) {
				rooms1 = (ChatRoom[]) sortedRooms(ChatRoom.userRoleComparator).toArray(new ChatRoom[0]);
			} else {
				rooms1 = getRooms();
			}
			for (final ChatRoom room : rooms1) {
				if (isRoomVisible(room, role)) {
					if (length == 0) {
						// With minimum 3 and maximum 2, rooms with 5, 4, 1 and 3 users give 5 and
						// 4, skip 1, and add 3. The fourth visible room then hits the count of 3
						// and ends the loop. With both at 0, every visible room passes, since no
						// count is below 0.
						if (roomFilter.getMinLength() > 0 && result.size() >= roomFilter.getMinLength()) {
							break;
						} else if (room.getUserCount() < roomFilter.getMaxLength()) {
							continue;
						}
					} else if (!XmlUtil.containsValue(keyword, room.getRoomKey())) {
						continue;
					}
					result.add(room);
				}
			}
		}
		Collections.sort(result, ChatRoom.userComparator);
		if (shouldCache) {
			roomListCache.setItems(result);
			roomListCache.setTimestamp(System.currentTimeMillis());
		}
		return result;
	}

	public final WordFilter getRoomFilter() {
		return roomFilter;
	}

	public final ChatRoom[] getRooms() {
		return (ChatRoom[]) rooms.values().toArray(new ChatRoom[0]);
	}

	/**
	 * Returns a "RoomList" holding at most the first 30 search results. The room under excludeKey
	 * is appended when it exists and was not in the results. Every later result is queued as
	 * "InitRoomList" pushes of up to 30 rooms, each due 200 ms after the previous one. A null
	 * excludeKey throws.
	 */
	public final Message2 buildRoomListPacket(final int role, final String keyword, final String excludeKey, final Connection2 inbound) {
		final ArrayList roomList = searchRooms(role, keyword);
		final Message2 packet = new Message2("RoomList");
		int count = 0;
		final int size = roomList.size();
		int maxSize = 30;
		int i1 = 0;
		while (i1 < size) {
			if (count == maxSize) {
				break;
			}
			final ChatRoom room = (ChatRoom) roomList.get(i1);
			count += 1;
			packet.addChild(room.buildRoomState("room", role));
			i1 += 1;
		}
		if (excludeKey.length() > 0) {
			final ChatRoom exclude = findRoom(excludeKey);
			if (exclude != null && !roomList.contains(exclude)) {
				packet.addChild(exclude.buildRoomState("room", role));
			}
		}
		maxSize = 30;
		// For 75 rooms, 30 go out now and ceil(45 / 30) = 2 batches follow: 30 rooms at +200 ms
		// and 15 at +400 ms. With 30 or fewer rooms this is 0.
		final int remaining = (int) Math.ceil((double) (size - count) / maxSize);
		final long timestamp = System.currentTimeMillis();
		long deliverAt = timestamp;
		int i2 = 0;
		// the remaining rooms are sent later in batches, 200 ms apart
		while (i2 < remaining) {
			deliverAt += 200L;
			final Message2 batch = new Message2("InitRoomList");
			i1 = 0;
			while (i1 < maxSize) {
				if (count >= size) {
					break;
				}
				final ChatRoom room = (ChatRoom) roomList.get(count);
				count += 1;
				batch.addChild(room.buildRoomState("room", role));
				i1 += 1;
			}
			// Each batch gets a fresh sequence id and is sent by expireRequests once its time
			// comes.
			addPendingRequest(new PendingPush(null, "", nextSequence(), batch, deliverAt, inbound));
			i2 += 1;
		}
		return packet;
	}

	public final int countRooms() {
		return rooms.size();
	}

	public final String[] getPendingNames() {
		return (String[]) invitees.toArray(new String[0]);
	}

	public final String getGroupDisplayName() {
		return displayName;
	}

	public final ServerConfigLoader getRoomDirectory() {
		return roomDirectory;
	}

	public final String getDescription() {
		return description;
	}

	public final SkinManager getTicketPool() {
		return ticketPool;
	}

	public final RoomBuilder getRoomBuilder() {
		return roomBuilder;
	}

	/**
	 * Builds a new list on each call, so sorting it leaves the room map untouched.
	 */
	public final ArrayList sortedRooms(final Comparator comparator) {
		final ArrayList result = new ArrayList();
		for (final Object room : rooms.values()) {
			result.add((ChatRoom) room);
		}
		Collections.sort(result, comparator);
		return result;
	}

	public final long getCreatedAt() {
		return createdAt;
	}

	public final int getListLimit() {
		return listLimit;
	}

	public final String getCharset() {
		return charset;
	}

	public final UserSession findUserByName(final String name) {
		return (UserSession) users.get(name.toLowerCase());
	}

	/**
	 * Tries the lower-cased key first, then scans users for a case-insensitive match on user name
	 * or nickname and returns the first hit. Guests are not searched.
	 */
	public final UserSession findMember(final String name) {
		UserSession user = findUserByName(name);
		if (user == null) {
			final Iterator it1 = getUserIterator();
			while (it1.hasNext()) {
				final UserSession obj = (UserSession) it1.next();
				if (obj.getUserName().equalsIgnoreCase(name) || obj.getNickname().equalsIgnoreCase(name)) {
					user = obj;
					break;
				}
			}
		}
		return user;
	}

	public final StatsCollector getStatsCollector() {
		return statsCollector;
	}

	public final int getUserCount() {
		return users.size();
	}

	public final ConnectionRegistry getFilterChain() {
		return filterChain;
	}

	public final Iterator getUserIterator() {
		return users.values().iterator();
	}

	public final HandlerSelector getHttpClient() {
		return httpClient;
	}

	public final TimingSettings getRateTracker() {
		return rateTracker;
	}

	public final CreditManager getSyncer() {
		return syncer;
	}

	public final VideoAvatarConfig getMessageRouter() {
		return messageRouter;
	}

	public final Broadcaster getBroadcaster(){
		return broadcaster;
	}

	/**
	 * Works from a snapshot. A request is dropped only when deliverIfDue reports true, so pushes
	 * that are not yet due stay queued for the next sweep.
	 */
	public final void expireRequests() {
		final long l = System.currentTimeMillis();
		if (pendingRequests.isEmpty()) {
			return;
		}
		for (final PendingPush pr : (PendingPush[]) pendingRequests.values().toArray(new PendingPush[0])) {
			if (pr.deliverIfDue(l)) {
				pendingRequests.remove(pr.getId());
			}
		}
	}

	public final int nextSlot() {
		return slotCounter.incrementAndGet();
	}

	public final boolean hasAdmin(final String name) {
		return admins.containsKey(name.toUpperCase());
	}

	public final boolean isPublicAccess() {
		return publicAccess;
	}

	public final boolean isSilenced() {
		return publicList;
	}

	public final boolean isRequireLogin() {
		return requireLogin;
	}

	public final boolean isMuted() {
		return muted;
	}

	public final boolean isGuestAllowed() {
		return guestAllowed;
	}

	public final boolean isMultiLoginAllowed() {
		return recordHistory;
	}

	public final boolean isModerated() {
		return moderated;
	}

	public final boolean isChatEnabled() {
		return chatEnabled;
	}

	/**
	 * Refuses the name at the first match in this order: banned; restricted (only when
	 * checkRestricted); an admin; reserved by the session manager; held by a member other than
	 * skip; a policy key; a channel by key, name or alias. True comes only when every check
	 * passes. A caller re-checking its own name passes its session as skip, so its own membership
	 * does not count.
	 */
	public final boolean canUseName(final String name, final boolean checkRestricted, final UserSession skip) {
		if (isBanned(name)) {
			return false;
		} else if (checkRestricted && restrictedNames.contains(name.toUpperCase())) {
			return false;
		} else if (hasAdmin(name)) {
			return false;
		} else if (sessionManager.isReserved(new RangeEntry(name, null, null))) {
			return false;
		} else {
			final UserSession member = findMember(name);
			if (member == null || (skip != null && member.equals(skip))) {
				if (policies.get(name.toLowerCase()) == null) {
					PresenceInfo c = findChannel(name);
					if (c == null) {
						final Iterator it1 = channels.values().iterator();
						while (it1.hasNext()) {
							final PresenceInfo obj = (PresenceInfo) it1.next();
							if (obj.getName().equalsIgnoreCase(name) || obj.getAlias().equalsIgnoreCase(name)) {
								c = obj;
								break;
							}
						}
					}
					if (c == null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Fixed at 128 characters: 128 passes and 129 fails. A null message throws.
	 */
	public static boolean isWithinMessageLength(final String message) {
		if (message.length() > 128 ) {
			return false;
		}
		return true;
	}

	/**
	 * Counts client sessions whose page index equals the argument and reports true once the count
	 * reaches maxDuplicates. With a limit of 3, two matching sessions give false and three give
	 * true. Addresses ServerBootstrap2 lists as unlimited are exempt.
	 */
	public final boolean isDuplicateMessage(final String pageIndex) {
		if (maxDuplicates <= 0) {
			return false;
		} else if (ServerBootstrap2.isNoLimitIp(pageIndex)) {
			return false;
		} else {
			int sent = 0;
			boolean result = false;
			for (final ClientSession client : filterChain.getAll()) {
				if (pageIndex.equals(client.getPageIndex())) {
					sent += 1;
					if (sent >= maxDuplicates) {
						result = true;
						break;
					}
				}
			}
			return result;
		}
	}

	public final boolean isBanned(final String name) {
		return bannedNames.contains(name.toUpperCase());
	}

	/**
	 * Stamps the text with the current time, the group id and name, and the owner formatter, then
	 * queues it in the storage group log.
	 */
	public final void sendSystemMessage(final String message) {
		final long now = System.currentTimeMillis();
		storage.addGroupLog(new GroupLogEvent(clientId, rules, now, message, owner));
	}

	/**
	 * Writes only while eventFilter.isMuted() is true, always with type 0. The event is tied to
	 * the room and its key only when isHidden() is also true and a room is given; otherwise the
	 * room is null and the key is "-1".
	 */
	public final void logEvent(final String actor,
			final String level,
			final String option1,
			final String option2,
			final String option3,
			final String msgId,
			final String utcTime, final ChatRoom room) {
		if (eventFilter.isMuted()) {
			final long now = System.currentTimeMillis();
			RoomLogEvent event = null;
			if (eventFilter.isHidden() && room != null) {
				event = new RoomLogEvent(clientId, rules, room, room.getRoomKey(), 0, now,
						actor, level, option1, option2, option3, msgId, utcTime, owner);
			} else {
				event = new RoomLogEvent(clientId, rules, null, "-1", 0, now,
						actor, level, option1, option2, option3, msgId, utcTime, owner);
			}
			storage.addMessageLog(event);
		}
	}

	/**
	 * Gated by isEnabled() rather than isMuted(). The event is always tied to the room, so a null
	 * room throws once logging is on.
	 */
	public final void logEventWithType(final int type,
			final String actor,
			final String level,
			final String option1,
			final String option2,
			final String option3,
			final String msgId,
			final String utcTime, final ChatRoom room) {
		if (eventFilter.isEnabled()) {
			final long now = System.currentTimeMillis();
			storage.addMessageLog(new RoomLogEvent(clientId, rules, room,
					room.getRoomKey(), type, now,
					actor, level, option1, option2, option3, msgId, utcTime, owner));
		}
	}

	/**
	 * The result is always the channel stored under the lower-cased key: the existing one when
	 * present, or the argument after it was inserted. Callers should use the returned value, not
	 * their own.
	 */
	public final PresenceInfo addChannel(final String name, final PresenceInfo channel) {
		final String key = name.toLowerCase();
		PresenceInfo invite = (PresenceInfo) channels.putIfAbsent(key, channel);
		if (invite == null) {
			invite = (PresenceInfo) channels.get(key);
		}
		return invite;
	}

	/**
	 * The group's online-user row is updated first; it is inserted only if no row was updated.
	 */
	public final boolean updateStatistics(final int code, final int mode) {
		boolean result = storage.updateGroupOnlineUsers(code, mode);
		if (!result) {
			result = storage.addGroupOnlineUsers(code, mode);
		}
		return result;
	}

	public final boolean checkPermissionLevel(final int code, final int mode, final int level) {
		// Passes straight to storage and returns its result.
		return storage.updateGroupOnlineUsersAndRooms(code, mode, level);
	}

	public final void removeAdmin(final String name) {
		admins.remove(name.toUpperCase());
	}

	private void removeTicket(final String key) {
		tickets.remove(key);
	}

	/**
	 * Same key as reserveTicket, so the release ignores case too.
	 */
	public final void releaseTicket(final String name, final String ticket) {
		removeTicket(ticketKey(name, ticket));
	}

	public final void removeMember(final String name) {
		guests.remove(name.toLowerCase());
	}

	public final ServiceHandle removePolicy(final String name) {
		return (ServiceHandle) policies.remove(name.toLowerCase());
	}

	public final PresenceInfo removeChannel(final String id) {
		return (PresenceInfo) channels.remove(id.toLowerCase());
	}

	/**
	 * Members match on exact, case-sensitive uid. Each channel that ends the pass with a count of
	 * 0 is removed from the map, including channels that were already empty.
	 */
	public final void removeMemberFromChannels(final String name) {
		for (final Iterator it1 = channels.values().iterator(); it1.hasNext();) {
			// channel cleanup
			final PresenceInfo channel = (PresenceInfo) it1.next();
			for (final Iterator it2 = channel.memberIterator(); it2.hasNext();) {
				final UserSession2 itm = (UserSession2) it2.next();
				if (itm.getUid().equals(name)) {
					it2.remove();
				}
			}
			if (channel.getCount() == 0) {
				it1.remove();
			}
		}
	}

	public final void removeBannedName(String name) {
		bannedNames.remove(name.toUpperCase());
	}

	/**
	 * Removes only the map entry; names, storage rows and clients are untouched, unlike
	 * removeRoom.
	 */
	public final ChatRoom detachRoom(final String roomId) {
		return (ChatRoom) rooms.remove(roomId);
	}

	public final void removeRestrictedName(String name) {
		restrictedNames.remove(name.toUpperCase());
	}

	/**
	 * Each step runs in its own try block, so a failure in one room or step does not skip the
	 * others. Kick expiry runs only when retainCount is positive.
	 */
	public final void closeRooms() {
		for (final ChatRoom room : getRooms()) {
			try {
				if (retainCount > 0) {
					try {
						room.expireKicks();
					} catch (final Exception e1) {
					}	
				}
				try {
					room.unmuteExpired();
				} catch (final Exception e1) {
				}
				try {
					// The room's filter is flushed on every pass, whether or not kick expiry ran.
					room.getFilter().flush();
				} catch (final Exception e1) {
				}
			} catch (final Exception e2) {
			}
		}
	}

	/**
	 * Runs only when the invitation timeout is positive. Tickets whose age has reached the timeout
	 * are removed; with a timeout of 30,000, a ticket created at 1,000 is removed at 31,000.
	 * reserveTicket builds each task with its map key as first argument, and removal here passes
	 * getName() as the key.
	 */
	public final void purgeTickets() {
		if (invitationSettings.getTimeoutMillis() > 0) {
			final long mill = System.currentTimeMillis();
			for (final ClaimableTask c : (Collection<ClaimableTask>) tickets.values()) {
				if (mill - c.getCreatedAt() >= invitationSettings.getTimeoutMillis()) {
					removeTicket(c.getName());
				}
			}
		}
	}

	public final TokenInfo removeSubscription(final String name) {
		return (TokenInfo) subscriptions.remove(name.toLowerCase());
	}

	public final UserSession removeUser(final String name) {
		return (UserSession) users.remove(name.toLowerCase());
	}

	/**
	 * A local user takes precedence; the channel is used only when there is no user, and with both
	 * null nothing is sent.
	 */
	public static void sendPacket(final Message2 packet, final UserSession localUser,
			final PresenceInfo channel) {
		if (localUser != null) {
			localUser.broadcast(packet);
		} else if (channel != null) {
			channel.send(packet);
		}
	}

	public final void setEventHandler(final ServerOptions host) {
		eventHandler = host;
	}

	public final void setPublicAccess(final boolean publicAccess) {
		this.publicAccess = publicAccess;
	}

	/**
	 * Writes the field that isSilenced reads.
	 */
	public final void setSilenced(final boolean willSilence) {
		publicList = willSilence;
	}

	public final void setMessageStore(final SessionFlags messageStore) {
		this.messageStore = messageStore;
	}

	public final void setAuthUrl(final String url) {
		loginUrl = url;
	}

	public final void setReporter(final FileUploadSettings reporter) {
		this.reporter = reporter;
	}

	public final void setAuthenticator(final FileUploadSettings authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * Writes requireLogin, the value isRequireLogin returns.
	 */
	public final void setDownwardCompatible(final boolean requireLogin) {
		this.requireLogin = requireLogin;
	}

	public final void setMuted(final boolean muted) {
		this.muted = muted;
	}

	public final void setGuestAllowed(final boolean guestAllowed) {
		this.guestAllowed = guestAllowed;
	}

	public final void setModeratorSeeIp(final boolean moderatorSeeIp) {
		this.moderatorSeeIp = moderatorSeeIp;
	}

	/*
	 * The group settings under the names of the group config (ConfigLoader.loadGeneralSettings and
	 * the others); the admin Param command (SystemParamHandler) sets the same values.
	 */

	/** "robot-message": the rooms' preset (robot) messages are sent. */
	private volatile boolean robotEnabled = false;

	public final boolean isRobotEnabled() {
		return robotEnabled;
	}

	public final void setRobotEnabled(final boolean enabled) {
		robotEnabled = enabled;
	}

	/** The server's licensed domains; clients served from one of them pass the domain check. */
	private CrossDomainPolicy ipFilter = new CrossDomainPolicy();
	private volatile boolean shutdownRequested = false;
	/** The room list page template (header as key, footer as value) read at start. */
	private KeyValuePair templates;

	public final CrossDomainPolicy getIpFilter() {
		return ipFilter;
	}

	public final void setIpFilter(final CrossDomainPolicy ipFilter) {
		this.ipFilter = ipFilter;
	}

	public final void setShutdownRequested(final boolean requested) {
		shutdownRequested = requested;
	}

	public final KeyValuePair getTemplates() {
		return templates;
	}

	public final void setTemplates(final KeyValuePair templates) {
		this.templates = templates;
	}

	public final int getRoomCount() {
		return countRooms();
	}

	/**
	 * Writes recordHistory, the value isMultiLoginAllowed returns.
	 */
	public final void setMultiLoginAllowed(final boolean recordHistory) {
		this.recordHistory = recordHistory;
	}

	public final void setModerated(final boolean moderated) {
		this.moderated = moderated;
	}

	public final void setChatEnabled(final boolean chatEnabled) {
		this.chatEnabled = chatEnabled;
	}

	public final void setConfig(final FileTransferConfig config) {
		this.config = config;
	}

	public final void setPrefix(final String prefix) {
		this.prefix = prefix;
	}

	public final void setOwner(final TimeZoneDateFormatter owner) {
		this.owner = owner;
	}

	public final void setCallback(final LiveHelpSettings callback) {
		this.callback = callback;
	}

	public final void setLogger(final Logger logger) {
		this.logger = logger;
	}

	public final void setDataStore(final StatsCounter dataStore) {
		this.dataStore = dataStore;
	}

	public final void setDriver(final WebMessengerCommand driver) {
		this.driver = driver;
	}

	public final void setHistory(final UploadSettings history) {
		this.history = history;
	}

	public final void setInvitationSettings(final AppSettings invitationSettings) {
		this.invitationSettings = invitationSettings;
	}

	public final void setDatabaseMode(final int mode) {
		this.mode = mode;
	}

	public final void setRetainCount(final int retainCount) {
		this.retainCount = retainCount;
	}

	public final void setServerConfig(final UserStateHolder behavior) {
		serverConfigOverride = behavior;
	}

	public final void setLogoLink(final String motd) {
		this.motd = motd;
	}

	/**
	 * The parameter shadows the group-name field rules; only rulesText, read by getLogoSrc,
	 * changes.
	 */
	public final void setLogoImage(final String rules) {
		rulesText = rules;
	}

	/**
	 * Clamped to 0..99: 150 is stored as 99 and -3 as 0.
	 */
	public final void setMaxRetries(int maxRetries) {
		if (maxRetries > 99) {
			maxRetries = 99;
		}
		if (maxRetries < 0) {
			maxRetries = 0;
		}
		maxAttempts = maxRetries;
	}

	public final void setTimeoutMillis(final int timeout) {
		this.timeout = timeout;
	}

	public final void setMaxDuplicates(final int chatLimit) {
		maxDuplicates = chatLimit;
	}

	public final void setMaxMessageLength(final int maxMessageLength) {
		this.maxMessageLength = maxMessageLength;
	}

	public final void setMaxNameLength(final int maxNameLength) {
		this.maxNameLength = maxNameLength;
	}

	public final void setMaxTopicLength(final int maxTopicLength) {
		this.maxTopicLength = maxTopicLength;
	}

	public final void setDatabase(final ModeratorRoomSettings database) {
		this.database = database;
	}

	public final void setSecurity(final IdleTimeoutConfig security) {
		this.security = security;
	}

	public final void setIdleTimer(final IdleTimer idleTimer) {
		this.idleTimer = idleTimer;
	}

	public final void setCredentials(final Credentials credentials) {
		this.credentials = credentials;
	}

	public final void setChatLogger(final Logger chatLogger) {
		this.chatLogger = chatLogger;
	}

	/** The group log and the private message log under the names ConfigManager uses. */
	public final Logger getGroupLogger() {
		return logger;
	}

	public final void setGroupLogger(final Logger logger) {
		this.logger = logger;
	}

	public final Logger getPrivateLogger() {
		return chatLogger;
	}

	public final void setPrivateLogger(final Logger chatLogger) {
		this.chatLogger = chatLogger;
	}

	public final void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Writes description, which getDescription returns.
	 */
	public final void setSiteKey(final String description) {
		this.description = description;
	}

	public final void setRoomBuilder(final RoomBuilder roomBuilder) {
		this.roomBuilder = roomBuilder;
	}

	public final void setCreatedAt(final long createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Negative limits become 0; larger values are kept as given.
	 */
	public final void setListLimit(int listLimit) {
		if (listLimit < 0) {
			listLimit = 0;
		}
		this.listLimit = listLimit;
	}

	public final void setCharset(final String charset) {
		this.charset = charset;
	}

	public final void setStatsCollector(final StatsCollector statsCollector) {
		this.statsCollector = statsCollector;
	}

	public final void setAvatarConfig(final VideoAvatarConfig messageRouter) {
		this.messageRouter = messageRouter;
	}

	/**
	 * Each client is messaged while filterChain still holds it, and rooms are reset, before any
	 * collection is cleared. Group and message logs are flushed before the loggers lose their
	 * appenders. The storage-backed helpers are rebuilt on the same storage. Subscriptions and the
	 * allowed-address list are left as they are.
	 */
	public final void shutdown() {
		for (final ClientSession client : filterChain.getAll()) {
			MessageTypes.sendMessage(client.getConnection(), null);
		}
		for (final ChatRoom room : getRooms()) {			
			room.reset();
		}
		ConfigLoader.resetLayout(this);
		storage.flushGroupLogs();
		storage.flushMessageLogs();
		nameFilters.clearAllowed();
		nameFilters.clearDenied();
		users.clear();
		slotCounter.set(0);
		channels.clear();
		guests.clear();
		admins.clear();
		bannedNames.clear();
		restrictedNames.clear();
		pendingRequests.clear();
		invitees.clear();
		eventQueue.getBuffer().clear();
		commandQueue.getBuffer().clear();
		rooms.clear();
		callback.getOperators().clear();
		callback.setPending(false);
		tickets.clear();
		slotCounter.set(0);
		filterChain.clear();
		createdAt = 0L;
		if (logger != null) {
			logger.removeAllAppenders();
			logger = null;
		}
		if (chatLogger != null) {
			chatLogger.removeAllAppenders();
			
			chatLogger = null;
		}
		roomDirectory = new ServerConfigLoader(storage);
		userHandler =  new ChatConfig(storage);
		ticketPool = new SkinManager(storage);
		roomBroker = new SkinColorConfig(storage);
		roomProvider = new LanguageCache(storage);
		messageStore = new SessionFlags();
		syncer = new CreditManager(this);
		policies.clear();
		roomFilter = new WordFilter();
		roomListCache.reset();
		// Unregisters under the lower-cased rules name; the stop notice below is logged after the
		// flushes.
		groups.remove(rules.toLowerCase());
		sendSystemMessage("Stop chat group: " + rules);
	}

	/**
	 * Plain concatenation, so name "Ab" with ticket "c" and name "a" with ticket "bc" share the
	 * key "abc".
	 */
	private static String ticketKey(final String name, final String ticket) {
		return name.toLowerCase() + ticket.toLowerCase();
	}

	/**
	 * Cuts at the last '[': "Ann[2]" becomes "Ann" and "[x]" becomes "", which isValidName
	 * refuses. With no '[' the index is -1, substring throws, and the value comes back unchanged.
	 */
	private static String stripSuffix(final String value, boolean strip) {
		try {
			if (!strip) {
				return value;
			}
			return value.substring(0, value.lastIndexOf("["));
		} catch (final Exception e) {
			return value;
		}
	}

	/**
	 * Null is hidden. Role 5 sees only video-enabled rooms of a type other than 1 or 3. Role 1
	 * hides video-enabled type-2 rooms and type-3 rooms. Any role other than 4 hides type 3, and
	 * role 4 sees every room.
	 */
	private static boolean isRoomVisible(final ChatRoom room, final int role) {
		boolean visible = true;
		if (room == null) {
			visible = false;
		} else if (role == 5 && !room.getVideoChat().isEnabled()) {
			visible = false;
		} else if (role == 5 && (room.getRoomType() == 1 || room.getRoomType() == 3)) {
			visible = false;
		} else if (role == 1 && (room.getVideoChat().isEnabled() && room.getRoomType() == 2 || room.getRoomType() == 3)) {
			visible = false;
		} else if (role != 4 && room.getRoomType() == 3) {
			visible = false;
		}
		return visible;
	}


}
