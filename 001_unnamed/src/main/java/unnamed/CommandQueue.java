package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One command of a room master (its element name is the label): whether it is on after the
 * purchase, how long it lasts, and its items (URLs).
 */
public final class CommandQueue {

	private String label = "";

	private boolean enabledAfterBuy;

	private long timeout;

	private final CopyOnWriteArrayList<StringHolder> items = new CopyOnWriteArrayList<StringHolder>();

	public final String getLabel() {
		return this.label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final boolean isEnabledAfterBuy() {
		return this.enabledAfterBuy;
	}

	public final void setEnabledAfterBuy(boolean enabledAfterBuy) {
		this.enabledAfterBuy = enabledAfterBuy;
	}

	/** The duration ("dur"). */
	public final long getTimeout() {
		return this.timeout;
	}

	public final void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public final void addItem(StringHolder item) {
		this.items.add(item);
	}

	public final StringHolder[] getItems() {
		return this.items.toArray(new StringHolder[0]);
	}
}
