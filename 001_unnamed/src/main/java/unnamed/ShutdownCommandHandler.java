/*
 * Shuts the server down on command. It proceeds only for a connection that is registered in
 * ConnectionLimiter.activeConnections, removing that entry. The license must also be shared, and
 * the "sn" field must match the double MD5 of the license token, ignoring case. On a match it
 * exits with status 1; otherwise the connection is closed.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class ShutdownCommandHandler implements MessageHandler2 {
	public static String pendingSn = "";
	
	@Override
	public final void handle(Connection2 connection, Object message) {
		try {
			if (ConnectionLimiter.activeConnections.remove(connection) == null) {
				connection.close();
				return;
			}
			
			Message2 msg = (Message2)message;
			if (msg.getField("sn") == null || !ServerBootstrap2.getEditionChecker().getLicense().isShared()) {
				return;
			}
			String testSn = msg.getField("sn").getType();
			if (testSn.equalsIgnoreCase(ServerBootstrap2.cacheStore.md5(ServerBootstrap2.cacheStore.md5(ServerBootstrap2.getEditionChecker().getLicense().getToken())))) {
				ServerBootstrap2.getEditionChecker().shutdown();
				System.exit(1);
			}
		} catch (Exception e) {
			// ignore shutdown errors
		} finally {
			connection.close();
		}
	}
}
