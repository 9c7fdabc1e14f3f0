package unnamed;

/**
 * Reports to the caller that the login URL did not answer in time (result code 3).
 */
final class ReconnectStateTask implements Runnable {

	private final AsyncAuthCallback owner;

	private final ResponseCallback callback;

	ReconnectStateTask(AsyncAuthCallback owner, ResponseCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.owner.handler.setPort(3);
		this.callback.onError(this.owner.handler, new RequestTimeoutException("connect to the auth url timed out"));
	}
}
