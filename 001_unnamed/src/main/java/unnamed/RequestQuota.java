package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class RequestQuota extends UserProfile3 {
    /**
     * User session object associated with the quota.
     */
    private final UserSession user;

    /**
     * Defines the remaining number of request slots.
     */
    private final AtomicInteger enterCount = new AtomicInteger(0);

    /**
     * Defines the remaining number of invite slots.
     */
    private final AtomicInteger remainingSlots = new AtomicInteger(0);

    /**
     * Defines the end of the current request window.
     */
    private final AtomicLong expiry = new AtomicLong(0);

    /**
     * Defines the end of the current invite window.
     */
    private final AtomicLong lastReset = new AtomicLong(0);

    /**
     * Creates a new quota by the specified user session object.
     *
     * @param user User session object.
     */
    public RequestQuota(UserSession user) {
        this.user = user;
        this.setNickname(user.getUserName());
    }

    /**
     * Takes one invite slot.
     *
     * @return the remaining number of invite slots.
     */
    public final int consumeSlot() {
        return remainingSlots.decrementAndGet();
      }

    /**
     * Gets the end of the current request window.
     *
     * @return the time stamp.
     */
    public final long getExpiry() {
        return expiry.get();
    }

    /**
     * Gets the number of request messages to send.
     *
     * @return return the limit.
     */
    public final int getLimit() {
        return user.getSession().getStatsCollector().getGroup(this.getUserGroup()).getStore().getMaxKickTimesPerDay();
    }

    /**
     * Gets the maximum number of invites to send.
     *
     * @return return the maximum number.
     */
    public final int getMaxSlots() {
        return user.getSession().getStatsCollector().getGroup(this.getUserGroup()).getStore().getMaxSlots();
    }

    /**
     * Gets the end of the current invite window.
     *
     * @return the time stamp.
     */
    public final long getLastReset() {
        return lastReset.get();
    }

    /**
     * Gets the remaining number of request slots.
     *
     * @return the number of slots.
     */
    public final int getEnterCount() {
        return enterCount.get();
    }

    /**
     * Gets the remaining number of invite slots.
     *
     * @return the number of slots.
     */
    public final int getSlots() {
        return remainingSlots.get();
    }

    /**
     * Gets the end of a period; A new cycle will start after this time.
     *
     * @return return the end of a period.
     */
    public final long getWindowEnd() {
        long now = user.getSession().getOwner().getTodayMillis();
        return now + 24 * 3600 * 1000; //one day later
    }

    /**
     * Tries to acquire the slot authorized for request.
     */
    public final boolean tryAcquire() {
        if (CaseInsensitiveName.isAdminOrBlank(this.getUserGroup())) {
            return false;
        }

        // no quota
        if (getLimit() < 0) {
            return false;
        }

        if (getLimit() > 0) {
            // limited request slots
            if (expiry.get() < System.currentTimeMillis()) {
                // start a new window
                refillWindow();
            }

            // slot available
            return enterCount.decrementAndGet() >= 0 && expiry.get() == getWindowEnd();
        } else {
            // no limit
            return true;
        }
    }

    /**
     * Refills the request slots for a new period.
     */
    public final void refillWindow() {
        if (getLimit() > 0) {
            setEnterCount(getLimit());
            setExpiry(getWindowEnd());
        }
    }

    /**
     * Refills the invite slots for a new period.
     */
    public final void refillSlots() {
        if (getMaxSlots() > 0) {
            setSlots(getMaxSlots());
            setLastReset(getWindowEnd());
        }
    }

    /**
     * Sets the end of the current request window.
     *
     * @param l Timestamp.
     */
    public final void setExpiry(long l) {
        expiry.set(l);
    }

    /**
     * Sets the end of the current invite window.
     *
     * @param l Timestamp.
     */
    public final void setLastReset(long l) {
        lastReset.set(l);
    }

    /**
     * Sets the number of request slots.
     *
     * @param n Number of request.
     */
    public final void setEnterCount(int n) {
        enterCount.set(n);
    }

    /**
     * Sets the number of invite slots.
     *
     * @param n Number of invite.
     */
    public final void setSlots(int n) {
        remainingSlots.set(n);
    }

    /**
     * Hands the quota to the storage while request slots remain.
     *
     */
    public final void commitEnter() {
        if (enterCount.get() >= 0) {
            user.getSession().getStorage().track(this);
        }
    }

    /**
     * Hands the quota to the storage while invite slots remain.
     *
     */
    public final void commitLeave() {
        if (remainingSlots.get() >= 0) {
            user.getSession().getStorage().track(this);
        }
    }
}
