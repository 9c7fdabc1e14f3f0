/*
 * Holds one UserProfile2 and one LicenseState for a client and serialises the profile into a
 * Message2. The profile slot starts empty, is set by setUserState and emptied by clear, which
 * shutdown also calls. fillPacket writes into the caller's message and returns that same object.
 * hasValidState reads the current profile, so it needs setUserState to have been called with a
 * non-null profile first.
 */
package unnamed;

public abstract class AbstractUserStateHolder implements UserStateHolder {
	 
	/**
	 * Null until setUserState is called, and reset to null by clear.
	 */
	private UserProfile2 userState = null;

	/**
	 * Created with the holder and never replaced; clear leaves it untouched.
	 */
	private final LicenseState roomState = new LicenseState();
	
	@Override
	public final Message2 fillPacket(Message2 g, UserProfile2 state) {
		final Message2 packet = g;
	    final UserProfile2 user = state;
	    packet.putField("vt", String.valueOf(user.getRank()));
	    packet.putField("mjv", String.valueOf(user.getVersion()));
	    packet.putField("mnv", String.valueOf(user.getRegion()));
	    // A rank of -1 stops after the version fields, so the rest of the profile is left out of
	    // the packet.
	    if (user.getRank() != -1) {
	      packet.putField("l", String.valueOf(user.getSessionId()));
	      packet.putField("id", user.getAvatarUrl());
	      packet.putField("e", user.getNickname());
	      packet.putField("d", user.getIp());
	      packet.putField("abl", user.isAdmin() ? "1" : "0");
	      packet.putField("acn", user.isVisible() ? "1" : "0");
	      packet.putField("aem", user.isMuted() ? "1" : "0");
	      packet.putField("aec", user.isBanned() ? "1" : "0");
	      packet.putField("aav", user.isSpeaking() ? "1" : "0");
	      packet.putField("aia", user.isHidden() ? "1" : "0");
	      packet.putField("am", user.isLocked() ? "1" : "0");
	      packet.putField("at", user.isIgnored() ? "1" : "0");
	      packet.putField("awb", user.isWatching() ? "1" : "0");
	      packet.putField("avac", user.isFollowing() ? "1" : "0");
	      packet.putField("arc", user.isShared() ? "1" : "0");
	      packet.putField("ahw", user.isSound() ? "1" : "0");
	      packet.putField("aft", user.isLogged() ? "1" : "0");
	      packet.putField("aimbi", user.isAway() ? "1" : "0");
	      packet.putField("als", user.isAuthenticated() ? "1" : "0");
	      packet.putField("anpn", user.isSubscribed() ? "1" : "0");
	      packet.putField("s", user.getMaskedToken());
	      packet.putField("rd", String.valueOf(user.getLastActivity()));
	      packet.putField("m", user.getMessage());
	      packet.putField("rcl", String.valueOf(user.getSortIndex()));
	      packet.putField("dr", String.valueOf(user.getIntervalMillis()));
	      // Takes the server's clock at fill time rather than a value from the profile.
	      packet.putField("ct", String.valueOf(System.currentTimeMillis()));
	      packet.putField("sl", String.valueOf(user.getRetryCount()));
	      packet.putField("sbscb", user.isReconnecting() ? "1" : "0");
	      packet.putField("sdd", String.valueOf(user.getCreatedAt()));
	      packet.putField("gl", String.valueOf(user.getPriority()));
	      packet.putField("acstmavt", user.isFlagged() ? "1" : "0");
	      packet.putField("avdcfrc", user.isPinned() ? "1" : "0");
	      packet.putField("abdfr", user.isStarred() ? "1" : "0");
	      packet.putField("ainadsacs", user.isListed() ? "1" : "0");
	      packet.putField("appmppv", user.isDeleted() ? "1" : "0");
	    } 
	    return packet;
	  }
	
	
	@Override
	public final UserProfile2 getUserState() {		
		return userState;		
	}
	
	@Override
	public final boolean hasValidState() {
		return isValidState(userState);
	}
	
	/**
	 * Accepts only ranks 3, 4, 6, 7 and 8. For example, rank 5 or -1 returns false. The state must
	 * not be null, because getRank is called on it directly.
	 */
	public static boolean isValidState(UserProfile2 state) {
		if (state.getRank() != 3 &&
			state.getRank() != 6 && 
			state.getRank() != 8 && 
			state.getRank() != 7 && 
			state.getRank() != 4)
			return false;
		return true;		
	}
	
	/**
	 * Replaces the held profile. Nothing is copied, so later changes to the same object show
	 * through getUserState.
	 */
	public final void setUserState(UserProfile2 state) {
		userState = state;		
	}

	@Override
	public final LicenseState getRoomState() {
		return roomState;
	}

	@Override
	public void clear() {
		// Drops only the profile reference; roomState keeps its contents.
		userState = null;
	}

	@Override
	public void refresh() {
		// Delegates to verify, which this class does not define.
		verify();
	}

	@Override
	public void shutdown() {
		// Goes through clear, so a subclass override of clear also runs on shutdown.
		clear();
	}

}
