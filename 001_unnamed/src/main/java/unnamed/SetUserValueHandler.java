/*
 * Sets a logged-in, non-guest user's channel tag from request field "c". It replies with "r" 0, or
 * with 1 when the user is a guest or "c" is absent.
 */
package unnamed;

public final class SetUserValueHandler extends AbstractRequestHandler {

		private static int SUCCESS = 0;
		
		private static int ERROR = 1;
	
		@Override
		public final void handle(Connection2 conn, Object message) {
			Message2 m = (Message2)message;
			ClientSession session = resolveUser(conn, message);
			if (session == null) {
				return;
			} else if (!session.isLoggedIn()) {
				MessageTypes.sendMessage(conn, null);
				return;
			} else {
				int result = ERROR;
				
				// Set user value				
                if (!session.getContext().isGuest() && m.getField("c") != null) {
                	session.getContext().setChannelTag(m.getField("c").getType());
            		result = SUCCESS;
                }
                
                // Send response
				Message2 r = m.clone();
				r.putField("r", String.valueOf(result));
				// Only the requester is answered; nothing is broadcast.
				session.sendMessage(r);
			}
		}
}
