package unnamed;

import org.apache.http.nio.reactor.IOEventDispatch;

final class ReactorRunnable implements Runnable {
	private UrlAuthDispatcher owner;
	private final IOEventDispatch dispatch;

            ReactorRunnable(UrlAuthDispatcher owner, IOEventDispatch dispatch) {
		this.owner = owner;
		this.dispatch = dispatch;
	}

	@Override
	public final void run() {
		try {
			owner.reactor.execute(dispatch);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayedLogTask(new LogSource(UrlAuthDispatcher.LOG), new StringBuilder(
							"init reactor run thread catched error: ").append(e).toString(), 2));
		}
	}
}
