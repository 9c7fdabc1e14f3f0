package unnamed;

/**
 * The callback of saving a friend list: the result is only logged.
 */
public final class SyncRequest extends AsyncCallback2 {

	private final String userName;

	/**
	 * @param session   the session of the request, or null
	 * @param userName  the user whose friend list is saved
	 * @param data      the request data
	 * @param flag      unused by the save
	 */
	public SyncRequest(ClientSession session, String userName, String data, boolean flag) {
		super(session, data);
		this.userName = userName;
	}

	@Override
	public final void onResult(ConnectionInfo2 result, Exception error) {
		if (error != null || (result != null && result.getPort() != 0)) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
					"save friend list of " + userName + " failed: " + (error != null ? error.toString() : String.valueOf(result.getPort())), 2));
		} else {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger),
					"saved friend list of " + userName, 0));
		}
	}
}
