package unnamed;

import java.util.Iterator;

/**
 * ENPN: edits the forum and CMS post notifier (server.xml Modules/new-post-notifier: enable,
 * postFrequencyLimit, allow-access-from@password and one child per allowed address). The request
 * has the fields of the RQNPN reply: eab, pstfqclmt and an "aaf" child with pwd and "ip" children.
 */
public class EditNewPostNotifierHandler extends ModuleEditHandler {

	public EditNewPostNotifierHandler() {
		super("new-post-notifier", "new post notifier", "NEW_POST_NOTIFIER", false);
	}

	@Override
	protected final boolean isLicensed(ChatGroup group) {
		return group.getServerConfig().getLicense().isSubscribed();
	}

	@Override
	protected final boolean isUnchanged(ChatGroup group, Message2 request) {
		return false;
	}

	@Override
	protected final void edit(Message2 node, Message2 request) {
		node.putField("enable", request.getField("eab").getType().equals("1") ? "On" : "Off");
		node.putField("postFrequencyLimit", String.valueOf(Integer.parseInt(request.getField("pstfqclmt").getType().trim())));
		Message2 aaf = request.findChild("aaf");
		node.removeChildByName("allow-access-from");
		Message2 allow = new Message2("allow-access-from");
		allow.putField("password", aaf.getField("pwd").getType());
		Iterator<Message2> it = aaf.getChildren().iterator();
		while (it.hasNext()) {
			Message2 ip = new Message2("ip");
			ip.setType(it.next().getType().trim());
			allow.addChild(ip);
		}
		node.addChild(allow);
	}

	@Override
	protected final void apply(ChatGroup group, Message2 parent) {
		ConfigLoader.loadNewPostNotifierSettings(group, parent);
	}
}
