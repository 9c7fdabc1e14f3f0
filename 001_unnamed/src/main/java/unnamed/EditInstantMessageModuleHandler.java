package unnamed;

/**
 * EIMI: edits the instant message friends invitation module (server.xml
 * Modules/im-friends-invitation). The request has the fields Login reports in "imc": en (enable),
 * em (email), im, msg, sb (subject), ctt (content) and url.
 */
public class EditInstantMessageModuleHandler extends ModuleEditHandler {

	public EditInstantMessageModuleHandler() {
		super("im-friends-invitation", "instant message", "INSTANT_MESSAGE", false);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return group.getServerConfig().getLicense().isAway();
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return false;
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", request.getField("en").getType().equals("1") ? "On" : "Off");
		node.putField("email", request.getField("em").getType().equals("1") ? "On" : "Off");
		node.putField("im", request.getField("im").getType().equals("1") ? "On" : "Off");
		node.putField("msg", request.getField("msg").getType());
		node.putField("subject", request.getField("sb").getType());
		node.putField("content", request.getField("ctt").getType());
		node.putField("url", request.getField("url").getType());
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadImFriendsInvitationSettings(group, parent);
	}
}
