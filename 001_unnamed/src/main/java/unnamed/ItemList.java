package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video effects offered to clients, and whether the feature is on.
 */
public final class ItemList {

	private volatile boolean enabled;

	private final CopyOnWriteArrayList<VideoEffect> effects = new CopyOnWriteArrayList<VideoEffect>();

	public void clear() {
		effects.clear();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addEffect(VideoEffect effect) {
		effects.add(effect);
	}

	public VideoEffect[] getEffects() {
		return effects.toArray(new VideoEffect[0]);
	}
}
