/*
 * Replies to a social-connect request. The reply is a clone of the request with the group's
 * room-builder settings and one child per resource. Unknown users get no reply, and logged-out
 * users get sendMessage(connection, null). Users whose group lacks the social-connect permission
 * are logged and get no reply. In every other case a reply is sent, with field "r" set to 0 when
 * filling succeeded and 1 when it threw.
 */
package unnamed;

public final class RequestSocialConnectHandler extends ActionHandler {

	/**
	 * Single shared instance returned by getInstance.
	 */
	private static final RequestSocialConnectHandler INSTANCE = new RequestSocialConnectHandler();
	
	public final static RequestSocialConnectHandler getInstance() {
		return INSTANCE;
	}
	
	@Override
	public final void handle(Connection2 connection, Object object) {	
			Message2 packet, request = (Message2) object;
			ClientSession clientSession;
			if ((clientSession = resolveUser(connection, object)) == null)
				return;
			
			if (!clientSession.isLoggedIn()) {
				MessageTypes.sendMessage(connection, null);
				return;
			}
			
			int param;		
			packet = request.clone();
			ChatGroup g = clientSession.getServer();
			String name = clientSession.getContext().getName();
			
			if (!g.getStatsCollector().getGroup(clientSession.getContext().getSettings().getUserGroup()).getPermission().isSocialConnectEnabled()) {
				LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log4), "request social connect, no permission - " + name, 0));
				return;
			}
			
			// Any exception during filling only sets r to 1. The packet may already hold the
			// fields and children added before the failure, and it is sent anyway.
			try {				
				fillSocialParams(packet, g, true);
				param = 0;								
			} catch (Exception e) { 
				param = 1;
			}
			
			packet.putField("r", String.valueOf(param));
			clientSession.sendMessage(packet);
				
	}
	
	/**
	 * Writes the room-builder flags and mode, then adds one child per resource, named after that
	 * resource. The apik and apiscrt fields go out when encode is true, or when the resource name
	 * equals "facebook" ignoring case. Because handle passes true, every resource gets them on
	 * that path.
	 */
	public static void fillSocialParams(Message2 g, ChatGroup group, boolean encode) {
		g.putField("eab", group.getRoomBuilder().isEnabled() ? "1" : "0");
		g.putField("dm", group.getRoomBuilder().getMode());						
		g.putField("atppupivtfdpnl", group.getRoomBuilder().isLocked() ? "1" : "0");
	 
		for (ResourceEntry resource : group.getRoomBuilder().getResources()) {
			Message2 item;
			(item = new Message2(resource.getName())).putField("eab", resource.isEnabled() ? "1" : "0");
			item.putField("md", String.valueOf(resource.getIndex()));
			// An empty path leaves the fl field out.
			if (resource.getPath().length() > 0)
				item.putField("fl", resource.getPath());
				
			if (encode || resource.getName().equalsIgnoreCase("facebook")) {
				item.putField("apik", resource.getUrl());
				item.putField("apiscrt", resource.getType());
			}
			g.addChild(item);		
		}		
	}
	
}
