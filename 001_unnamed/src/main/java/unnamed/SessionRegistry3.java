/*
 * Keeps two concurrent maps: server settings keyed by app id, and Pair items keyed by their first
 * element. init registers the local server from ServerBootstrap2's config, and isLocalSession
 * compares an entry's app id with that config. findItem looks up a room in a named group: by key
 * when the key parses as a long, by name otherwise. onRequest does nothing here, and shouldSend
 * accepts every send.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class SessionRegistry3 {

    private ConcurrentHashMap sessionsById = new ConcurrentHashMap();
    private ConcurrentHashMap itemsByKey = new ConcurrentHashMap();

    public final boolean isLocalSession(ServerSettings session) {
        return session.getAppId().equals(com.alsara.jchat.ServerBootstrap2.getServerConfig().getAppId());
    }

    /**
     * Registers the local server. The cluster store (ChannelPoolManager) then starts its manager
     * thread, which finds the local server registered.
     */
    public void init() {
        register(com.alsara.jchat.ServerBootstrap2.getServerConfig());
    }

    public ChatRoom findItem(String groupName, String itemKey) {
        ChatRoom item = null;
        try {
            ChatGroup group;
            // A null or empty key, or an unknown group, returns null.
            if (itemKey != null && itemKey.length() > 0 && (group = ChatGroup.findGroup(groupName)) != null) {
                try {
                    // Example: the key "42" parses and goes to findRoom, while "lobby" fails to
                    // parse and goes to findRoomByName.
                    Long.parseLong(itemKey);
                    item = group.findRoom(itemKey);
                } catch (Exception exception2) {
                    item = group.findRoomByName(itemKey);
                }
            }
        } catch (Exception exception) {
            // Any failure during the lookup is reported as not found.
            item = null;
        }
        return item;
    }

    public final void register(ServerSettings session) {
        // Registering the same app id again replaces the earlier settings. A null app id makes
        // ConcurrentHashMap throw.
        sessionsById.put(session.getAppId(), session);
    }

    /**
     * Removes the server registered under appId. Returns false when none was registered.
     */
    public final boolean unregister(String appId) {
        return sessionsById.remove(appId) != null;
    }

    public final ServerSettings findSession(String appId) {
        return (ServerSettings) sessionsById.get(appId);
    }

    public final ServerSettings[] getAllSessions() {
        // Returns a snapshot array, so later changes to the map do not alter it.
        return (ServerSettings[]) sessionsById.values().toArray(new ServerSettings[0]);
    }

    public final void clearItems() {
        itemsByKey.clear();
    }

    public final void putItem(Pair pair) {
        // Items are keyed by getFirst, so a later pair with the same first value replaces the
        // earlier one.
        itemsByKey.put(pair.getFirst(), pair);
    }

    public final Pair resolveAddress(String key) {
        return (Pair) itemsByKey.get(key);
    }

    /**
     * Builds an si message describing a server: its id, host and port, SSL flag, proxy host and
     * port, running flag, and public host and port. The two flags are written as "1" or "0".
     */
    public final Message2 toSessionInfo(ServerSettings session) {
        Message2 message = new Message2("si");
        message.putField("sid", session.getAppId());
        message.putField("pa", session.resolveHost());
        message.putField("pp", String.valueOf(session.getPort()));
        message.putField("se", session.isSslEnabled() ? "1" : "0");
        message.putField("sa", session.resolveProxyHost());
        message.putField("sp", String.valueOf(session.getProxyPort()));
        message.putField("he", session.isRunning() ? "1" : "0");
        message.putField("ha", session.resolvePublicHost());
        message.putField("hp", String.valueOf(session.getPublicPort()));

        return message;
    }

    public void onRequest(Message2 message) {
    }

    public boolean shouldSend(ServerSettings session, Message2 message) {
        return true;
    }
}
