package unnamed;

/**
 * Holds the licence profile of the server or of one group. verify() reads and checks the licence
 * and returns its status: a negative code when it fails (see ServerBootstrap2.printEditionStatus),
 * otherwise a value of zero or more, after which getUserState() returns the verified profile.
 */
public interface UserStateHolder {

	int verify();

	UserProfile2 getUserState();

	Message2 fillPacket(Message2 packet, UserProfile2 state);

	boolean hasValidState();

	/**
	 * Drops the verified profile.
	 */
	void clear();

	/**
	 * Reads and checks the licence again.
	 */
	void refresh();

	/**
	 * Called before the server stops.
	 */
	void shutdown();

	LicenseState getRoomState();

	default UserProfile2 getProfile() {
		return getUserState();
	}

	default UserProfile2 getLicense() {
		return getUserState();
	}

	default UserProfile2 getEdition() {
		return getUserState();
	}
}
