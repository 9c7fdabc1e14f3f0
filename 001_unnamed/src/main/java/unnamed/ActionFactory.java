/*
 * Builds a ChatGroup for a profile, returning the RoomResetAction subtype when the profile's retry
 * count exceeds one (e.g. 2).
 */
package unnamed;

public final class ActionFactory {
    
    public static ChatGroup create(UserProfile2 profile, String id, String name) {
        ChatGroup action;
        if (profile.getRetryCount() > 1) {
            action = new RoomResetAction(profile, id, name);
        } else {
            action = new ChatGroup(profile, id, name);
        }
        return action;
    }
    
}
