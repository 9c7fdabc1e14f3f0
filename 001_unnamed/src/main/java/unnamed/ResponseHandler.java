package unnamed;

import org.apache.log4j.Logger;

/**
 * Records the state changes of a group's client sessions: 0 connected (Init), 1 logged in,
 * 2 logged out, 4 left a room, 6 kicked, 7 disconnected.
 */
public final class ResponseHandler {
	private static final Logger logger = Logger.getLogger(ResponseHandler.class);
	private static final String[] STATES = { "connected", "logged in", "logged out", "", "quit room", "", "kicked", "disconnected" };

	private final ChatGroup group;

	public ResponseHandler(ChatGroup group) {
		this.group = group;
	}

	public final void notify(ClientSession session, int state) {
		String name = (state >= 0 && state < STATES.length) ? STATES[state] : String.valueOf(state);
		LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
				group.getGroupName() + ": session " + session.getUserName() + " (" + session.getPageIndex() + ") " + name, 0));
	}

	public final void register(ClientSession session, int state) {
		notify(session, state);
	}

	public final void disconnect(ClientSession session, int state) {
		notify(session, state);
	}

	public final void handle(ClientSession session, int state) {
		notify(session, state);
	}
}
