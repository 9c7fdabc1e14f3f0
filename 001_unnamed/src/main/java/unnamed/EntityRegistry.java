package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class EntityRegistry {
    
    /**
     * Defines a map object contains the user information.
     */
    private ConcurrentHashMap entries = new ConcurrentHashMap();
    
    /**
     * Registers the information under its name.
     *
     * @param info Specified information.
     */
    public final void register(UserInfo info) {
		entries.put(String.valueOf(info.getName()), info);
    }
    
    /**
     * Looks up an entry by the specified key.
     *
     * @param key Specified key.
     * @return return a user info object matched the key; <code>null</code> if does not exist.
     */
	public final UserInfo find(String key) {
		return (UserInfo)entries.get(key);
	}

    /**
     * Removes an entry by the specified key.
     *
     * @param key Specified key.
     * @return return the removed object.
     */
	public final UserInfo remove(String key) {
		return (UserInfo)entries.remove(key);
	}

	public final UserInfo[] all() {
        return (UserInfo[])entries.values().toArray(new UserInfo[0]);
    }
}
