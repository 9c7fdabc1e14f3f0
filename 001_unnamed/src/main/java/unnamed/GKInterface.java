package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music of a room, in the "m" form the client and the room data use: e (on "1" or off),
 * ap (plays on entering, "1" or "0") and one "i" child per track with its name n and source s.
 */
public final class GKInterface {

	private boolean enabled = false;

	private boolean autoPlay = false;

	/**
	 * Each track is a two-element array: name, source.
	 */
	private final CopyOnWriteArrayList<String[]> tracks = new CopyOnWriteArrayList<String[]>();

	public GKInterface(ChatRoom room) {
	}

	/**
	 * Replaces the settings and tracks with those of an "m" node.
	 */
	public final void load(Message2 root) {
		enabled = root.getField("e").getType().equals("1");
		autoPlay = root.getField("ap").getType().equals("1");
		tracks.clear();
		for (Iterator<Message2> it = root.getChildren().iterator(); it.hasNext();) {
			Message2 item = it.next();
			tracks.add(new String[] { item.getField("n").getType(), item.getField("s").getType() });
		}
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final Message2 toNode() {
		Message2 root = new Message2("m");
		root.putField("e", enabled ? "1" : "0");
		root.putField("ap", autoPlay ? "1" : "0");
		for (Iterator<String[]> it = tracks.iterator(); it.hasNext();) {
			String[] track = it.next();
			Message2 item = new Message2("i");
			item.putField("n", track[0]);
			item.putField("s", track[1]);
			root.addChild(item);
		}
		return root;
	}
}
