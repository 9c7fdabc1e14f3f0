/*
 * Handles a kick request in a room. It finds the target through the "user" or "nick" field, checks
 * that the operator may kick and that the target may be kicked, then records a timed ban, notifies
 * the target and removes them, and reports the action to the group. A failed check logs and
 * returns without a reply. The one exception is an operator who is not logged in, who is sent a
 * null message.
 */
package unnamed;

import org.apache.log4j.Logger;

public class KickCommandHandler extends AbstractRequestHandler {
	
	private static Logger LOG = Logger.getLogger(KickCommandHandler.class);
	/**
	 * The only instance, since the constructor is private.
	 */
	private static final KickCommandHandler INSTANCE = new KickCommandHandler();

	public static KickCommandHandler getInstance() {
		return INSTANCE;
	}

	private KickCommandHandler() {
	}

	@Override
	public final void handle(Connection2 session, Object data) {
		Message2 request = (Message2) data;
		HostedPlayerProxy operator = this.resolveRoom(session, data);
		if (operator == null) {
			return;
		}
		
		if (!operator.isLoggedIn()) {
			MessageTypes.sendMessage(session, null);
			return;
		}

		ChatGroup group = operator.getServer();
		ChatRoom room = operator.getRoom();
		HostedPlayerProxy victim;
		String reason = "";
		RequestQuota quota = operator.getContext().getContext();
		// A granted quota is the fourth way, besides owner, room admin and room-connected user, to
		// pass the permission check. commitEnter is called only after every check has passed.
		boolean isAdminQuota = quota.tryAcquire();
		// "user" wins when both "user" and "nick" are present; both are looked up with
		// findMemberByName.
		if (request.getField("user") != null) {
			victim = room.findMemberByName(request.getField("user").getValue());
		} else if (request.getField("nick") != null) {
			victim = room.findMemberByName(request.getField("nick").getValue());
		} else {
			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "kick user message error!", 0));
			return;
		}

		if (victim == null) {
			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "error to kick user, user isn't online!", 0));
			return;
		}
		// Rejects only when the operator has none of the four grants.
		if ((!operator.getContext().isOwner())
				&& (!room.isAdmin(operator.getContext()))
				&& (!room.isUserConnected(operator.getContext()))
				&& (!isAdminQuota)) {

			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "This user don't have permission to kick:"
					+ operator.getContext().getUserName(), 0));
			return;
		}
		
		// can not kick admin and room moderator
		if ((!victim.getContext().isOwner())
				&& (operator.getContext().isOwner() || !room.isAdmin(victim.getContext()))
				&& (operator.getContext().isOwner() || !room.isUserConnected(victim.getContext()))) {
			CaseInsensitiveKey record = group.getStatsCollector().getGroup(victim.getContext().getSettings().getUserGroup());
			// A target who passes the check above is still protected from an operator with no role
			// grant, if the target's user-group permission forbids kicking.
			if ((!operator.getContext().isOwner())
					&& (!room.isAdmin(operator.getContext()))
					&& (!room.isUserConnected(operator.getContext()))
					&& (record.getPermission().isCanNotBeKicked())) {
				LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "This user cann't be kicked: "
						+ victim.getContext().getUserName(), 0));
				return;
			}
		} else {
			LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "Admin and room moderator cann't be kicked: "
					+ victim.getContext().getUserName(), 0));
			return;
		}
		
		if (request.getField("rs") != null) {
			reason = request.getField("rs").getValue();
		}
		
		// The default is the room limit in minutes converted to milliseconds, so 5 gives 300000. A
		// "d" field overrides it with a raw millisecond value, and a value that does not parse
		// keeps the default.
		long duration = group.getRoomLimit() * 60 * 1000L;
		if (request.getField("d") != null) {
			try {
				duration = Long.parseLong(request.getField("d").getValue());
			} catch (NumberFormatException e) {
				LogDispatcher.getInstance().dispatch(new LogEvent(new LogCategory(LOG), "invalid kick duration, using default: "
						+ request.getField("d").getValue(), 0));
			}
		}

		if (isAdminQuota) {
			quota.commitEnter();
		}

		String admin = operator.getContext().getUserName();
		String key = operator.getContext().getNickname();
		String adminIp = operator.getPageIndex();
		BanReason ban = new BanReason();
		ban.setName(victim.getContext().getUserName());
		ban.setTarget(victim.getPageIndex());
		ban.setId(victim.getSessionId());
		ban.setTime(System.currentTimeMillis());
		ban.setDuration(duration);
		ban.setOperator(admin);

		// The ban is stored in the room only when the room limit is positive; at zero the target
		// is still removed but no kick record is kept.
		if (group.getRoomLimit() > 0) {
			room.addKick(new RangeEntry(victim.getContext().getUserName(), 
					victim.getPageIndex(), victim.getSessionId()), ban);
		}

		// disconnect the kicked user
		group.responseHandler.notify(victim, 6);
		room.quitUserWithReason(victim, 1, key, reason);

		// The operator's page index is reported as the ip, followed by the ban's string form.
		group.sendSystemMessage(admin + "[ip: " + adminIp + "] kick " + ban);
	}
}
