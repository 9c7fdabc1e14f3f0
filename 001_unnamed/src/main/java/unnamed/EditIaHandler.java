package unnamed;

/**
 * EditIA: turns the invisible-admin module on or off (server.xml Modules/invisible-admin@enable, request "e").
 */
public class EditIaHandler extends ModuleEditHandler {

	public EditIaHandler() {
		super("invisible-admin", "invisible admin", "INVISIBLE_ADMIN", false);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return group.getServerConfig().getLicense().isHidden();
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return group.getNotifier().isEnabled() == isOn(request);
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", isOn(request) ? "On" : "Off");
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadInvisibleAdminSettings(group, parent);
	}
}
