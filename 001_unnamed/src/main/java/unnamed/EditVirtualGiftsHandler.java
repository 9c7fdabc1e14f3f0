/*
 * Handles requests to change the group's virtual-gift settings, through a single shared instance.
 * handle checks the session, login and virtual-currency permission. updateServerTextThreshold then
 * parses the request into a PendingBuffer, replaces the virtual-gifts node of the loaded
 * configuration under the group lock, and saves. On success, playPendingGifts may stop gift
 * playback and the buffer is installed on the syncer. The reply, with field r, goes to all groups
 * on success and only to the sender on failure.
 */
package unnamed;

import org.apache.log4j.Logger;

public class EditVirtualGiftsHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(EditVirtualGiftsHandler.class);
	private static int STATUS_SUCCESS = 0;
	private static int STATUS_ERROR = 1;
	/**
	 * Indexed by the result code, so entries 0 and 1 must keep matching STATUS_SUCCESS and
	 * STATUS_ERROR.
	 */
	private static String[] resultMessages =
			{ "EDIT_VIRTUAL_GIFTS_SUCCESS", "EDIT_VIRTUAL_GIFTS_ERROR" };

	private final static EditVirtualGiftsHandler instance = new EditVirtualGiftsHandler();

	public static EditVirtualGiftsHandler getInstance() {
		return instance;
	}

	private EditVirtualGiftsHandler() {
	}

	@Override
	public final void handle(Connection2 connection, Object message) {
		Message2 receivedMessage = (Message2) message;
		ClientSession session = resolveUser(connection, message);
		if (session == null) {
			return;
		}
		if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(connection, null);
			return;
		}

		ChatGroup current = session.getServer();
		String uinfo = session.getContext().getName();

		CaseInsensitiveKey sr = current.getStatsCollector().getGroup(
				session.getContext().getSettings().getUserGroup());
		// Without virtual-currency rights, the request is dropped; the only trace is an
		// asynchronous log entry.
		if (!sr.getPermission().isEnableVirtualCurrency()) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(
							new LogSource(logger),
							"edit virtual gifts, no permission - " + uinfo, 0));
			return;
		}

		int resultCode = updateServerTextThreshold(
				current,
				receivedMessage);
		Message2 resultMessage = receivedMessage.clone();
		resultMessage.putField("r",
				String.valueOf(resultCode));
		if (resultCode == STATUS_SUCCESS) {
			current.requestSender.broadcastToGroups(resultMessage, true);
		} else {
			session.sendMessage(resultMessage);
		}
		current.sendSystemMessage(session.getContext().getName()
				+ "[ip: "
				+ session.getPageIndex()
				+ "] edit virtual gifts -- " + resultMessages[resultCode]);
	}

	/**
	 * Returns STATUS_SUCCESS only when both parsing and the save succeed. Every exception, such as
	 * a missing field or a non-numeric credits base or loop type, yields STATUS_ERROR.
	 */
	static final private int updateServerTextThreshold(
			ChatGroup current,
			Message2 receivedMessage) {
		int resultCode = STATUS_ERROR;
		try {
			// The new buffer keeps the categories held by the syncer's current gift settings,
			// because the request supplies only the scalar options read below.
			PendingBuffer pendingBuffer = new PendingBuffer();
			pendingBuffer.setCategories(
					current.getSyncer()
							.getVirtualGifts().getCategories());
			final Message2 msg = receivedMessage;
			boolean bEnableVirtualGifts = msg
					.getField("eab").getType().equals("1");

			long creditsBaseValue = Long.parseLong(msg.getField(
					"gftptcrdsbv")
					.getType());

			boolean playToOther = msg.getField(
							"dftatplygfttoot")
					.getType().equalsIgnoreCase("1");

			boolean playToMe = msg.getField(
							"dftatplygfttome")
					.getType().equalsIgnoreCase("1");

			int loopType = Integer.parseInt(msg.getField(
					"dftgftlptp")
					.getType());

			pendingBuffer.setEnabled(bEnableVirtualGifts);
			pendingBuffer.setCreditsBase(creditsBaseValue);
			pendingBuffer.setAutoPlayGiftToOther(playToOther);
			pendingBuffer.setAutoPlayGiftToMe(playToMe);
			pendingBuffer.setLoopType(loopType);

			synchronized (current.getLock()) {
				Message2 configInfo = current.getRoomDirectory().load(true);
				// The removed node is kept so it can be put back if saving fails.
				Message2 prevGiftNode = configInfo
						.removeChildByName("virtual-gifts");
				Message2 giftNode = new Message2("virtual-gifts");
				giftNode.putField(
						"enable",
						pendingBuffer.isEnabled() ? "On" : "Off");

				giftNode.putField(
						"giftPlayTimesCreditsBaseValue",
						String.valueOf(pendingBuffer.getCreditsBase()));

				giftNode.putField(
						"defaultAutoPlayGiftToOther",
						pendingBuffer.isAutoPlayGiftToOther() ? "On" : "Off");

				giftNode.putField(
						"defaultAutoPlayGiftToMe",
						pendingBuffer.isAutoPlayGiftToMe() ? "On" : "Off");

				giftNode.putField(
						"defaultGiftLoopType",
						String.valueOf(pendingBuffer.getLoopType()));

				configInfo.addChild(giftNode);
				// After a good save, playback is stopped when needed and then the new buffer is
				// installed, so in-memory state changes only once storage has accepted it.
				if (current.getRoomDirectory()
						.save(current.getRoomDirectory()
								.load(
										true))) {
					playPendingGifts(current, pendingBuffer);
					current.getSyncer().setPendingBuffer(pendingBuffer);
					resultCode = STATUS_SUCCESS;
				} else {
					// Rollback swaps the new node out and restores the previous one.
					configInfo.removeChildByName("virtual-gifts");
					configInfo.addChild(prevGiftNode);
					resultCode = STATUS_ERROR;
				}
			}
		} catch (Exception e) {
			resultCode = STATUS_ERROR;
		}
		return resultCode;
	}

	static private void playPendingGifts(
			ChatGroup current,
			PendingBuffer pendingBuffer) {
		// Acts only when the current credits base is positive and the new one is zero or less. For
		// example, 10 to 0 stops all broadcasts in each room whose gift settings are enabled,
		// while 0 to 0 or 10 to 5 leaves playback alone.
		if (current.getSyncer().getVirtualGifts().getCreditsBase() > 0
				&& pendingBuffer.getCreditsBase() <= 0) {
			ChatRoom[] chatRooms = current.getRooms();
			for (ChatRoom chatRoom : chatRooms) {
				if (chatRoom.getBroadcast().getGiftSettings()
						.isEnabled()) {
					chatRoom.getBroadcast().stopAll();
				}
			}
		}
	}
}
