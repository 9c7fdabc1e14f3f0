package unnamed;

/**
 * EGM: turns the game module on or off (server.xml game@enable, request "e").
 */
public class EditGameHandler extends ModuleEditHandler {

	public EditGameHandler() {
		super("game", "game", "GAME", true);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return true;
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return group.getPolicyManager().isEnabled() == isOn(request);
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", isOn(request) ? "On" : "Off");
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadGameSettings(group, parent);
	}

	/** The game node sits at the root of server.xml. */
	@Override
	protected final Message2 getParent(Message2 root) {
		return root;
	}

	@Override
	protected final boolean isPermitted(UserPermission permission) {
		return permission.isEnableGameSetting();
	}
}
