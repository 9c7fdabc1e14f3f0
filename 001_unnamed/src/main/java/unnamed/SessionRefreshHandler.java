/*
 * Refreshes cached server settings for a session id. Only a connection still listed in
 * activeConnections is handled; it is removed from that list, and the request is echoed back at
 * once. If the session store has no settings for sid, they are fetched from the event bus. Their
 * host, proxy host and public host are replaced wherever the store resolves an address, and the
 * settings are then registered.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * 根据session更新服务器设置
 */

public final class SessionRefreshHandler implements MessageHandler2 {

	@Override
	public final void handle(Connection2 connection, Object object) {
		Message2 inMsg;
		
		if(ConnectionLimiter.activeConnections.remove(connection) == null) {
			return;
		}
		
		connection.write((inMsg = (Message2)object).clone(), false);
		
		String sessionId = inMsg.getField("sid").getType();
		
		ServerSettings settings = ServerBootstrap2.getSessionStore().findSession(sessionId);
		if(settings == null) {
			settings = ServerBootstrap2.getEventBus().findServerSettings(sessionId);
			if(settings != null) {
				Pair pair = null;
				if((pair = ServerBootstrap2.getSessionStore().resolveAddress(settings.resolveHost())) != null) {
					settings.setHost(pair.getSecond());
				}
				if((pair = ServerBootstrap2.getSessionStore().resolveAddress(settings.resolveProxyHost())) != null) {
					settings.setProxyHost(pair.getSecond());
				}
				if((pair = ServerBootstrap2.getSessionStore().resolveAddress(settings.resolvePublicHost())) != null) {
					settings.setPublicHost(pair.getSecond());
				}
				
				ServerBootstrap2.getSessionStore().register(settings);
			}
		}
	}
	
}
