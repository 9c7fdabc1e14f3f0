package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * The shape the admin panel's module editors share: the admin's permission is checked, then the
 * module's licence; the module's node in the group's server.xml is edited and saved under the
 * group lock, and only after a successful save is the module's setting in memory updated (by the
 * same ConfigLoader method that loads it). The requester gets the request back with "result"
 * (0 success, 1 error, 2 module not active), the change goes to the peer servers, and the group
 * gets a system message.
 */
public abstract class ModuleEditHandler extends AbstractRequestHandler {

	protected static final int SUCCESS = 0;

	protected static final int ERROR = 1;

	protected static final int NOT_ACTIVE = 2;

	private final Logger logger = Logger.getLogger(getClass());

	/** Node name in server.xml, e.g. "moderated-chat". */
	private final String nodeName;

	/** Module name in the log and system messages, e.g. "moderated chat". */
	private final String moduleName;

	/** EDIT_X_SUCCESS, EDIT_X_ERROR, EDIT_X_NOT_ACTIVE_MODULE. */
	private final String[] resultCodes;

	/**
	 * True when RoomCommandHandler reloads the module from the shared config on an SRB packet;
	 * otherwise the change goes out as SRUM.
	 */
	private final boolean relayed;

	protected ModuleEditHandler(String nodeName, String moduleName, String resultKey, boolean relayed) {
		this.nodeName = nodeName;
		this.moduleName = moduleName;
		this.relayed = relayed;
		this.resultCodes = new String[] { "EDIT_" + resultKey + "_SUCCESS", "EDIT_" + resultKey + "_ERROR",
				"EDIT_" + resultKey + "_NOT_ACTIVE_MODULE" };
	}

	@Override
	public final void handle(Connection2 conn, Object message) {
		Message2 m = (Message2) message;
		ClientSession session = resolveUser(conn, message);
		if (session == null) {
			return;
		} else if (!session.isLoggedIn()) {
			MessageTypes.sendMessage(conn, null);
			return;
		}
		ChatGroup group = session.getServer();
		String adminLoginName = session.getContext().getUserNameValue();

		// Without permission the attempt is only logged, and the client gets no reply.
		if (!isPermitted(group.getStatsCollector().getGroup(session.getContext().getSettings().getUserGroup()).getPermission())) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "edit " + moduleName + " module, no permission - " + adminLoginName, 0));
			return;
		}

		int result;
		try {
			if (!isLicensed(group)) {
				result = NOT_ACTIVE;
			} else if (isUnchanged(group, m)) {
				// The same state is a success with no save.
				result = SUCCESS;
			} else {
				synchronized (group.getLock()) {
					Message2 root = group.getRoomDirectory().loadConfig(true);
					Message2 parent = getParent(root);
					Message2 oldNode = parent.findChild(nodeName);
					Message2 newNode = (oldNode != null) ? oldNode.clone() : new Message2(nodeName);
					// a refused edit throws here and leaves the node in place
					edit(newNode, m);
					parent.removeChildByName(nodeName);
					parent.addChild(newNode);
					if (group.getRoomDirectory().saveConfig(root)) {
						// The setting in memory changes only after the save succeeds.
						apply(group, parent);
						result = SUCCESS;
					} else {
						// A failed save puts the node back as it is in effect.
						parent.removeChildByName(nodeName);
						if (oldNode != null) {
							parent.addChild(oldNode);
						}
						result = ERROR;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a missing or bad request field, reports an error.
			result = ERROR;
		}

		Message2 r = m.clone();
		r.putField("result", String.valueOf(result));
		if (relayed) {
			if (result == SUCCESS) {
				group.requestSender.broadcastToGroups(r, true);
			} else {
				session.sendMessage(r);
			}
		} else {
			if (result == SUCCESS) {
				ServerBootstrap2.getSessionStore().onRequest(MessageBuilder.build(group.getGroupName(), r));
			}
			session.sendMessage(r);
		}

		group.sendSystemMessage(adminLoginName + "[ip: " + session.getPageIndex() + "] edit " + moduleName + " module -- " + resultCodes[result]);
	}

	/** The module switch of the request: "e" = "1" turns it on. */
	protected static boolean isOn(Message2 request) {
		return request.getField("e").getType().equals("1");
	}

	/** The node's parent; most modules sit under Modules. */
	protected Message2 getParent(Message2 root) {
		return root.findChild("Modules");
	}

	/** The admin's user-group permission this editor needs; module settings by default. */
	protected boolean isPermitted(UserPermission permission) {
		return permission.isEnableModuleSettings();
	}

	protected abstract boolean isLicensed(ChatGroup group);

	/** True when the request asks for what is in effect already. */
	protected abstract boolean isUnchanged(ChatGroup group, Message2 request);

	/** Writes the request into the module's node. */
	protected abstract void edit(Message2 node, Message2 request);

	/** Loads the saved node into the group's setting in memory. */
	protected abstract void apply(ChatGroup group, Message2 parent);
}
