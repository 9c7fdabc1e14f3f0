package unnamed;

/**
 * EditMC: turns the moderated-chat module on or off (server.xml Modules/moderated-chat@enable, request "e").
 */
public class EditModeratedChatHandler extends ModuleEditHandler {

	public EditModeratedChatHandler() {
		super("moderated-chat", "moderated chat", "MODERATED_CHAT", true);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return group.getServerConfig().getLicense().isLocked();
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return group.getRoomSettings().isEnabled() == isOn(request);
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", isOn(request) ? "On" : "Off");
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadModeratedChatSettings(group, parent);
	}
}
