/*
 * Records a named task, its creation time and a claimed flag. The AtomicBoolean makes the flag
 * visible across threads, but claim is a plain set with no compare-and-set, so two callers can
 * both set it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ClaimableTask {
    private final String name;
    private final long createdAt;
    private AtomicBoolean claimed = new AtomicBoolean(false);

    public ClaimableTask(String name, long createdAt) {
        this.name = name;
        this.createdAt = createdAt;
    }

    public final String getName() {
        return this.name;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final boolean isClaimed() {
        return this.claimed.get();
    }

    public final void claim(boolean claimed) {
        this.claimed.set(claimed);
    }
}
