package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches sessions keyed by lower-cased profile key. The room's rank caps how many it holds.
 */
public final class BroadcasterRegistry {
	
	// Owning room, also used as the lock for size-limited registries
	private final ChatRoom server;
	/**
	 * Keys are lower-cased, so keys that differ only in case share one entry.
	 */
	private ConcurrentHashMap sessionsByName = new ConcurrentHashMap();
	
	// Configuration for session
	private RunState config = new RunState();
	
	public BroadcasterRegistry(ChatRoom server) {
		this.server =  server;         
	}	
	
	/**
	 * Clear out the internal cache.
	 */
	public final void clearAll() {
		sessionsByName.clear();
	}

    
    /**
     * Iterate through the entire cache
     * 
     * @return	The iterator for all sessions
     */
    public final Iterator iterateSessions() {
        return sessionsByName.values().iterator();
    }	
	
	/**
	 * Attempt to add a session to the cache.
	 * 
	 * @param session	The session to cache
	 * @return	True if the registry is full and the session was not added, false otherwise
	 */
	public final boolean addSession(HostedPlayerProxy session) {
		
		boolean result = false;
		
		// A rank of zero means no session limit
		if (this.getRoom().getRank() == 0) {
			if (!containsSession(session)) {
				insertSession(session);
			}			
		} else {
			// Locking on the owning room makes the full check and the insert one step relative to
			// other limited adds and removes.
			synchronized(server) {
				
				// Check if it already exits
				if (!containsSession(session)) {
										
					// Check if we are full!
					if (!isFull()) {
						insertSession(session);
					} else {
						// Check if we can clear out any close connections
						Iterator itr = iterateSessions();
						// Eviction runs only when full. It drops sessions whose context is null.
						while (itr.hasNext()) {
							HostedPlayerProxy session2 = (HostedPlayerProxy)itr.next();
							if (session2.getContext() == null) {
								sessionsByName.remove(session2.getProfileKeyValue().toLowerCase());
							}
						}
						
						// Check to see if size is cleared
						if (!isFull()) {
							insertSession(session);
						} else {
							// True means the session was rejected. A session already present
							// returns false without being added.
							result = true;
						}
					}			
				}						
			}
		}

		return result;
	}
	
	/**
	 * Attempt to remove a session from the cache.
	 * 
	 * @param session	The session to remove
	 * 
	 * @return	True if removed, false otherwise
	 */
	public final boolean removeSession(HostedPlayerProxy session) {
		boolean result = false;

		// In unlimited mode this reports true even when nothing was removed.
		if (this.getRoom().getRank() == 0) {
			sessionsByName.remove(session.getProfileKeyValue().toLowerCase());
			result = true;
		} else {
			synchronized(server) {
				if (sessionsByName.remove(session.getProfileKeyValue().toLowerCase()) != null) {
					result = true;					
				}
			}
		}		
		return result;
	}	
	
	/**
	 * Check if the cache is full
	 * 
	 * @return	True if full, otherwise false
	 */
	private boolean isFull() {
		// Rank 3 with 3 sessions counts as full. The rank is re-read on every call.
		if (sessionsByName.size() >= this.getRoom().getRank()) {
			return true;
		} else {
			return false;
		}		
	}	
	
	/**
	 * Get current registered sesssions
	 */
	protected final int size() {
		return sessionsByName.size();
	}
	
	/**
	 * Internal methods to handle inserting session
	 * 
	 * @param session
	 */
	private void insertSession(HostedPlayerProxy session) {
		sessionsByName.put(session.getProfileKeyValue().toLowerCase(), session);
	}
	
	/**
	 * Internal method to check if session exists
	 * 
	 * @param session
	 */
	private boolean containsSession(HostedPlayerProxy session) {
		return sessionsByName.containsKey(session.getProfileKeyValue().toLowerCase());
	}

	/**
	 * Get the room for this session registry
	 */
	public final GroupRoomSettings getRoom() {
		String roomId = config.getLabel();
		// An empty label falls back to the group's default mode. The room is resolved on each call.
		if (roomId.length() == 0) {
			roomId = server.getServer().getMessageStore().getState().getMode();
		}
		return server.getServer().getMessageStore().getState().getGroup(roomId);
	}
	
	/**
	 * The number of sessions held (the room's broadcaster count).
	 */
	public final int getLimit() {
		return sessionsByName.size();
	}

	public final RunState getConfig() {
		return config;
	}		
}
