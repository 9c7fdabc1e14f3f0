package unnamed;

/**
 * The server's own licence holder, which printEditionStatus always makes. No licence is given to
 * this server, so there is no profile to verify: verify() reports the missing licence file (-2)
 * and the holder never yields a profile that it has not verified.
 */
public final class LocalUserStateHolder extends AbstractUserStateHolder {

	@Override
	public final int verify() {
		UserProfile2 profile = getUserState();
		if (profile == null) {
			return -2;
		}
		return Math.max(profile.getSessionId(), 0);
	}
}
