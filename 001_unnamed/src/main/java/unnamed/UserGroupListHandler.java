/*
 * Handles a client request to edit the user groups' permissions. handle checks that the sender is
 * logged in and that the sender's own group allows user management. saveUserGroups then builds an
 * edited clone of the group's permission manager through buildGroupManager, rewrites the
 * user-groups section of the configuration, and swaps the clone in only if saving succeeds. The
 * result code, 0 or 1, goes back in an EUGPLST message, which is broadcast on success and sent to
 * the requester alone on failure. A system message records the attempt.
 */
package unnamed;

import org.apache.log4j.Logger;

public class UserGroupListHandler extends AbstractRequestHandler {
	private static final Logger log = Logger.getLogger(UserGroupListHandler.class);
	/**
	 * Indexed by the result code of saveUserGroups: 0 picks the success text and 1 the error text.
	 */
	private static String[] resultMessages = { "EDIT_USER_GROUP_LIST_SUCCESS",
			"EDIT_USER_GROUP_LIST_ERROR" };

	/**
	 * Returns 0 only when the configuration file was written, and 1 otherwise. The new manager is
	 * built after the lock is taken.
	 */
	private int saveUserGroups(Message2 request, ChatGroup chatGroup) {
		int i = 1;
		// The lock spans build, rewrite, save and swap, so two edits synchronizing on it cannot
		// interleave and lose each other's changes.
		synchronized (chatGroup.getLock()) {
			StatsCollector mgr = buildGroupManager(request, chatGroup);
			if (mgr == null) {
				return i;
			}
			Message2 root = chatGroup.getRoomDirectory().loadConfig(true);
			// The old section is kept so that a failed save can put it back into the in-memory
			// configuration.
			Message2 oldUserGroups = root
					.removeChildByName("user-groups");

			Message2 userGroups = new Message2("user-groups");
			for (CaseInsensitiveKey se : mgr.getGroups()) {
				String nodeName = se.getKey();
				// superadmin is never written, in any letter case, so its permissions stay out of
				// this section.
				if ((!"superadmin".equalsIgnoreCase(nodeName))) {
					UserPermission sd = se.getStore();

					Message2 grupElement = new Message2("user-group");
					grupElement.putField("name", nodeName);

					Message2 permissions = new Message2(
							"user-permission");

					// File field names and property names differ: each field reads the getter
					// paired with the setter that buildGroupManager calls for its short key, e.g.
					// eli calls setMuted, and isMuted writes enableLicenseInfo; keep both sides in
					// step when adding a permission.
					permissions.putField("enableLicenseInfo", sd.isMuted() ? "On"
							: "Off");
					permissions
							.putField("enableCodeGenerator", sd.isHidden() ? "On" : "Off");
					permissions.putField("enableBasicSettings", sd.isLocked() ? "On"
							: "Off");
					permissions.putField("enableRoomSettings", sd.isPinned() ? "On"
							: "Off");
					permissions
							.putField("enableSystemSettings", sd.isStarred() ? "On" : "Off");
					permissions.putField("enableUserManagement", sd.isArchived() ? "On"
							: "Off");
					permissions.putField("enableModuleSettings", sd.isBlocked() ? "On"
							: "Off");
					permissions
							.putField("enableSystemMangement", sd.isFlagged() ? "On" : "Off");
					permissions.putField("enableGameSetting", sd.isVisible() ? "On" : "Off");
					permissions.putField("enableIntegrate123LiveHelp",
							sd.isEnabled() ? "On" : "Off");

					permissions.putField("enableAffiliate", sd.isActive() ? "On"
							: "Off");
					permissions.putField("enableSubmitTicket", sd.isReserved() ? "On"
							: "Off");

					permissions.putField("enableFamilySoftware", sd.isDeleted() ? "On"
							: "Off");
					permissions.putField("enableMonitorPanel", sd.isVerified() ? "On"
							: "Off");

					// Written as a decimal string from getLimit, e.g. 3 becomes "3".
					permissions.putField("participateRoomsLimit", String.valueOf(sd.getLimit()));

					permissions.putField("enableCustomAvatar", sd.isCustomAvatarEnabled() ? "On"
							: "Off");

					permissions.putField("enableVirtualCurrency",
							sd.isVirtualCurrencyEnabled() ? "On" : "Off");

					permissions.putField("enableSocialConnect", sd.isSocialConnectEnabled() ? "On"
							: "Off");

					// admin groups omit the kick, mute and text-length fields, which only the
					// other groups carry.
					if ((!nodeName.equalsIgnoreCase("admin"))
							&& (!nodeName.equalsIgnoreCase("superadmin"))) {
						permissions.putField("canEnterFullRoom", sd.canEnterFullRoom() ? "On"
								: "Off");
						permissions.putField("canNotBeKicked", sd.isChecked() ? "On"
								: "Off");
						permissions.putField("canNotBeMuted", sd.isLoaded() ? "On"
								: "Off");
						permissions.putField("maxKickTimesPerDay",
								String.valueOf(sd.getSelectedIndex()));
						permissions.putField("maxMuteTimesPerDay",
								String.valueOf(sd.getPreviousIndex()));
						permissions.putField("maxLengthOfTextMessage",
								String.valueOf(sd.getTimestamp()));

						// default and register also omit the icon, color, bold, level and
						// displayName styling; bold is written as 1 or 0, not On or Off.
						if ((!nodeName.equalsIgnoreCase("default"))
								&& (!nodeName.equalsIgnoreCase("register"))) {
							permissions.putField("icon",
									sd.getUserName());
							permissions.putField("color",
									sd.getNickName());
							permissions.putField("bold", sd.isTrusted() ? "1" : "0");
							permissions.putField("level", String.valueOf(sd.getCount()));
							permissions.putField("displayName",
									sd.getRemark());
						}
					}
					grupElement.addChild(permissions);
					userGroups.addChild(grupElement);
				}
			}
			root.addChild(userGroups);
			// The new manager goes live only after the file is written, so the permissions in
			// memory do not get ahead of the saved ones.
			if (chatGroup.getRoomDirectory().saveConfig(root)) {
				chatGroup.setStatsCollector(mgr);
				i = 0;
			} else {
				// On a failed save the new section is removed and the old one re-added, and i
				// stays at 1.
				root.removeChildByName("user-groups");
				root.addChild(oldUserGroups);
			}
		}
		return i;
	}

	/**
	 * Edits a clone so that live permissions stay untouched. Each request child holds a name in n
	 * and permissions in upms. An absent key keeps its current value. "1", in any case, means on
	 * and anything else means off. On any exception (an unknown group, missing upms, a non-numeric
	 * prl), all changes are dropped and null is returned, which the caller then reports as an
	 * error.
	 */
	private static StatsCollector buildGroupManager(Message2 request,
			ChatGroup chatGroup) {
		StatsCollector mgr = null;
		try {
			mgr = chatGroup.getStatsCollector().clone();

			// Each child of the request is treated as one group entry; a group missing from the
			// request keeps its current permissions.
			for (Object obj : request.getChildren()) {
				Message2 group = (Message2) obj;
				String groupName = group.getField("n").getType();
				Message2 permissions = group.findChild("upms");
				CaseInsensitiveKey se = mgr.getGroup(groupName);
				UserPermission sd = se.getStore();
				if (permissions.getField("eli") != null) {
					sd.setMuted(permissions.getField("eli").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("ecg") != null) {
					sd.setHidden(permissions.getField("ecg").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("ebs") != null) {
					sd.setLocked(permissions.getField("ebs").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("ers") != null) {
					sd.setPinned(permissions.getField("ers").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("ess") != null) {
					sd.setStarred(permissions.getField("ess").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("eum") != null) {
					sd.setArchived(permissions.getField("eum").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("ems") != null) {
					sd.setBlocked(permissions.getField("ems").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("esm") != null) {
					sd.setFlagged(permissions.getField("esm").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("egs") != null) {
					sd.setVisible(permissions.getField("egs").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("eilh") != null) {
					sd.setEnabled(permissions.getField("eilh").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("ea") != null) {
					sd.setActive(permissions.getField("ea").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("est") != null) {
					sd.setReserved(permissions.getField("est").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("efs") != null) {
					sd.setDeleted(permissions.getField("efs").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("emtp") != null) {
					sd.setVerified(permissions.getField("emtp").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("prl") != null) {
					sd.setParticipateRoomsLimit(Integer.parseInt(permissions.getField("prl").getType()));
				}
				if (permissions.getField("ecavt") != null) {
					sd.setCustomAvatarEnabled(permissions.getField("ecavt").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("evc") != null) {
					sd.setVirtualCurrencyEnabled(permissions.getField("evc").getType().equalsIgnoreCase("1"));
				}
				if (permissions.getField("esccnct") != null) {
					sd.setSocialConnectEnabled(permissions.getField("esccnct").getType().equalsIgnoreCase("1"));
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(log),"get user group manager from message error: " + e,2));
			mgr = null;
		}
		return mgr;
	}

	@Override
	public final void handle(Connection2 from, Object arg) {
		Message2 request = (Message2) arg;

		// A null session ends handling without any reply.
		ClientSession session = resolveUser(from, arg);
		if (session == null) {
			return;
		}

		if (!session.isLoggedIn()) {
			// A sender who is not logged in gets a null message, and nothing is changed.
			MessageTypes.sendMessage(from, null);
			return;
		}

		ChatGroup chatGroup = session.getServer();
		String operator = session.getContext().getName();

		StatsCollector mgr = chatGroup.getStatsCollector();

		// Permission comes from the operator's own group in the live manager, not from the request
		// being applied.
		CaseInsensitiveKey operatorGroup = mgr.getGroup(session.getContext().getSettings().getUserGroup());
		UserPermission sd = operatorGroup.getStore();

		// Without user management rights the attempt is only logged, and the sender receives no
		// reply.
		if (!sd.isEnableUserManagement()) {
			LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(log),"Edit user group list, no permission - " + operator,0));
			return;
		}

		int actionResult = saveUserGroups(request, chatGroup);

		Message2 systemMessage = new Message2("EUGPLST");
		// r is 0 on success and 1 on any failure, matching resultMessages.
		systemMessage.putField("r", String.valueOf(actionResult));
		systemMessage.putField("opun", session.getContext().getName());

		// The built-in group names go out as ugp children in every reply, whether the save
		// succeeded or not.
		String[] builtInGroups = { "admin", "superadmin", "register" };

		for (String aGroup : builtInGroups) {
			Message2 builtin = new Message2("ugp");
			builtin.putField("n", aGroup);
			systemMessage.addChild(builtin);
		}

		if (actionResult == 0) {
			// On success the update goes to both broadcast targets; on failure only the requester
			// learns of it.
			chatGroup.requestSender.broadcastToGroups(systemMessage,true);

			chatGroup.requestSender.broadcastToNonGuests(systemMessage,true);
		} else {
			session.sendMessage(systemMessage);
		}

		// actionResult is only ever 0 or 1, so the lookup stays within resultMessages; the message
		// includes the operator's name and IP.
		chatGroup.sendSystemMessage(session.getContext().getName() + "[ip: "
				+ session.getIp() + "] edit user group list" + " -- "
				+ resultMessages[actionResult]);
	}
}
