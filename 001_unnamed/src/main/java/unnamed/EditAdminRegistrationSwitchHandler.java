package unnamed;

/**
 * ECSTMRLG: edits the custom room logo upload (server.xml custom-room-logo: enable, uploadURL,
 * downloadURL, maxFileSize; request eab, uu, du, mfs as Init reports them in "cstmrlg").
 */
public class EditAdminRegistrationSwitchHandler extends ModuleEditHandler {

	private static final EditAdminRegistrationSwitchHandler instance = new EditAdminRegistrationSwitchHandler();

	public static EditAdminRegistrationSwitchHandler getInstance() {
		return instance;
	}

	private EditAdminRegistrationSwitchHandler() {
		super("custom-room-logo", "custom room logo", "CUSTOM_ROOM_LOGO", true);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return true;
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return false;
	}

	/** The custom-room-logo node sits at the root of server.xml. */
	@Override
	protected final Message2 getParent(Message2 root) {
		return root;
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", request.getField("eab").getType().equals("1") ? "On" : "Off");
		node.putField("uploadURL", request.getField("uu").getType());
		node.putField("downloadURL", request.getField("du").getType());
		node.putField("maxFileSize", String.valueOf(Integer.parseInt(request.getField("mfs").getType().trim())));
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		Message2 roomLogoElement = parent.findChild("custom-room-logo");
		group.getAuthenticator().setEnabled(roomLogoElement.getField("enable").getType().equalsIgnoreCase("on"));
		group.getAuthenticator().setUploadUrl(roomLogoElement.getField("uploadURL").getType());
		group.getAuthenticator().setDownloadUrl(roomLogoElement.getField("downloadURL").getType());
		group.getAuthenticator().setMaxFileSize(Integer.parseInt(roomLogoElement.getField("maxFileSize").getType()));
		group.getAuthenticator().applySettings();
	}
}
