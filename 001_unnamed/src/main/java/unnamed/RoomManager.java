package unnamed;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The paid side of one room: whether entering costs credits (room pay) and how many, whether
 * watching a room master's audio/video is paid per minute (AV pay) with the room masters, the
 * commission, whether the room may be entered while no master is on, and whether gifts may be
 * played. It also holds the pay-per-minute registries of the viewers and the gift task managers.
 * The pay settings are read and set under several names (room state, pay settings, broadcast
 * settings, settings); they all are this object.
 */
public final class RoomManager {
	private final ChatRoom room;
	/**
	 * The pay settings and the room masters: paid room (logged in), AV pay (idle), entering
	 * without a master (enabled), pay type (state), credits (latency), commission user
	 * (nickname) and commission credits (elapsed), masters (friends).
	 */
	private final ConnectionState state;
	private final RoomMasterRegistry masters;
	private final ToggleState gifts = new ToggleState();
	private final ConcurrentHashMap registries = new ConcurrentHashMap();
	private final ConcurrentHashMap taskManagers = new ConcurrentHashMap();
	private final ConcurrentLinkedQueue giftPlays = new ConcurrentLinkedQueue();
	private final AtomicBoolean playingGifts = new AtomicBoolean(false);

	public RoomManager(ChatRoom room) {
		this.room = room;
		this.state = new ConnectionState(room);
		this.masters = state.getFriends();
	}

	public final ChatRoom getServer() {
		return room;
	}

	public final RoomManager getRoomState() {
		return this;
	}

	public final RoomManager getPaySettings() {
		return this;
	}

	public final RoomManager getBroadcastSettings() {
		return this;
	}

	public final RoomManager getSettings() {
		return this;
	}

	/** Entering the room costs credits. */
	public final boolean isPaidRoom() {
		return state.getLoggedIn();
	}

	public final void setRoomPayEnabled(boolean enabled) {
		state.setLoggedIn(enabled);
	}

	public final void setRecordingEnabled(boolean enabled) {
		state.setLoggedIn(enabled);
	}

	/** Watching the room masters' audio/video is paid per minute. */
	public final boolean isPolicyEnabled() {
		return state.getIdle();
	}

	public final boolean isEnabled() {
		return state.getIdle();
	}

	public final void setAvPayEnabled(boolean enabled) {
		state.setIdle(enabled);
	}

	public final void setVoicePlayEnabled(boolean enabled) {
		state.setIdle(enabled);
	}

	/** The pay type of the room (ptp). */
	public final int getPointPrice() {
		return state.getState();
	}

	public final void setPayType(int type) {
		state.setState(type);
	}

	public final void setPlayTimeout(int type) {
		state.setState(type);
	}

	/** The credits entering the room costs. */
	public final long getCredits() {
		return state.getLatency();
	}

	public final void setCredits(long credits) {
		state.setLatency(credits);
	}

	/** The user who is awarded the commission. */
	public final String getCommissionUser() {
		return state.getNickname();
	}

	public final void setAwardCommissionUserName(String userName) {
		state.setNickname(userName);
	}

	public final void setCommissionUnit(String userName) {
		state.setNickname(userName);
	}

	public final long getCommissionCredits() {
		return state.getElapsed();
	}

	public final void setCommissionCredits(long credits) {
		state.setElapsed(credits);
	}

	/** The room may be entered while none of its masters is in it. */
	public final boolean isOfflineEnabled() {
		return state.getEnabled();
	}

	public final void setEnterWhenMasterOffline(boolean enabled) {
		state.setEnabled(enabled);
	}

	public final void setOfflineEnabled(boolean enabled) {
		state.setEnabled(enabled);
	}

	/** The room masters of the AV pay, and the masters present in the room. */
	public final RoomMasterRegistry getPolicy() {
		return masters;
	}

	public final RoomMasterRegistry getMasterList() {
		return masters;
	}

	public final RoomMasterRegistry getStatusList() {
		return masters;
	}

	/** Whether gifts may be played in the room. */
	public final ToggleState getGiftSettings() {
		return gifts;
	}

	public final ToggleState getAudioSettings() {
		return gifts;
	}

	public final ToggleState getVirtualGifts() {
		return gifts;
	}

	/**
	 * With AV pay on and entering without a master not allowed, the room can only be entered
	 * while a master is in it (or by those who may speak in it).
	 */
	public final boolean canRecordNow() {
		return state.getIdle() && !state.getEnabled() && room.getServer().getSyncer().getPayPerMinute().isEnabled();
	}

	/**
	 * A paid room lets in admin logins, its masters and users with at least the room's credits.
	 */
	public final boolean isStreamingAllowed(UserSession user) {
		if (!state.getLoggedIn() || user.isHidden() || masters.getMaster(user.getUserName()) != null) {
			return true;
		}
		return !user.isGuest() && user.getSettings().getCredits() >= state.getLatency();
	}

	/** The user is one of the room masters, while AV pay is on. */
	public final boolean isCurrentSessionHost(UserSession user) {
		return state.getIdle() && masters.getMaster(user.getUserName()) != null;
	}

	/** The pay-per-minute sessions a viewer has open in this room, or null. */
	public final SessionRegistry getRegistry(String userName) {
		return (SessionRegistry) registries.get(userName.toLowerCase());
	}

	/** The gift plays a user started in this room, or null. */
	public final TaskManager getTaskManager(String userName) {
		return (TaskManager) taskManagers.get(userName.toLowerCase());
	}

	/**
	 * Whether the viewer must pay the price to watch a master: admin logins watch free.
	 */
	public final boolean isRestricted(UserSession viewer, long price) {
		return price > 0 && !viewer.isHidden();
	}

	/**
	 * The record of a paid view of a master's audio/video, priced from the master's entry: credits
	 * and commission per unit, and the pay type (1: paid once, otherwise per minute).
	 */
	public final BasicRoomHandler createPermit(String viewerName, int viewerLevel, ContainerInfo master) {
		BasicRoomHandler permit = new BasicRoomHandler();
		long now = System.currentTimeMillis();
		permit.setTransactionId(UUID.randomUUID().toString());
		permit.setRoomId(room.getRoomKey());
		permit.setPayType(master.getPriority());
		permit.setCredits(master.getStartTime());
		permit.setToUserCommissionCredits(master.getEndTime());
		permit.setUserName(viewerName);
		permit.setUserLevel(viewerLevel);
		permit.setToUserName(master.getName());
		permit.setStartDateTime(now);
		permit.setEndDateTime(now);
		return permit;
	}

	/**
	 * Starts a paid view: charges the first unit and, when that succeeds, ends the viewer's
	 * previous paid view, registers the new one with the viewer and the master and bills it every
	 * minute.
	 *
	 * @return 0 when the view started, otherwise the result of the charge
	 */
	public final int checkPermit(BasicRoomHandler permit) {
		int result = charge(permit);
		if (result == 0) {
			if (permit.getPayType() == 1) {
				permit.setCreditsAmount(permit.getCredits());
				permit.setToUserCommissionCreditsAmount(permit.getToUserCommissionCredits());
			}
			PayPerMinuteTask task = new PayPerMinuteTask(this, permit);
			SessionRegistry registry = getRegistry(permit.getUserName());
			if (registry == null) {
				registries.putIfAbsent(permit.getUserName().toLowerCase(), new SessionRegistry());
				registry = getRegistry(permit.getUserName());
			}
			PayPerMinuteTask previous = registry.getActiveSession();
			if (previous != null) {
				if (previous.getState() == 0) {
					previous.setState(1);
					previous.execute();
				}
				registry.clearActiveSession();
			}
			registry.setActiveSession(task);
			TaskManager manager = getTaskManager(permit.getToUserName());
			if (manager == null) {
				taskManagers.putIfAbsent(permit.getToUserName().toLowerCase(), new TaskManager());
				manager = getTaskManager(permit.getToUserName());
			}
			manager.addTask(permit.getUserName(), task);
			TaskScheduler.getInstance().schedule(task, 60000L, TimeUnit.MILLISECONDS);
		}
		return result;
	}

	/**
	 * Bills the next minute of a paid record. A view paid once costs nothing more.
	 *
	 * @return 0 when billed, otherwise billing stops
	 */
	public final int recordCredits(ConnectionStats account) {
		if (account.getPayType() == 1) {
			return 0;
		}
		return charge(account);
	}

	/**
	 * Charges one unit of the record to the viewer, who must be in the room; per-minute records
	 * add it to their amounts.
	 */
	private int charge(ConnectionStats account) {
		HostedPlayerProxy viewer = room.findMember(account.getUserName());
		if (viewer == null) {
			return 1;
		}
		HostedPlayerProxy master = isVideoRecord(account) ? room.findMember(account.getToUserName()) : null;
		int result = room.getServer().getSyncer().chargePayPerMinute(viewer.getContext(),
				master == null ? null : master.getContext(), account);
		if (result == 0 && account.getPayType() != 1) {
			account.addByteCount(account.getCredits());
			account.addPoints(account.getToUserCommissionCredits());
		}
		return result;
	}

	/**
	 * Stores the final record of a paid view or a paid room stay.
	 */
	public final void submitRecord(ConnectionStats account) {
		if (isVideoRecord(account) && account instanceof BasicRoomHandler) {
			room.getServer().getStorage().addPayPerMinutesAvLog((BasicRoomHandler) account);
		} else {
			room.getServer().getStorage().addPayPerMinutesRoomLog(account);
		}
	}

	/**
	 * A gift just played in the room, with the plays still due: one play for every full credits
	 * base value of the gift's credits, the first being the send itself. None while the group's
	 * base value is not positive or gifts are off in the room.
	 */
	public final ConnectionCounter track(RequestState transaction) {
		long base = room.getServer().getSyncer().getVirtualGifts().getCreditsBase();
		long plays = 0L;
		if (base > 0 && gifts.isEnabled()) {
			plays = Math.max(0L, transaction.getCreditsAmount() / base - 1);
		}
		return new ConnectionCounter(transaction, plays);
	}

	/**
	 * Queues the gift's further plays; the room plays the queued gifts one after another, each
	 * for its duration in seconds.
	 */
	public final void enqueue(ConnectionCounter gift) {
		giftPlays.add(gift);
		if (playingGifts.compareAndSet(false, true)) {
			scheduleGiftPlay(gift.getTransaction());
		}
	}

	private void scheduleGiftPlay(RequestState previous) {
		long seconds = Math.max(1L, previous.getGift().getStatus());
		TaskScheduler.getInstance().schedule(new Runnable() {
			public void run() {
				playNextGift();
			}
		}, seconds, TimeUnit.SECONDS);
	}

	private void playNextGift() {
		ConnectionCounter gift = (ConnectionCounter) giftPlays.peek();
		if (gift == null) {
			playingGifts.set(false);
			// a gift queued while the flag was still set starts here
			if (!giftPlays.isEmpty() && playingGifts.compareAndSet(false, true)) {
				scheduleGiftPlay(((ConnectionCounter) giftPlays.peek()).getTransaction());
			}
			return;
		}
		try {
			room.broadcastMessage(CreditManager.buildGiftPacket(room, gift.getTransaction(), 0), null, null, 0, 0.0F);
		} catch (Exception e) {
			// a failed play is not repeated
		}
		if (gift.countPlay() <= 0) {
			giftPlays.remove(gift);
		}
		scheduleGiftPlay(gift.getTransaction());
	}

	/**
	 * Drops every queued gift play of the room.
	 */
	public final void stopAll() {
		giftPlays.clear();
	}

	/**
	 * The AVAction the room gets when a member leaves while its audio/video in the room is on:
	 * the member's status, in the client's form (0 and 1 swapped, as AvStatusCommand reads them).
	 */
	public static Message2 buildPlaybackMessage(String roomKey, String userName, int type, int status) {
		Message2 message = new Message2("AVAction");
		message.putField("a", String.valueOf(status < 2 ? Math.abs(status - 1) : status));
		message.putField("avid", roomKey);
		message.putField("u", userName);
		message.putField("avtp", String.valueOf(type));
		message.putField("r", String.valueOf(0));
		return message;
	}

	/**
	 * The notice the viewer and the room master get when a paid view of the master's stream
	 * stops: the room, the viewer, the master and the reason (0 a normal stop).
	 */
	public static Message2 buildStreamMessage(String roomKey, String userName, String toUserName, int usage) {
		Message2 message = new Message2("STPPPMAV");
		message.putField("msrid", roomKey);
		message.putField("un", userName);
		message.putField("tun", toUserName);
		message.putField("t", String.valueOf(usage));
		return message;
	}

	/** A record of a paid view of a master's audio/video (one with a master), not of a room. */
	public static boolean isVideoRecord(ConnectionStats account) {
		return account.getToUserName() != null && account.getToUserName().length() > 0;
	}
}
