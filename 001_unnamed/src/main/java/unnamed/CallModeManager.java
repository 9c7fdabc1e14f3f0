package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class CallModeManager {
	/**
	 * Shared by all instances and empty until the first constructor runs, so checkModeAllowed
	 * rejects every mode before that.
	 */
	private static ArrayList MODES = new ArrayList();

	private String mode;

	private final ConcurrentHashMap groups;

	public CallModeManager() {
		// the first instance registers the known call modes in the shared list
		synchronized (MODES) {
			if (MODES.isEmpty()) {
				MODES.add("general");
				MODES.add("video-conference");
				MODES.add("push-to-talk");
			}
		}
		mode = "";
		groups = new ConcurrentHashMap();
	}

	public static String modeFor(boolean pushToTalk, boolean videoConference) {
		String mode = null;

		// Push-to-talk wins when both flags are set.
		if (pushToTalk) {
			mode = "push-to-talk";
		} else if (videoConference) {
			mode = "video-conference";
		} else {
			mode = "general";
		}

		return mode;
	}

	public static void checkModeAllowed(ChatGroup group, String mode) throws ProtocolException, VideoNotAllowedException, ServiceException {
		try {
			// This membership check is case-sensitive, while the checks below ignore case.
			boolean known;
			synchronized (MODES) {
				known = MODES.contains(mode);
			}
			if (!known) {
				throw new ProtocolException();
			} else if (!group.getServerConfig().getLicense().isPinned()
					&& mode.equalsIgnoreCase("video-conference")) {
				throw new VideoNotAllowedException();
			} else if (!group.getServerConfig().getLicense().isSpeaking()
					&& !mode.equalsIgnoreCase("video-conference")) {
				throw new ServiceException();
			}
		} catch (Throwable t) {
			// Rethrows the protocol or permission exception unchanged, without a throws clause.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the mode.
	 * 
	 * @return the mode
	 */
	public final String getMode() {
		return mode;
	}

	/**
	 * Sets the mode.
	 * 
	 * @param mode
	 *            the mode
	 */
	public final void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Returns current group.
	 * 
	 * @return the current group
	 */
	public final GroupRoomSettings getCurrentGroup() {
		// Returns null when no settings are registered under the current mode's name.
		return getGroup(mode);
	}

	public final void addGroup(GroupRoomSettings groupRoomSettings) {
		// Names are lower-cased here and in getGroup, so lookups ignore case; a null name throws
		// NullPointerException.
		groups.put(groupRoomSettings.getName().toLowerCase(), groupRoomSettings);
	}

	public final GroupRoomSettings getGroup(String name) {
		return (GroupRoomSettings) groups.get(name.toLowerCase());
	}

	/**
	 * Returns all group settings in an array.
	 */
	public final GroupRoomSettings[] getGroups() {
		// The array is a snapshot; later adds or clears do not change it.
		return (GroupRoomSettings[]) groups.values().toArray(new GroupRoomSettings[0]);
	}

	/**
	 * Clears all stored configs.
	 */
	public final void clearGroups() {
		groups.clear();
	}

	/**
	 * Rethrows any throwable, checked or not, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
