/*
 * Supplies the shared SSL variant of the URL dispatcher: each createDispatch call builds a fresh
 * SSL context with the platform's default key managers, trust managers and random source, and
 * wraps the handler in an SSL client dispatch.
 */
package unnamed;

import javax.net.ssl.SSLContext;

import org.apache.http.impl.nio.SSLClientIOEventDispatch;
import org.apache.http.nio.NHttpClientHandler;
import org.apache.http.nio.reactor.IOEventDispatch;
import org.apache.http.params.HttpParams;

public final class SslEventDispatchFactory extends UrlAuthDispatcher {
	private static final SslEventDispatchFactory instance = new SslEventDispatchFactory();

	public static SslEventDispatchFactory getInstance() {
		return instance;
	}

	@Override
	protected final IOEventDispatch createDispatch(
			NHttpClientHandler handler, HttpParams params) {
		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, null, null);
			return new SSLClientIOEventDispatch(handler, sslContext, params);
		} catch (Throwable localThrowable) {
			// T is inferred as RuntimeException here, so checked init errors leave unwrapped while
			// the throw statement satisfies the compiler.
			throw rethrow(localThrowable);
		}
	}

	@Override
	protected final String getThreadName() {
		return "SSLAuthUrlSelector";
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
