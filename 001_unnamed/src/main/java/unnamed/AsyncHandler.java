/*
 * Validates the nick to get connection info. When its port is 12, it dispatches URL-based
 * authentication using the group's charset and login URL; otherwise it reports an error through
 * the callback.
 */
package unnamed;

public final class AsyncHandler extends RoomHandlerBase {

	public final void handle(
			String sessionId, 
			ChatGroup g, 
			ClientSession s,
			ResponseCallback callback) {
		
		ConnectionInfo2 info = validateNick(sessionId, g, s);		
		int port = info.getPort();
		
		if (port == 12) {
            UrlAuthDispatcher.dispatchAuth(
            		g.getCharset(),
            		g.buildLoginUrl(sessionId, ""), 
            		callback, 
            		info);
		} else {
			callback.onError(info, null);
		}
	}
}
