package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The MSN Messenger client of the IM invitations. The MSN Messenger network is shut down and no
 * client library for it exists, so the sign-in always fails: every registered module is told so.
 */
public final class MsnChatAdapter extends AbstractClient {
	private final List<ModuleBase> listeners = new ArrayList<ModuleBase>();

	public MsnChatAdapter(String account, String password, String network, ChatGroup group) {
		super(account, password, network, group);
	}

	@Override
	public final void send(ModuleBase listener) {
		listeners.add(listener);
	}

	@Override
	public final int getState() {
		// No contact list is ever loaded.
		return 0;
	}

	@Override
	public final Thread getWorkerThread() {
		Iterator<ModuleBase> i = listeners.iterator();
		while (i.hasNext()) {
			i.next().fail();
		}
		return null;
	}

	@Override
	public final void stop() {
		listeners.clear();
	}

	@Override
	public final void connect(String contact, String content) {
		throw new IllegalStateException("the MSN Messenger network is not available: " + contact);
	}
}
