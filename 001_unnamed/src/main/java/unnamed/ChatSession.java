/*
 * Holds the server-side state of one chat client: two identity strings, timestamps, status
 * strings, a role list, named hosted-player handlers, and the connection and codec used for
 * outgoing messages. Outgoing messages go through dispatch, which decrypts flagged talk text with
 * the key set by setLanguage before writing it to the connection. setPosition tears the session
 * down: it notifies every handler and then drops them, on reason 0 releases the session id from
 * the group's filter chain and the task pool, and clears the channel, flags and room data. Several
 * overridden getters return fields whose setters have other names; for example, getUserIp returns
 * the value given to setStatus.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import com.alsara.jchat.ServerBootstrap2;

public final class ChatSession extends ClientSession {

	/**
	 * Handlers keyed by player name. Putting a handler under an existing name replaces the earlier
	 * one. As a ConcurrentHashMap, it rejects null names and null handlers.
	 */
	private final ConcurrentHashMap handlers	= new ConcurrentHashMap();
	private boolean active						= false;
	private long startTime;
	private long lastActiveTime;
	private String status						= "Unknown";
	private String statusMessage				= "";
	private int level							= 0;
	private String sessionId;
	private Connection2 messageSender;
	private String note							= "";
	/**
	 * Counter behind getLastPingTime. Each call returns the next value, so the first call gives 1
	 * and the second gives 2.
	 */
	private final AtomicLong sequence			= new AtomicLong(0);
	private long totalCount						= 0;
	/**
	 * Role ids checked by hasRole. setRoom appends to it and keeps duplicates, refresh empties it,
	 * and getStartTime reports its size.
	 */
	private final ArrayList members				= new ArrayList();
	private final Object lock					= new Object();
	private boolean ready						= false;
	private ChatGroup group						= null;
	private UserSession channel					= null;
	private String title						= "";
	private String topic						= "";
	private TextCodec2 messageCodec;
	private String key							= "";
	private final String host;
	private String extra;
	private UserSession2 roomData;
	private final SpamGuard updater;
	private long lastTouchTime;
	private boolean loadBalanced					= false;
	private SocialAccount pendingAction			= null;
	private float volume						= 0;
	
	/**
	 * All three timestamps start at the same construction instant. The SpamGuard is bound to this
	 * session and is reset by setPosition.
	 */
	public ChatSession(String sessionId, String host, ChatGroup group) {
		long now							= System.currentTimeMillis();
		this.sessionId 						= sessionId;
		this.host							= host;
		this.startTime						= now;
		this.lastActiveTime					= now;
		this.lastTouchTime					= now;
		this.group							= group;
		this.updater						= new SpamGuard(this);
	}
	
	public final HostedPlayerProxy[] getHandlers() {
		// Copies the current values into a new array, so callers can loop over it while handlers
		// are added or removed.
		return (HostedPlayerProxy[]) this.handlers.values().toArray(new HostedPlayerProxy[0]);
	}

	public final int countHandlers() {
		return this.handlers.size();
	}
	
	public final HostedPlayerProxy getHandler(String name) {
		return (HostedPlayerProxy) this.handlers.get(name);
	}
	
	public final void addHandler(String name, HostedPlayerProxy user) {
		this.handlers.put(name, user);
	}
	
	public final HostedPlayerProxy removeHandler(String playerName) {
		return (HostedPlayerProxy) this.handlers.remove(playerName);
	}
	
	@Override
	protected final boolean isAuthorized() {
		// Returns false when no channel is set; otherwise the channel's hidden flag decides.
		return this.channel != null ? this.channel.isHidden() : false;
	}
	
	@Override
	public final UserSession getContext() {
		return this.channel;
	}
	
	public final void setChannel(UserSession channel) {
		this.channel = channel;
	}
	
	@Override
	public final ChatGroup getServer() {
		return this.group;
	}

	@Override
	public final String getUserName() {
		// getUserName returns the constructor's sessionId argument, while getSessionId returns its
		// host argument.
		return this.sessionId;
	}

	@Override
	public final String getSessionId() {
		return this.host;
	}

	@Override
	public final boolean isLoggedIn() {
		return this.active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public final void disconnect() {
		// Only stamps lastActiveTime and leaves every other field as it is; setPosition is what
		// clears the session.
		this.lastActiveTime	= System.currentTimeMillis();
	}

	public final long getStartTime2() {
		return this.startTime;
	}
	
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	@Override
	public final long getLastActiveTime() {
		return this.lastActiveTime;
	}
	
	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	@Override
	public final String getUserIp() {
		// Returns the value given to setStatus, which is "Unknown" until set; getPageIndex
		// likewise returns statusMessage.
		return this.status;
	}
	
	@Override
	public final String getPageIndex() {
		return this.statusMessage;
	}
	
	@Override
	public final long getConnectTime() {
		return this.totalCount;
	}

	public final void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	
	@Override
	public final long getLastPingTime() {
		return this.sequence.incrementAndGet(); 
	}
	
	@Override
	public final boolean hasRole(String roleId) {
		return this.members.contains(roleId);
	}
	
	@Override
	public final int getStartTime() {
		return this.members.size();
	}

	@Override
	public final void refresh() {
		this.members.clear();
	}

	@Override
	public final void setRoom(String roomId) {
		this.members.add(roomId);
	}

	@Override
	public final Object getAttachment() {
		// Returns the same private lock instance on every call, so callers can synchronize on it.
		return this.lock;
	}

	@Override
	public final boolean isRecordingEnabled() {
		return this.ready;
	}
	
	public final void setReady(boolean ready) {
		this.ready = ready;
	}
	
	@Override
	public final int getChatMode() {
		return this.level;
	}
	
	public final void setLevel(int level) {
		this.level = level;
	}
	
	public final void setMessageSender(Connection2 messageSender) {
		this.messageSender = messageSender;
	}
	
	@Override
	public final Connection2 getConnection() {
		return this.messageSender;
	}
	
	@Override
	public final void sendMessage(Message2 message) {
		this.dispatch(message, false);
	}
	
	/**
	 * Every write goes through here, and shouldBuffer is passed unchanged to write.
	 * setMessageSender must have been called first, because both branches use messageSender.
	 */
	public final void dispatch(Message2 message, boolean shouldBuffer) {
		// TalkMsg messages flagged with p=1 get their text decoded on a copy before sending
		if (this.channel != null && this.channel.getSession().getCommandRouter().isEnabled() && message.getName().equals("TalkMsg") && message.getField("p") != null && message.getField("p").getType().equals("1")) {
			// The decoded text is put on the object returned by clone, not on the caller's
			// reference.
			message = message.clone();
			// The msg field is trimmed before decoding. If decryption throws, decodeText returns
			// the trimmed text as it is.
			String text = this.decodeText(message.getField("msg").getType().trim());
			message.putField("msg", text);
			this.messageSender.write(message, shouldBuffer);
		} else {
			this.messageSender.write(message, shouldBuffer);
		}
	}

	@Override
	public final String getLanguage() {
		return this.note;
	}
	
	public final void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * Must run before getParameter, which calls the codec without a null check. getCodecName
	 * handles a missing codec by returning an empty string.
	 */
	public final void initCodec() {
		this.messageCodec = new TextCodec2();
		this.messageCodec.init();
	}
	
	public final String getCodecName() {
		return this.messageCodec == null ? "" : this.messageCodec.getName();
	}
	
	@Override
	public final String getParameter(String name) {
		return this.messageCodec.getParameter(name);
	}
	
	/**
	 * Decrypts with the key set by setLanguage, which is empty by default. Any exception is
	 * swallowed and the input is returned unchanged; encryptText follows the same pattern.
	 */
	public final String decodeText(String ch) {
		String r = ch;
		try {
			r = TextCodec2.decrypt(ch, this.key);
		} catch (Exception e) {}
		return r;
	}
	
	public final String encryptText(String ch) {
		String r = ch;
		try {
			r = TextCodec2.encode(ch, this.key);
		} catch (Exception e) {}
		return r;
	}
	
	@Override
	public final String getLocale() {
		return this.title;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public final void setLanguage(String key) {
		this.key = key;
	}

	@Override
	public final String getRoomName() {
		return this.topic;
	}
	
	public final void setTopic(String topic) {
		this.topic = topic;
	}
	
	/**
	 * When sendback is true, null is passed as the connection argument to each room's
	 * broadcastMessage; otherwise the handler's own connection is passed. Handlers without a room
	 * are skipped, and an exception from one handler is ignored so the loop continues.
	 */
	public final void broadcastToHandlers(boolean sendback, Message2 message, Message2 ntfyMsg, int broadcastOpt) {
		HostedPlayerProxy[] hostedUsers = this.getHandlers();
		for (HostedPlayerProxy otherClient : hostedUsers) {
			try {
				if (otherClient != null) {
					ChatRoom other;
					if ((other = otherClient.getRoom()) != null) {
						other.broadcastMessage(message, sendback ? null : otherClient.getConnection(), ntfyMsg, broadcastOpt, 0.0F);
					}
				}
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Quits each handler from its room with the given type, language and reason. Null handlers,
	 * roomless handlers and exceptions are skipped as in broadcastToHandlers.
	 */
	public final void notifyHandlers(int notifyType, String language, String reason) {
		HostedPlayerProxy[] allUsers = getHandlers();
		for (HostedPlayerProxy user : allUsers) {
			try {
				if (user != null) {
					ChatRoom room;
					if ((room = user.getRoom()) != null) {
						room.quitUserWithReason(user, notifyType, language, reason);
					}
				}
			} catch (Exception ex) {}
		}
	}
	
	@Override
	public final void setPosition(int reason, int inviteType) {
		// Reason 0 also calls the group's response handler with 7 and releases the session id from
		// the filter chain and the task pool. Reason 2 keeps pendingAction. Every reason clears
		// the rest.
		if (reason == 0) {
			this.group.responseHandler.handle(this, 7);
		}
		if (this.roomData != null) {
			UserStatusSender.sendUserStatus(roomData, group.getGroupName(), 1);
		}
		// Handlers are notified here, while getHandlers still returns them, because the map is
		// cleared further down; inviteType is passed as the notify type.
		notifyHandlers(inviteType, "", "");
		if (reason == 0) {
			this.group.getFilterChain().take(this.sessionId);
			ServerBootstrap2.getTaskPool().take(this.sessionId);
		}
		// The channel is released before the field is set to null below.
		if (this.channel != null) {
			this.channel.removePlayer(this.sessionId);
			this.channel.resetSession();
		}
		if (reason != 2) {
			this.pendingAction	= null;
		}
		this.loadBalanced		= false;
		this.active				= false;
		this.extra				= null;
		this.channel			= null;
		this.handlers.clear();
		this.updater.reset();
		this.roomData			= null;
	}
	
	@Override
	public final void addRoomParams(Message2 param) {}
	
	@Override
	protected final void addTimeParams(Message2 param) {}

	@Override
	public final void addClientParams(Message2 param) {}

	@Override
	public final void addUserParams(Message2 param) {}
	
	@Override
	public final void addStatusParams(Message2 param) {}
	
	/**
	 * The key of the room that room commands without a room name go to.
	 */
	public final String getDefaultRoomKey() {
		// Returns extra, which setPosition resets to null, so the key stays null after a teardown
		// until setExtra runs again.
		return getExtra();
	}

	public final SpamGuard getFloodControl() {
		return getUpdater();
	}

	public final String getExtra() {
		return this.extra;
	}
	
	public final void setExtra(String extra) {
		this.extra = extra;
	}
	
	public final void setRoomData(UserSession2 log) {
		this.roomData = log;
	}
	
	public final boolean hasHandlers() {
		return this.handlers.size() > 0;
	}
	
	public final SpamGuard getUpdater() {
		return this.updater;
	}

	@Override
	public final long getLastTouchTime() {
		return this.lastTouchTime;
	}
	
	@Override
	public final void touch() {
		// Stamps lastTouchTime, which getLastTouchTime returns.
		this.lastTouchTime = System.currentTimeMillis();
	}

	@Override
	public final boolean isLoadBalanced() {
		return this.loadBalanced;
	}

	public final void setLoadBalanced(boolean loadBalanced) {
		this.loadBalanced = loadBalanced;
	}

	@Override
	public final SocialAccount getError() {
		return this.pendingAction;
	}

	@Override
	public final void setError(SocialAccount error) {
		this.pendingAction = error;
	}

	@Override
	protected final void addExtraParams(Message2 param) {}

	public final float getVolume() {
		return this.volume;
	}
	
	public final void setVolume(float volume) {
		this.volume = volume;
	}
	
}
