/*
 * Base for social-API actions. After the login checks it resolves the request's sctp to a resource
 * entry and to the user's social record, checks them in order, and calls the subclass's
 * processAction only when every check passes. Any failure is answered with a clone of the request
 * carrying the code in r, and exceptions are also logged.
 */
package unnamed;

public abstract class SocialActionHandler extends ActionHandler {
	
	@Override
	public final void handle(final Connection2 conn,
							 final Object message) {
		final Message2 request = (Message2) message;
		final ClientSession session = this.resolveUser(conn, message);
		
		if (session == null) {
		    return;
		} else if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		} else {
			final ChatGroup group = session.getServer();
			SocialAccount record = null;
			int returnValue = 0;
		
			try {
		        final String sctp = getSctp(request);
		        final ResourceEntry entry = findEntry(group, sctp);
	            // Both lookups run before the room builder check, so an exception here gives code
	            // 1 even when the feature is off.
	            final SocialAccount data = findRecord(session.getContext().getHistory(), sctp);
	            
	            record = data;
	        
				if (!group.getRoomBuilder().isEnabled())
					returnValue = 3; 
				else if (entry == null)
					returnValue = 4;
				else if (!entry.isAvailable())
					returnValue = 5;
				else if (data != null && data.getRequestToken() != null) {
                    // Reached only when the record exists and holds a request token; a missing
                    // record or token yields 6.
                    this.processAction(request, session, data);
                    returnValue = 0;
                } else
                	returnValue = 6;
			}
			catch (final Exception e) {
				returnValue = 1;
                
                LoggerExecutor.getInstance().execute(
                    new DelayedLogTask(
                            new LogSource(logger),
                            (record == null ? "" : record.getName() + " ") + "social api error: " + e + " -- " + group.getGroupName(),
                            2
                        )
                    );
			}
			
			// On success nothing is sent from here, so any reply is left to processAction.
			if (returnValue != 0) {
                final Message2 response = request.clone();
                
                response.putField("r", String.valueOf(returnValue));
				session.sendMessage(response);
            }
		}
	}
	
	protected abstract void processAction(final Message2 packet,
		                                  final ClientSession session,
		                                  final SocialAccount record);
	
}
