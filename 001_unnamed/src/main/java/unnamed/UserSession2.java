/*
 * Holds the identity of one logged-in user, set only through the constructor. sendServerUpdate
 * wraps a given message in an "SRU" packet with the group name, user name and uid. It then hands
 * the packet to the global session store, together with the session settings found for this
 * session id.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class UserSession2 {
	
	private PresenceInfo profile;
	private String uid;
	private int clientType;
	private String route;
	private String sessionId;
	private long loginTime;
	
	public UserSession2(PresenceInfo profile, String uid, int clientType, String route, String sessionId,long loginTime) {
		this.profile = profile;
		this.uid = uid;
		this.clientType = clientType;
		this.route = route;
		this.sessionId = sessionId;
		this.loginTime = loginTime;		
	}	

	public final PresenceInfo getProfile() {
		return profile;
	}

	public final String getUid() {
		return uid;
	}

	public final int getClientType() {
		return clientType;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final long getLoginTime() {
		return loginTime;
	}
	
	public final String getRoute() {
		return route;
	}

	/**
	 * Adds the caller's message as a child without copying it, so later changes to that message
	 * are reflected in the packet.
	 */
	public final void sendServerUpdate(Message2 g2) {
		SessionRegistry3 sess = ServerBootstrap2.getSessionStore();
	    // Looks up the settings by this session's id and passes the result to shouldSend
	    // unchanged, without a null check here.
	    final ServerSettings info = sess.findSession(sessionId);
	    final String group = profile.getGroupName();
	    final String tabName	= profile.getUserName();
	    final String uiId = uid;
	    final Message2 body = g2;
	    final String id = uiId;
	    final String userName = tabName;
	    final Message2 packet = new Message2("SRU");
		packet.putField("gn", group);
		packet.putField("un", userName);
		packet.putField("uid", id);
		packet.addChild(body);   
	    ServerBootstrap2.getSessionStore().shouldSend(info, packet);	       
		
	}
}
