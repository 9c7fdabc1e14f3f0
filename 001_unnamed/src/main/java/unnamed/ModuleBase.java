package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * One IM invitation sent through an IM client: the client signs in on its worker thread, hands
 * the contact list to sendNotifications() and then calls finish(), or fail() when it cannot.
 */
public abstract class ModuleBase {

	protected final AppSettings settings;

	protected final AbstractClient client;

	protected final ModuleListener listener;

	public ModuleBase(AppSettings settings, AbstractClient client, ModuleListener listener) {
		this.settings = settings;
		this.client = client;
		this.listener = listener;
	}

	public final AbstractClient launch() {
		return client;
	}

	/**
	 * Sends the user's message and the room address to every contact; a contact is a
	 * KeyValuePair of name and address.
	 */
	public void sendNotifications(List contacts) throws Exception {
		String text = settings.getMessage() + " " + settings.getUrl();
		for (Iterator it = contacts.iterator(); it.hasNext();) {
			client.connect(((KeyValuePair) it.next()).getValue(), text);
		}
	}

	public void finish() {
		listener.done(true);
	}

	public void fail() {
		listener.done(false);
	}
}
