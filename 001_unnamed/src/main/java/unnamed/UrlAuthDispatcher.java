package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.nio.DefaultClientIOEventDispatch;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.nio.protocol.BufferingHttpClientHandler;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOEventDispatch;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.log4j.Logger;

import com.alsara.jchat.metadata.AsyncAuthUrlEventListener;
import com.alsara.jchat.metadata.HttpRequestExecutionHandlerImpl;

/**
 * Sends the auth URL requests (login, user and friend checks of groups that authenticate through
 * an external URL) without blocking: one non-blocking HTTP client reactor for all of them. The
 * reply, or the failure, reaches the request's ResponseCallback on the dispatcher's executor.
 */
public final class UrlAuthDispatcher {

    private static final Logger log = Logger.getLogger(UrlAuthDispatcher.class);

    private static final UrlAuthDispatcher instance = new UrlAuthDispatcher();

    /** Runs the callbacks, so no callback blocks the reactor thread. */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ConnectingIOReactor reactor = null;

    private UrlAuthDispatcher() {
    }

    public static UrlAuthDispatcher getInstance() {
        return instance;
    }

    public final ExecutorService getExecutor() {
        return this.executor;
    }

    /** Starts the reactor on first use. */
    private synchronized ConnectingIOReactor getReactor() throws IOException {
        if (this.reactor == null) {
            HttpParams params = new BasicHttpParams();
            params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000)
                .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                .setParameter(CoreProtocolPNames.USER_AGENT, "HttpComponents/1.1");
            BasicHttpProcessor processor = new BasicHttpProcessor();
            processor.addInterceptor(new RequestContent());
            processor.addInterceptor(new RequestTargetHost());
            processor.addInterceptor(new RequestConnControl());
            processor.addInterceptor(new RequestUserAgent());
            BufferingHttpClientHandler handler = new BufferingHttpClientHandler(processor,
                new HttpRequestExecutionHandlerImpl(), new DefaultConnectionReuseStrategy(), params);
            handler.setEventListener(new AsyncAuthUrlEventListener());
            final IOEventDispatch dispatch = new DefaultClientIOEventDispatch(handler, params);
            final ConnectingIOReactor ioReactor = new DefaultConnectingIOReactor(2, params);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        ioReactor.execute(dispatch);
                    } catch (Exception e) {
                        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "AsyncAuthUrl reactor stopped: " + e, 2));
                    }
                }
            }, "AsyncAuthUrl");
            thread.setDaemon(true);
            thread.start();
            this.reactor = ioReactor;
        }
        return this.reactor;
    }

    /**
     * Requests the URL with GET; the reply body is decoded in the given charset by the callback.
     * A URL that cannot be requested gives port 3 to the callback at once.
     */
    public static void dispatchAuth(String charset, String url, ResponseCallback callback, ConnectionInfo2 loginResult) {
        try {
            URL target = new URL(url);
            int port = (target.getPort() == -1) ? target.getDefaultPort() : target.getPort();
            String path = (target.getFile().length() == 0) ? "/" : target.getFile();
            BasicHttpRequest request = new BasicHttpRequest("GET", path);
            request.addHeader("Host", (target.getPort() == -1) ? target.getHost() : target.getHost() + ":" + port);
            getInstance().getReactor().connect(new InetSocketAddress(target.getHost(), port), null,
                new AuthAttachment(request, callback, charset, url, loginResult), new AsyncAuthCallback(loginResult));
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "AsyncAuthUrl request error: " + e + " -- " + url, 2));
            loginResult.setPort(3);
            callback.onError(loginResult, e);
        }
    }
}
