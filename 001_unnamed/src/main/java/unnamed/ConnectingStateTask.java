package unnamed;

/**
 * Reports to the caller that the connection to the login URL failed (result code 3).
 */
final class ConnectingStateTask implements Runnable {

	private final AsyncAuthCallback owner;

	private final ResponseCallback callback;

	ConnectingStateTask(AsyncAuthCallback owner, ResponseCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.owner.handler.setPort(3);
		this.callback.onError(this.owner.handler, new ConnectFailedException("connect to the auth url failed"));
	}
}
