/*
 * Handles a room ban request from a hidden user, a room admin or a user the room reports as
 * connected. It parses a ban record, adds it to the room's filter and replies with the result in
 * "r" and the operator's name and nickname in "op" and "opnk". When the filter returns 0, each
 * current member matching the new entry is removed, and a system message records the outcome by
 * name.
 */
package unnamed;

public final class RoomBanHandler extends AdminHandler {
	/**
	 * The array is indexed by the filter's result, so it needs a name for each code put can
	 * return.
	 */
	private static String[] banResultNames = {"ROOM_BAN_SUCCESS", "ROOM_BAN_ALREADY_BAN", "ROOM_BAN_ERROR", "ROOM_BAN_NOT_IN_BANLIST"};
	private static final RoomBanHandler instance = new RoomBanHandler();
	
	public static RoomBanHandler getInstance() {
		return instance;
	}

	private RoomBanHandler() {
	}
	
	@Override
	public final void handleRequest(Connection2 cnn, Object message) {
		Message2 msg = (Message2)message;
		HostedPlayerProxy s = this.resolveRoom(cnn, message);
		if (s == null) {
			return;
		}
		if (!s.isLoggedIn()) {
			MessageTypes.sendMessage(cnn, null);
			return;
		}
		ChatGroup gp = s.getServer();
		ChatRoom r = s.getRoom();
		
		if (s.getContext().isHidden() || r.isAdmin(s.getContext()) || r.isUserConnected(s.getContext())) {
			BanRecord record = parseBanRecord(msg);
			RangeEntry k = toRangeEntry(record);
			BanReason br = toBanReason(record, s.getContext().getUserName());
			int result = r.getFilter().put(k, br);

			Message2 m = msg.clone();
			m.putField("op", s.getContext().getUserName());
			m.putField("opnk", s.getContext().getNickname());
			m.putField("r", String.valueOf(result));
			if (result == 0) { // ban list updated
				UserSession op = s.getContext();
				// The matcher holds only the new entry, so members are tested against this ban
				// rather than the whole list.
				ResourceIndex matcher = new ResourceIndex();
				matcher.add(k, br);
				HostedPlayerProxy[] handlers = r.getMembersArray();
				for (int i = 0; i < handlers.length; i++) {
					// Errors are swallowed per member, so one failing member does not stop the
					// others from being checked.
					try {
						HostedPlayerProxy h = handlers[i];
						ChatSession p = h.getChatSession();
						String userName = null;
						if (p.getContext() != null) {
							// hidden users and, for a visible operator, admins and connected users are skipped
							if (p.getContext().isHidden() || !op.isHidden() && r.isAdmin(p.getContext()) || !op.isHidden() && r.isUserConnected(p.getContext())) {
								continue;
							}
							userName = p.getContext().getUserName();
						}
						// Members without a context are tested with a null user name, so only
						// their page index and session id can match.
						if (matcher.contains(new RangeEntry(userName, p.getPageIndex(), p.getSessionId()))) {
							// Reason code 6 is passed together with the operator's nickname and
							// the ban reason.
							r.quitUserWithReason(h, 6, op.getNickname(), br.getReason());
						}
					} catch (Exception e) {
					}
				}
			}
			
			s.sendMessage(m);
			
			gp.sendSystemMessage(s.getContext().getUserName() + "[ip: " + s.getPageIndex() + "] ban room user " + br + " -- " + banResultNames[result]);
		}
	}
}
