/*
 * Handles profile updates. handle settles the nickname and hands control to a
 * NicknameUpdateCallback, through the storage's routing when the nickname changes or directly when
 * it does not. The static helpers build a CUP request from a profile, copy optional fields from a
 * packet into a profile, and send the result to the requester while publishing it to the session
 * store.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class UserProfileUpdateHandler extends AbstractRequestHandler {
	
	private final static UserProfileUpdateHandler instance = new UserProfileUpdateHandler();
	
	public static UserProfileUpdateHandler getInstance() {
		return instance;
	}
	
	private UserProfileUpdateHandler() {
	}
	
	@Override
	public final void handle(final Connection2 conn,
						     final Object message) {
		final Message2 packet = (Message2) message;
		final ClientSession session = this.resolveUser(conn, message);
		
		if (session == null) {
			return;
	    } else if (!session.isLoggedIn()) {
	    	// Unlike the other handlers, this one sends no reply at all to a session that is not
	    	// logged in.
	    	return;
	    } else {
	    	final ChatGroup group = session.getServer();
	    	// Without nk the current nickname is kept, which sends the request down the unchanged
	    	// path.
	    	final String nickname = packet.findField("nk") != null ?
	    			packet.findField("nk").getValue() : session.getContext().getNickname();
				
			 final NicknameUpdateCallback callback = new NicknameUpdateCallback(
					 this, session, "", packet, nickname);
			
			if (!session.getContext().getNickname().equals(nickname)) {
	             group.getStorage().routeRequest(nickname, group, session, false, callback);
			}
			else {
				final ConnectionInfo2 info = new ConnectionInfo2();
				
				// Both paths end in the same callback; here it gets a ConnectionInfo2 with port 3
				// and a null second argument instead of a routed result.
				info.setPort(3);
				callback.onResult(info, null);
			}
	    }
	}
	
	public static Message2 buildRequest(final String userName,
			                           final String nickName,
			                           final UserProfile3 profile) {
		final Message2 packet = new Message2("CUP");
		
		packet.putField("un", userName);
		packet.putField("nk", nickName);
		profile.fillPacket(packet, false);
		
		return packet;
	}
	
	/**
	 * Each field is applied only when present, so absent fields leave the profile as it was;
	 * visits is set to 2 regardless.
	 */
	public static void applyOptions(final Message2 packet,
			                        final ChatGroup group,
			                        final UserProfile3 profile) {
		if (packet.findField("e") != null) {
			profile.setEmail(packet.findField("e").getValue());
		}
		
		if (packet.findField("l") != null) {
			final String location = packet.findField("l").getValue();
			
			// A location longer than the chat message length is dropped without notice.
			if (ChatGroup.isWithinMessageLength(location)) {
				profile.setLocation(location);
			}
		}
		
		if (packet.findField("bt") != null) {
			try {
				// A bt or gd value that fails to parse is ignored, and the old value is kept.
				profile.setBirthTime(Long.parseLong(packet.findField("bt").getValue()));
			} catch (Exception e) {
			}
		}
		
		if (packet.findField("gd") != null) {
			try {
				profile.setGender(Integer.parseInt(packet.findField("gd").getValue()));
			} catch (Exception e) {
			}
		}
		
		if (packet.findField("fgl") != null) {
			// Groups are cleared as soon as fgl is present, so an empty or blank fgl removes all
			// groups; for example, " a, ,b " ends with groups a and b.
			profile.clearGroups();
			
			final String groups = packet.findField("fgl").getValue().trim();
				
			if (groups != null) {
				if (groups.length() > 0) {
					final String[] list = groups.split(",");
						
					for (int i = 0 ; i < list.length ; ++i) {
						final String entry = list[i].trim();
							
						if (entry.length() > 0) {
							profile.addGroup(entry);
					    }
		             }
				}
			}
		}
		
		if (packet.findField("avt") != null) {
			profile.setAvatar(packet.findField("avt").getValue());
		}
		
		if (packet.findField("cstmavts") != null) {
			profile.setCustomAvatar(packet.findField("cstmavts").getValue());
		}
		
		if (packet.findField("vdefcs") != null) {
			profile.setDefaultCs(packet.findField("vdefcs").getValue());
		}
		
		profile.setVisits(2);
	}

	// replies to the requester and publishes the change to the session store
	static void sendResult(final UserProfileUpdateHandler handler,
			               final Message2 packet,
			               final ClientSession session,
			               final String userName,
			               final String nickName,
			               final String errorMessage,
			               final int result) {
		final Message2 response = packet.clone();
		
		response.putField("un", userName);
		response.putField("nk", nickName);
		response.putField("result", String.valueOf(result));
		
		if (errorMessage != null && errorMessage.length() > 0) {
			response.putField("emsg", errorMessage);
		}
		
		session.sendMessage(response);
		
		// The result goes to the requester first; it is then wrapped with the session's group name
		// and handed to the session store.
		final Message2 broadcastPacket = MessageBuilder.build(session.getContext().getSession().getGroupName(), response);
		ServerBootstrap2.getSessionStore().onRequest(broadcastPacket);
	}
	
}
