/*
 * Picks the traffic task thread type from the profile: a VisibleStreamFilter when the retry count
 * is above 1, and a plain TrafficTaskThread otherwise.
 */
package unnamed;

public final class TrafficTaskThreadFactory {
    public static TrafficTaskThread create(UserProfile2 profile) {
        if (profile.getRetryCount() > 1) {
            return new VisibleStreamFilter();
        } else {
            return new TrafficTaskThread();
        }
    }
}
