package unnamed;

/**
 * The session of one client connection in one chat group. ChatSession is the session itself;
 * HostedPlayerProxy is its membership in one room and delegates to it.
 */
public abstract class ClientSession {

	public abstract UserSession getContext();

	public abstract ChatGroup getServer();

	public abstract Connection2 getConnection();

	public abstract String getUserName();

	public abstract String getSessionId();

	public abstract boolean isLoggedIn();

	protected abstract boolean isAuthorized();

	public abstract void disconnect();

	public abstract long getLastActiveTime();

	public abstract void touch();

	public abstract long getLastTouchTime();

	public abstract String getUserIp();

	public abstract String getPageIndex();

	public abstract long getConnectTime();

	public abstract long getLastPingTime();

	public abstract int getChatMode();

	public abstract String getLanguage();

	public abstract String getLocale();

	public abstract String getRoomName();

	public abstract void setLanguage(String key);

	public abstract String getParameter(String name);

	public abstract boolean hasRole(String roleId);

	public abstract int getStartTime();

	public abstract void refresh();

	public abstract void setRoom(String roomId);

	public abstract Object getAttachment();

	public abstract void sendMessage(Message2 message);

	public abstract void setPosition(int reason, int type);

	public abstract boolean isRecordingEnabled();

	public abstract boolean isLoadBalanced();

	public abstract SocialAccount getError();

	public abstract void setError(SocialAccount error);

	protected abstract void addRoomParams(Message2 message);

	protected abstract void addTimeParams(Message2 message);

	protected abstract void addClientParams(Message2 message);

	protected abstract void addUserParams(Message2 message);

	protected abstract void addStatusParams(Message2 message);

	protected abstract void addExtraParams(Message2 message);

	public final UserSession getUser() {
		return getContext();
	}

	public final ChatGroup getGroup() {
		return getServer();
	}

	public final String getIp() {
		return getPageIndex();
	}

	/**
	 * Fills a user node: the user's status, then what this session adds in its room.
	 */
	public final Message2 fillState(Message2 message) {
		getContext().appendStatus(message);
		addRoomParams(message);
		addTimeParams(message);
		addClientParams(message);
		addUserParams(message);
		addStatusParams(message);
		addExtraParams(message);
		return message;
	}
}
