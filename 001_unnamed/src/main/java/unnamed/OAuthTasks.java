package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;

/**
 * Runs the blocking scribe calls of social connect (token requests, signed API requests) on a
 * pool of daemon threads, so no network or client thread waits for a provider.
 */
final class OAuthTasks
{
	private static final AtomicInteger		count		= new AtomicInteger();

	private static final ExecutorService	executor	= Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SocialConnect-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private OAuthTasks()
	{
	}

	static void execute(Runnable task)
	{
		executor.execute(task);
	}

	/**
	 * Sends the (signed) request and hands the reply to the callback, or the failure when the
	 * request could not be sent.
	 */
	static void send(final OAuthRequest request, final AsyncResultCallback callback)
	{
		execute(new Runnable() {
			public void run() {
				Response response;
				try {
					response = request.send();
				} catch (Exception e) {
					callback.execute(null, e);
					return;
				}
				callback.execute(response, null);
			}
		});
	}
}
