package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group's visual avatar chat module ("visual-avatar-chat" in the group config): on/off and
 * the avatars the chat scene offers. Clients of chat mode 4 and 5 get it with their Init reply;
 * chat mode 5 (the visual avatar chat) cannot start while it is off.
 */
public final class VideoAvatarConfig extends ToggleState {
	private final ChatGroup group;
	private final CopyOnWriteArrayList avatars = new CopyOnWriteArrayList();

	public VideoAvatarConfig(ChatGroup group) {
		this.group = group;
	}

	/** Off, with no avatars. */
	public final void reset() {
		setEnabled(false);
		avatars.clear();
	}

	public final void initialize() {
		reset();
	}

	public final void addAvatar(Message2 avatar) {
		avatars.add(avatar.clone());
	}

	/** Replaces the avatars with the given nodes. */
	public final void parseItems(List items) {
		avatars.clear();
		for (Iterator it = items.iterator(); it.hasNext();) {
			addAvatar((Message2) it.next());
		}
	}

	/** The module node in the form loadVisualAvatarChatSettings reads. */
	public final Message2 toVisualAvatarXml() {
		Message2 node = new Message2("visual-avatar-chat");
		node.putField("enable", isEnabled() ? "On" : "Off");
		for (Iterator it = avatars.iterator(); it.hasNext();) {
			node.addChild(((Message2) it.next()).clone());
		}
		return node;
	}
}
