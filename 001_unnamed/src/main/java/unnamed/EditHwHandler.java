package unnamed;

/**
 * EditHW: turns the hand-writing module on or off (server.xml Modules/hand-writing@enable, request "e").
 */
public class EditHwHandler extends ModuleEditHandler {

	public EditHwHandler() {
		super("hand-writing", "hand writing", "HAND_WRITING", false);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return group.getServerConfig().getLicense().isSound();
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return group.getRoomStore().isEnabled() == isOn(request);
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", isOn(request) ? "On" : "Off");
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadHandWritingSettings(group, parent);
	}
}
