package unnamed;

/**
 * EditFMS: sets the media server address of the group (server.xml
 * Modules/flash-media-server@targetURI; request "fms", the field Init reports it in).
 */
public class EditFmsHandler extends ModuleEditHandler {

	public EditFmsHandler() {
		super("flash-media-server", "flash media server", "FLASH_MEDIA_SERVER", false);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return true;
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return request.getField("fms").getType().equals(group.getPrefix());
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("targetURI", request.getField("fms").getType().trim());
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadFlashMediaServerSettings(group, parent);
	}
}
