package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group's social connect module: on/off, the domain the providers call back to, whether the
 * invite-friends panel pops up by itself, and the configured providers in config order.
 */
public final class RoomBuilder extends ToggleState {
	private String domain = "";
	private boolean autoPopupInvitePanel = false;
	private final CopyOnWriteArrayList providers = new CopyOnWriteArrayList();
	private final ConcurrentHashMap providersByName = new ConcurrentHashMap();

	public final String getMode() {
		return domain;
	}

	public final void setDomain(String domain) {
		this.domain = domain;
	}

	public final boolean isLocked() {
		return autoPopupInvitePanel;
	}

	public final void setAutoPopupInvitePanel(boolean autoPopup) {
		this.autoPopupInvitePanel = autoPopup;
	}

	/** Adds a provider; one with the same name (ignoring case) is replaced. */
	public final void addProvider(ResourceEntry provider) {
		ResourceEntry old = (ResourceEntry) providersByName.put(provider.getName().toLowerCase(), provider);
		if (old != null) {
			providers.remove(old);
		}
		providers.add(provider);
	}

	public final ResourceEntry[] getResources() {
		return (ResourceEntry[]) providers.toArray(new ResourceEntry[0]);
	}

	public final ResourceEntry findResource(String name) {
		return (ResourceEntry) providersByName.get(name.toLowerCase());
	}
}
