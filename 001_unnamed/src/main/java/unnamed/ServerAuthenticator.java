package unnamed;

/**
 * A holder whose licence is a record read from storage: readCache() gives the record text,
 * buildServerConfig() decodes it into a profile and resolveServer() checks it against this
 * server. verify() runs these steps and keeps the profile only when all of them pass.
 */
public abstract class ServerAuthenticator extends AbstractUserStateHolder {

	protected abstract String readCache();

	protected abstract UserProfile2 buildServerConfig(String record);

	protected abstract void startHeartbeat();

	protected abstract UserProfile2 resolveServer(UserProfile2 profile);

	/**
	 * -1 when the record is missing or cannot be decoded or checked, -4 when the licence has run
	 * out, otherwise the user limit of the licence.
	 */
	@Override
	public final int verify() {
		UserProfile2 profile = null;
		try {
			String record = readCache();
			if (record == null || record.length() == 0) {
				return -1;
			}
			profile = resolveServer(buildServerConfig(record));
		} catch (Exception e) {
			profile = null;
		}
		if (profile == null) {
			clear();
			return -1;
		}
		if (profile.isReadyToSend(false)) {
			clear();
			return -4;
		}
		setUserState(profile);
		startHeartbeat();
		return Math.max(profile.getSessionId(), 0);
	}
}
