/*
 * Answers a request for social resources with a clone of it carrying a result code in r. With an
 * sctp field it returns the info for the one matching record. Without one, it appends the info of
 * every record in the user's history whose resource entry exists and is available. Codes follow
 * SocialActionHandler: 3 means the room builder is off, 4 no entry, 5 entry unavailable, 6 no info
 * built, and 1 an exception.
 */
package unnamed;

public final class StationCollectionHandler extends ActionHandler {
	
	/**
	 * Shared instance returned by getInstance.
	 */
	private final static StationCollectionHandler instance = new StationCollectionHandler();
	
	public static StationCollectionHandler getInstance() {
		return instance;
	}
	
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
			final Message2 response = request.clone();
			final ChatGroup group = session.getServer();
									
			int returnValue = 0;
								
			try {
				if (!group.getRoomBuilder().isEnabled())
					returnValue = 3;
				else {
				    if (request.findField("sctp") != null) {
				        final String sctp = getSctp(request);
				        final ResourceEntry entry = findEntry(group, sctp);
	                    final SocialAccount record = findRecord(session.getContext().getHistory(), sctp);
	                
	                    if (entry == null)
	                        returnValue = 4;
	                    else if (!entry.isAvailable())
	                        returnValue = 5;
	                    else {
	                        final Message2 handlers = HandlerRegistry.buildHandlerInfo(record, true);
	                        
	                        if (handlers != null) {
	                        	response.addChild(handlers);
	                        	returnValue = 0;
	                        } else
	                            returnValue = 6;
	                    }
	                } else {
	                	addItemsTo(response, group, session.getContext().getHistory(), true);
	                	// The list path reports 0 even when no record qualifies, which leaves the
	                	// response with no children.
	                	returnValue = 0;
	                }
				}
			}
			catch (final Exception e) {
				returnValue = 1;
			}
			
			response.putField("r", String.valueOf(returnValue));
			session.sendMessage(response);
		}
	}
	
	/**
	 * Records are matched to entries by their name. Those with no entry, an unavailable entry or a
	 * null info packet are skipped, and includeProtected is passed straight to buildHandlerInfo.
	 */
	public final void addItemsTo(final Message2 packet,
		                         final ChatGroup cr,
		                         final HandlerRegistry registry,
		                         final boolean includeProtected) {
		final SocialAccount[] collection = registry.getAll();
		final SocialAccount[] records = collection;
		int limit = collection.length;
		int i = 0;
		
		while (i < limit) {
			final SocialAccount data = records[i];
			final ResourceEntry handler = findEntry(cr, data.getName());
			
			if (handler != null) {
				if (handler.isAvailable()) {
					final Message2 handlers = HandlerRegistry.buildHandlerInfo(data, includeProtected);
					
					if (handlers != null) {
					    packet.addChild(handlers);
					}
			    }
			}
			++i;
		}
	}
	
}
