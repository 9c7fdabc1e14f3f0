/*
 * Builds a "ULS" status packet from a UserSession2 and its presence profile, including the
 * caller's integer under "t". It wraps the packet for a group with MessageBuilder and hands the
 * result to the global session store's onRequest.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class UserStatusSender {

	public static void sendUserStatus(UserSession2 v, String s, int i) {
		final String group= s;
	      Message2 g;
	      // Any exception while building or sending is swallowed, so a failure silently sends
	      // nothing.
	      try {
	    	final int flag = i;
			final UserSession2 userSession = v;
	        (g = new Message2("ULS")).putField("cm", String.valueOf(userSession.getClientType()));
	        g.putField("gn", userSession.getProfile().getGroupName());
	        g.putField("un", userSession.getProfile().getUserName());
	        g.putField("nk", userSession.getProfile().getNickname());
	        g.putField("avt", userSession.getProfile().getAvatar());
	        g.putField("ip", userSession.getProfile().getIp());
	        g.putField("lt", String.valueOf(userSession.getLoginTime()));
	        g.putField("g", userSession.getProfile().isGuest() ? "1" : "0");
	        g.putField("sid", userSession.getSessionId());
	        g.putField("uid", userSession.getUid());
	        g.putField("t", String.valueOf(flag));
			// The group name from the caller is used for this wrapping, separate from the
			// profile's own group written under "gn".
			Message2 g12 = MessageBuilder.build(group, g);
			ServerBootstrap2.getSessionStore().onRequest(g12);
	      } catch(Exception e) { return; }   
	}
	
}
