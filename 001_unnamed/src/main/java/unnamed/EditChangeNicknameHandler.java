package unnamed;

/**
 * EditCN: turns the change-nick module on or off (server.xml Modules/change-nick@enable, request "e").
 */
public class EditChangeNicknameHandler extends ModuleEditHandler {

	public EditChangeNicknameHandler() {
		super("change-nick", "change nickname", "CHANGE_NICKNAME", true);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return true;
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return group.getStats().isEnabled() == isOn(request);
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", isOn(request) ? "On" : "Off");
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadChangeNickSettings(group, parent);
	}
}
