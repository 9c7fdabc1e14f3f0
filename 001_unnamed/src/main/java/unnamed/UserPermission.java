package unnamed;

/**
 * The permissions of one user group (server.xml user-groups/user-group/user-permission): which
 * admin panels its members may use, their limits and how their names are shown.
 */
public final class UserPermission {

	private volatile boolean enableLicenseInfo;
	private volatile boolean enableCodeGenerator;
	private volatile boolean enableBasicSettings;
	private volatile boolean enableRoomSettings;
	private volatile boolean enableSystemSettings;
	private volatile boolean enableUserManagement;
	private volatile boolean enableModuleSettings;
	private volatile boolean enableSystemManagement;
	private volatile boolean enableGameSetting;
	private volatile boolean enableIntegrateLiveHelp;
	private volatile boolean enableAffiliate;
	private volatile boolean enableSubmitTicket;
	private volatile boolean enableFamilySoftware;
	private volatile boolean enableMonitorPanel;
	private volatile boolean enableCustomAvatar;
	private volatile boolean enableVirtualCurrency;
	private volatile boolean enableSocialConnect;
	/** 0 or less: no limit on the rooms a user may be in at once. */
	private volatile int participateRoomsLimit;
	/** 0: no limit, below 0: no kick at all. */
	private volatile int maxKickTimesPerDay;
	private volatile int maxMuteTimesPerDay;
	private volatile boolean canNotBeKicked;
	private volatile boolean canNotBeMuted;
	private volatile boolean canEnterFullRoom;
	private volatile long maxLengthOfTextMessage;
	private volatile String icon = "";
	private volatile String color = "";
	private volatile boolean bold;
	private volatile int level;
	private volatile String displayName = "";

	/**
	 * True when the user is an admin of the room with that key or created it.
	 */
	public static boolean checkAccess(UserSession user, String roomKey) {
		ChatRoom room = user.getSession().findRoom(roomKey);
		return room != null && (room.isAdmin(user) || room.isCreator(user));
	}

	/** Turns every permission on, as the built-in superadmin group holds them. */
	public final void grantAll() {
		enableLicenseInfo = enableCodeGenerator = enableBasicSettings = enableRoomSettings = enableSystemSettings = enableUserManagement
				= enableModuleSettings = enableSystemManagement = enableGameSetting = enableIntegrateLiveHelp = enableAffiliate
				= enableSubmitTicket = enableFamilySoftware = enableMonitorPanel = enableCustomAvatar = enableVirtualCurrency
				= enableSocialConnect = canNotBeKicked = canNotBeMuted = canEnterFullRoom = true;
	}

	public final void setEnableLicenseInfo(boolean value) { enableLicenseInfo = value; }
	public final void setEnableCodeGenerator(boolean value) { enableCodeGenerator = value; }
	public final boolean isEnableBasicSettings() { return enableBasicSettings; }
	public final void setEnableBasicSettings(boolean value) { enableBasicSettings = value; }
	public final boolean isEnableRoomSettings() { return enableRoomSettings; }
	public final void setEnableRoomSettings(boolean value) { enableRoomSettings = value; }
	public final boolean isEnableSystemSettings() { return enableSystemSettings; }
	public final void setEnableSystemSettings(boolean value) { enableSystemSettings = value; }
	public final boolean isEnableUserManagement() { return enableUserManagement; }
	public final void setEnableUserManagement(boolean value) { enableUserManagement = value; }
	public final boolean isEnableModuleSettings() { return enableModuleSettings; }
	public final void setEnableModuleSettings(boolean value) { enableModuleSettings = value; }
	public final boolean isEnableSystemManagement() { return enableSystemManagement; }
	public final void setEnableSystemManagement(boolean value) { enableSystemManagement = value; }
	public final boolean isEnableGameSetting() { return enableGameSetting; }
	public final void setEnableGameSetting(boolean value) { enableGameSetting = value; }
	public final boolean isEnableIntegrateLiveHelp() { return enableIntegrateLiveHelp; }
	public final void setEnableIntegrateLiveHelp(boolean value) { enableIntegrateLiveHelp = value; }
	public final boolean isEnableAffiliate() { return enableAffiliate; }
	public final void setEnableAffiliate(boolean value) { enableAffiliate = value; }
	public final void setEnableSubmitTicket(boolean value) { enableSubmitTicket = value; }
	public final void setEnableFamilySoftware(boolean value) { enableFamilySoftware = value; }
	public final boolean isEnableMonitorPanel() { return enableMonitorPanel; }
	public final void setEnableMonitorPanel(boolean value) { enableMonitorPanel = value; }
	public final boolean isEnableCustomAvatar() { return enableCustomAvatar; }
	public final void setEnableCustomAvatar(boolean value) { enableCustomAvatar = value; }
	public final boolean isEnableVirtualCurrency() { return enableVirtualCurrency; }
	public final void setEnableVirtualCurrency(boolean value) { enableVirtualCurrency = value; }
	public final void setEnableSocialConnect(boolean value) { enableSocialConnect = value; }
	public final void setParticipateRoomsLimit(int value) { participateRoomsLimit = value; }
	public final int getMaxKickTimesPerDay() { return maxKickTimesPerDay; }
	public final void setMaxKickTimesPerDay(int value) { maxKickTimesPerDay = value; }
	public final void setMaxMuteTimesPerDay(int value) { maxMuteTimesPerDay = value; }
	public final boolean isCanNotBeKicked() { return canNotBeKicked; }
	public final void setCanNotBeKicked(boolean value) { canNotBeKicked = value; }
	public final void setCanNotBeMuted(boolean value) { canNotBeMuted = value; }
	public final boolean canEnterFullRoom() { return canEnterFullRoom; }
	public final void setCanEnterFullRoom(boolean value) { canEnterFullRoom = value; }
	public final void setMaxLengthOfTextMessage(long value) { maxLengthOfTextMessage = value; }
	public final void setIcon(String value) { icon = value; }
	public final void setColor(String value) { color = value; }
	public final void setBold(boolean value) { bold = value; }
	public final void setLevel(int value) { level = value; }
	public final void setDisplayName(String value) { displayName = value; }

	// The names the user-group list (EUGPLST) reads and writes the same fields under.
	public final boolean isMuted() { return enableLicenseInfo; }
	public final void setMuted(boolean value) { enableLicenseInfo = value; }
	public final boolean isHidden() { return enableCodeGenerator; }
	public final void setHidden(boolean value) { enableCodeGenerator = value; }
	public final boolean isLocked() { return enableBasicSettings; }
	public final void setLocked(boolean value) { enableBasicSettings = value; }
	public final boolean isPinned() { return enableRoomSettings; }
	public final void setPinned(boolean value) { enableRoomSettings = value; }
	public final boolean isStarred() { return enableSystemSettings; }
	public final void setStarred(boolean value) { enableSystemSettings = value; }
	public final boolean isArchived() { return enableUserManagement; }
	public final void setArchived(boolean value) { enableUserManagement = value; }
	public final boolean isBlocked() { return enableModuleSettings; }
	public final void setBlocked(boolean value) { enableModuleSettings = value; }
	public final boolean isFlagged() { return enableSystemManagement; }
	public final void setFlagged(boolean value) { enableSystemManagement = value; }
	public final boolean isVisible() { return enableGameSetting; }
	public final void setVisible(boolean value) { enableGameSetting = value; }
	public final boolean isEnabled() { return enableIntegrateLiveHelp; }
	public final void setEnabled(boolean value) { enableIntegrateLiveHelp = value; }
	public final boolean isActive() { return enableAffiliate; }
	public final void setActive(boolean value) { enableAffiliate = value; }
	public final boolean isReserved() { return enableSubmitTicket; }
	public final void setReserved(boolean value) { enableSubmitTicket = value; }
	public final boolean isDeleted() { return enableFamilySoftware; }
	public final void setDeleted(boolean value) { enableFamilySoftware = value; }
	public final boolean isVerified() { return enableMonitorPanel; }
	public final void setVerified(boolean value) { enableMonitorPanel = value; }
	public final boolean isCustomAvatarEnabled() { return enableCustomAvatar; }
	public final void setCustomAvatarEnabled(boolean value) { enableCustomAvatar = value; }
	public final boolean isVirtualCurrencyEnabled() { return enableVirtualCurrency; }
	public final void setVirtualCurrencyEnabled(boolean value) { enableVirtualCurrency = value; }
	public final boolean isSocialConnectEnabled() { return enableSocialConnect; }
	public final void setSocialConnectEnabled(boolean value) { enableSocialConnect = value; }
	public final int getLimit() { return participateRoomsLimit; }
	public final int getMaxSlots() { return maxMuteTimesPerDay; }
	public final boolean isChecked() { return canNotBeKicked; }
	public final boolean isLoaded() { return canNotBeMuted; }
	public final int getSelectedIndex() { return maxKickTimesPerDay; }
	public final int getPreviousIndex() { return maxMuteTimesPerDay; }
	public final long getTimestamp() { return maxLengthOfTextMessage; }
	public final String getUserName() { return icon; }
	public final String getNickName() { return color; }
	public final boolean isTrusted() { return bold; }
	public final int getCount() { return level; }
	public final String getRemark() { return displayName; }

	// Which message types (TalkMsg "tp") the members may send: 1 an upload, 3 a sound, 2 an
	// emotion, 4 handwriting. All are allowed unless user-permission turns them "off".
	private volatile boolean canUpload = true;
	private volatile boolean canSendSound = true;
	private volatile boolean canSendEmotion = true;
	private volatile boolean canSendHandwriting = true;

	public final boolean canUpload() { return canUpload; }
	public final void setCanUpload(boolean value) { canUpload = value; }
	public final boolean canSendSound() { return canSendSound; }
	public final void setCanSendSound(boolean value) { canSendSound = value; }
	public final boolean canSendEmotion() { return canSendEmotion; }
	public final void setCanSendEmotion(boolean value) { canSendEmotion = value; }
	public final boolean canSendHandwriting() { return canSendHandwriting; }
	public final void setCanSendHandwriting(boolean value) { canSendHandwriting = value; }
}
