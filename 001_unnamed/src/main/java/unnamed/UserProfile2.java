package unnamed;

import java.util.ArrayList;

/**
 * Holds a user's profile data and state flags.
 */
public final class UserProfile2 {

	private String versionCode;		// six-digit version code
	private String region;			// the region
	private int rank;			// the user rank
	private String avatarUrl;		// User avatar's url
	private String nickname;		// User's nick name
	private String ip;				// User ip
	private int sessionId;			// User's session id
	private String token;			// the token
	private long lastActivity;					// Last activity timestamp
	private String message;					// A short user message
	private boolean admin;					// If the user is an administrator
	private boolean visible;					// If the user is visible
	private boolean muted;					// If the user is muted
	private boolean banned;					// If the user is banned
	private boolean speaking;				// Speaking state information
	private boolean hidden;					// If the user is hidden
	private boolean locked;					// If the user is locked
	private boolean ignored;					// If the user is ignored
	private boolean watching;				// Watchable
	private boolean following;			// Following
	private boolean shared;					// Shared
	private boolean sound;
	private boolean logged;
	private boolean away;
	private boolean enabled;
	private String versionText;
	private int sortIndex;
	private ArrayList<String> items;
	private long intervalMillis;
	private boolean forced;
	private int retryCount;
	private boolean active;
	private boolean reconnecting;
	private boolean authenticated;
	private boolean subscribed;
	private int priority;
	private boolean allowed;
	private long createdAt;
	private boolean flagged;
	private boolean pinned;
	private boolean starred;
	private boolean listed;
	private boolean deleted;
	
	/**
	 * Default constructor.
	 */
	public UserProfile2() {
		versionCode = "";
		region = "";
		rank = 0;
		avatarUrl = "";
		nickname = "";
		ip = "";
		sessionId = -1;
		token = "";
		lastActivity = 0L;
		message = "";
		admin = false;
		visible = true;
		muted = false;
		banned = false;
		speaking = false;
		hidden = false;
		locked = false;
		ignored = false;
		watching = false;
		following = false;
		shared = false;
		sound = false;
		logged = false;
		away = false;
		enabled = true;
		versionText = "";
		sortIndex = 0;
		items = new ArrayList<String>();
		intervalMillis = 0L;
		forced = false;
		retryCount = 1;
		active = true;
		reconnecting = false;
		authenticated = false;
		subscribed = false;
		priority = 1;
		allowed = true;
		createdAt = 0L;
		flagged = false;
		pinned = false;
		starred = false;
		listed = true;
		deleted = false;
	}

	/**
	 * Returns the deleted state.
	 */
	public final boolean isDeleted() {
		return deleted;
	}

	/**
	 * Sets the deleted state.
	 */
	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Returns the user's ip.
	 */
	public final String getIp() {
		return ip;
	}

	/**
	 * Returns the first 5 characters of the token followed by ***, or an empty
	 * string if the token is shorter than 5 characters.
	 */
	public final String getMaskedToken() {
		if (token.length() < 5) {
			return "";
		}
		return new StringBuilder(String.valueOf(token.substring(0, 5))).append("***").toString();
	}

	/**
	 * Returns the token.
	 */
	public final String getToken() {
		return token;
	}

	/**
	 * Sets the token.
	 */
	public final void setToken(String token) {
		this.token = token;
	}

	/**
	 * Sets the user's ip.
	 */
	public final void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Returns the user's avatar URL.
	 */
	public final String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * Sets the user's avatar URL.
	 */
	public final void setAvatarUrl(String s) {
		avatarUrl = s;
	}

	/**
	 * Returns the user's nickname.
	 */
	public final String getNickname() {
		return nickname;
	}

	/**
	 * Sets the user's nickname.
	 */
	public final void setNickname(String nick) {
		nickname = nick;
	}

	/**
	 * Sets the user's session id.
	 */
	public final void setSessionId(int i) {
		sessionId = i;
	}

	/**
	 * Returns the user's session id.
	 */
	public final int getSessionId() {
		return sessionId;
	}

	/**
	 * Returns the user's last activity.
	 */
	public final long getLastActivity() {
		return lastActivity;
	}

	/**
	 * Sets the user's last activity.
	 */
	public final void setLastActivity(long l) {
		lastActivity = l;
	}

	/**
	 * Returns the user's message.
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Sets the user's message to the passed value.
	 */
	public final void setMessage(String s) {
		message = s;
	}

	/**
	 * Returns the user's administrator status.
	 */
	public final boolean isAdmin() {
		return admin;
	}

	/**
	 * Sets the user's administrator status.
	 */
	public final void setAdmin(boolean admin) {
		this.admin = admin;
	}

	/**
	 * Returns the user's visible state.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Sets the user's visible state.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Returns the user's muted state.
	 */
	public final boolean isMuted() {
		return muted;
	}

	/**
	 * Sets the user's muted state.
	 */
	public final void setMuted(boolean muted) {
		this.muted = muted;
	}

	/**
	 * Returns the user's banned state.
	 */
	public final boolean isBanned() {
		return banned;
	}

	/**
	 * Sets the user's banned state.
	 */
	public final void setBanned(boolean banned) {
		this.banned = banned;
	}

	/**
	 * Returns the user's speaking state.
	 */
	public final boolean isSpeaking() {
		return speaking;
	}

	/**
	 * Sets the user's speaking state.
	 */
	public final void setSpeaking(boolean speaking) {
		this.speaking = speaking;
	}

	/**
	 * Returns the user's hidden state.
	 */
	public final boolean isHidden() {
		return hidden;
	}

	/**
	 * Sets the user's hidden state.
	 */
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Returns the user's locked state.
	 */
	public final boolean isLocked() {
		return locked;
	}

	/**
	 * Sets the user's locked state.
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Returns the user's ignored state.
	 */
	public final boolean isIgnored() {
		return ignored;
	}

	/**
	 * Sets the user's ignored state.
	 */
	public final void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	/**
	 * Returns the user's watchable state.
	 */
	public final boolean isWatching() {
		return watching;
	}

	/**
	 * Sets the user's watchable state.
	 */
	public final void setWatching(boolean b) {
		watching = b;
	}

	/**
	 * Returns the user's following state.
	 */
	public final boolean isFollowing() {
		return following;
	}

	/**
	 * Sets the user's following state.
	 */
	public final void setFollowing(boolean b) {
		following = b;
	}

	/**
	 * Returns the user's shared state.
	 */
	public final boolean isShared() {
		return shared;
	}

	/**
	 * Sets the user's shared state.
	 */
	public final void setShared(boolean b) {
		shared = b;
	}

	/**
	 * Returns the version code.
	 */
	public final String getVersionCode() {
		return versionCode;
	}

	/**
	 * Sets the version code.
	 */
	public final void setVersionCode(String code) {
		versionCode = code;
	}

	/**
	 * Returns the user rank.
	 */
	public final int getRank() {
		return rank;
	}

	/**
	 * Sets the user rank.
	 */
	public final void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Returns the region.
	 */
	public final String getRegion() {
		return region;
	}

	/**
	 * Sets the region.
	 */
	public final void setRegion(String s) {
		this.region = s;
	}

	/**
	 * Returns the enabled state.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the enabled state.
	 */
	public final void setEnabled(boolean b) {
		this.enabled = b;
	}

	/**
	 * Returns the dotted version built from the version code, computed once
	 * and cached; empty if the code can not be parsed.
	 */
	public final String getVersion() {
		if (versionText.length() == 0) {
			try {
				versionText = specialGetVersion(versionCode);
			} catch (Exception ex) {
				versionText = "";
			}
		}
		return versionText;
	}

	/**
	 * Converts a six-digit version code into the form x.y or x.y.z, where the
	 * third part is left out when it is zero.
	 * @param versionCode the six-digit code
	 * @return the dotted version
	 */
	private String specialGetVersion(String versionCode) {
		StringBuffer sb = new StringBuffer();
		int v1 = Integer.parseInt(versionCode.substring(0, 2));
		int v2 = Integer.parseInt(versionCode.substring(2, 4));
		int v3 = Integer.parseInt(versionCode.substring(4, 6));
		sb.append(v1).append(".").append(v2);
		if (v3 > 0) {
			sb.append(".").append(v3);
		}
		return sb.toString();
	}

	/**
	 * Returns the sort index.
	 */
	public final int getSortIndex() {
		return sortIndex;
	}

	/**
	 * Sets the sort index.
	 */
	public final void setSortIndex(int i) {
		sortIndex = i;
	}

	/**
	 * Returns the sound state.
	 */
	public final boolean isSound() {
		return sound;
	}

	/**
	 * Sets the sound state.
	 */
	public final void setSound(boolean b) {
		sound = b;
	}

	/**
	 * Returns the logged state.
	 */
	public final boolean isLogged() {
		return logged;
	}

	/**
	 * Sets the logged state.
	 */
	public final void setLogged(boolean b) {
		logged = b;
	}

	/**
	 * Returns the away state.
	 */
	public final boolean isAway() {
		return away;
	}

	/**
	 * Sets the away state.
	 */
	public final void setAway(boolean b) {
		away = b;
	}

	/**
	 * Returns the interval millis.
	 */
	public final long getIntervalMillis() {
		return intervalMillis;
	}

	/**
	 * Sets the interval millis.
	 */
	public final void setIntervalMillis(long l) {
		intervalMillis = l;
	}

	/**
	 * Adds a new item to the end of the list.
	 */
	public final void addItem(String s) {
		items.add(s);
	}
	
	/**
	 * Adds a new item to the beginning of the list (index 0).
	 */
	public final void addItemFirst(String s) {
		items.add(0, s);
	}
	
	/**
	 * Removes the specified item from the list.
	 */
	public final boolean removeItem(String s) {
		return items.remove(s);
	}
	
	/**
	 * Returns true if the item is part of the list.
	 */
	public final boolean containsItem(String s) {
		return items.contains(s);
	}
	
	/**
	 * Returns the item count value.
	 */
	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Returns the items in a String[] array.
	 */
	public final String[] getItems() {
		return items.toArray(new String[0]);
	}

	/**
	 * When enabled, returns true if an interval is set and it has passed since the
	 * last activity (or the clock went back); otherwise returns the forced flag.
	 * The argument is not used.
	 */
	public final boolean isReadyToSend(boolean forced) {
		boolean b = false;
		if (intervalMillis > 0L) {
			long curTime = System.currentTimeMillis();
			long timeDiff = curTime - lastActivity;
			if ((timeDiff < 0L) || (timeDiff > intervalMillis)) {
				b = true;
			}
		}
		if (enabled) {
			return b;
		}
		return this.forced;
	}

	/**
	 * Sets the forced flag.
	 */
	public final void setForced(boolean b) {
		forced = b;
	}

	/**
	 * Returns the retry count.
	 */
	public final int getRetryCount() {
		return retryCount;
	}

	/**
	 * Sets the retry count.
	 */
	public final void setRetryCount(int i) {
		retryCount = i;
	}

	/**
	 * Returns the active flag.
	 */
	public final boolean isActive() {
		return active;
	}

	/**
	 * Sets the active flag.
	 */
	public final void setActive(boolean b) {
		active = b;
	}

	/**
	 * Returns the reconnecting flag.
	 */
	public final boolean isReconnecting() {
		return reconnecting;
	}

	/**
	 * Sets the reconnecting flag.
	 */
	public final void setReconnecting(boolean b) {
		reconnecting = b;
	}

	/**
	 * Returns the authenticated flag.
	 */
	public final boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * Sets the authenticated flag.
	 */
	public final void setAuthenticated(boolean b) {
		authenticated = b;
	}

	/**
	 * Returns the subscribed flag.
	 */
	public final boolean isSubscribed() {
		return subscribed;
	}

	/**
	 * Sets the subscribed flag.
	 */
	public final void setSubscribed(boolean b) {
		subscribed = b;
	}

	/**
	 * Returns the priority.
	 */
	public final int getPriority() {
		return priority;
	}

	/**
	 * Sets the priority.
	 */
	public final void setPriority(int i) {
		priority = i;
	}

	/**
	 * Returns the allowed flag.
	 */
	public final boolean isAllowed() {
		return allowed;
	}

	/**
	 * Sets the allowed flag.
	 */
	public final void setAllowed(boolean b) {
		allowed = b;
	}

	/**
	 * Returns the created at timestamp.
	 */
	public final long getCreatedAt() {
		return createdAt;
	}

	/**
	 * Sets the created at timestamp.
	 */
	public final void setCreatedAt(long l) {
		createdAt = l;
	}

	/**
	 * Returns the flagged state.
	 */
	public final boolean isFlagged() {
		return flagged;
	}

	/**
	 * Sets the flagged state.
	 */
	public final void setFlagged(boolean b) {
		flagged = b;
	}

	/**
	 * Returns the pinned state.
	 */
	public final boolean isPinned() {
		return pinned;
	}

	/**
	 * Sets the pinned state.
	 */
	public final void setPinned(boolean b) {
		pinned = b;
	}

	/**
	 * Returns the starred state.
	 */
	public final boolean isStarred() {
		return starred;
	}

	/**
	 * Sets the starred state.
	 */
	public final void setStarred(boolean b) {
		starred = b;
	}

	/**
	 * Returns the listed state.
	 */
	public final boolean isListed() {
		return listed;
	}

	/**
	 * Sets the listed state.
	 */
	public final void setListed(boolean b) {
		listed = b;
	}
}
