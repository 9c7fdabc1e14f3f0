package unnamed;

import com.alsara.jchat.metadata.AsyncAuthUrlEventListener;
import com.alsara.jchat.metadata.HttpRequestExecutionHandlerImpl;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.nio.DefaultClientIOEventDispatch;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.nio.NHttpClientHandler;
import org.apache.http.nio.protocol.BufferingHttpClientHandler;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOEventDispatch;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.log4j.Logger;

/**
 * 使用NIO独立线程异步请求授权URL。
 */
public class UrlAuthDispatcher {

  private static final UrlAuthDispatcher INSTANCE = new UrlAuthDispatcher();
  protected static final Logger LOG = Logger.getLogger(UrlAuthDispatcher.class);

  /**
   * 建立，处理I/O事件和分配主连接reactors。
   */
  protected ConnectingIOReactor reactor = null;
  private Thread thread = null;
  private HttpRequestFactory requestFactory = new DefaultHttpRequestFactory();
  /** Runs the callback tasks, so that no callback blocks the reactor thread. */
  private final ExecutorService executor = Executors.newCachedThreadPool();

  protected UrlAuthDispatcher() {
	initReactor();
  }

  public static UrlAuthDispatcher getInstance() {
	return INSTANCE;
  }

  public final Executor getExecutor() {
	return executor;
  }

  /**
   * 创建一个调度程序，调用事件监听器回调clientconnections和提供一个缓冲策略。
   */
  protected IOEventDispatch createDispatch(
          NHttpClientHandler clienthandler, HttpParams params) {
	return new DefaultClientIOEventDispatch(clienthandler, params);
  }

  protected String getThreadName() {
	return "AuthUrlSelector";
  }

  /**
   * 初始化NIO reactor
   */
  private void initReactor() {
	try {
	  if (reactor != null) {
		try {
		  reactor.shutdown();
		} catch (Exception e) {

		}
	  }
	  if (thread != null) {
		try {
		  thread.join();
		} catch (Exception e) {

		}
	  }

	  /**
	   * 建立主连接reactor来处理I/O事件 。
	   */
	  HttpParams params = new BasicHttpParams();
	  params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000)
			  .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000)
			  .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
			  .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
			  .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);

	  reactor = new DefaultConnectingIOReactor(2, params);
	  /**
	   * 创建HTTP protocol processor
	   */
	  BasicHttpProcessor httpproc = new BasicHttpProcessor();

	  // Required protocol interceptors
	  httpproc.addInterceptor(new RequestContent());
	  httpproc.addInterceptor(new RequestTargetHost());
	  httpproc.addInterceptor(new RequestConnControl());
	  httpproc.addInterceptor(new RequestUserAgent());
	  httpproc.addInterceptor(new RequestExpectContinue());

	  /**
	   * auth url异步操作处理organise the request, intercepts the I/O events 及调度给delegate event listener 。
	   */
	  BufferingHttpClientHandler handler = new BufferingHttpClientHandler(
			  httpproc, new HttpRequestExecutionHandlerImpl(),
			  new DefaultConnectionReuseStrategy(), params);

	  handler.setEventListener(new AsyncAuthUrlEventListener());

	  /**
	   * 创建I/O事件调度的实现
	   */
	  IOEventDispatch ioEventDispatch = createDispatch(handler, params);

	  thread = new Thread(new ReactorRunnable(this, ioEventDispatch));
	  thread.setName(getThreadName());
	  thread.start();
	} catch (Exception ex) {
	  LoggerExecutor.getInstance().execute(
			  new DelayedLogTask(new LogSource(LOG), new StringBuilder(
					  "init reactor catched error: ").append(ex).toString(),
					  2));
	}
  }

  /**
   * https URLs go through the SSL reactor of SslEventDispatchFactory, the others through the plain one.
   */
  public static void dispatchAuth(String charset, String url,
                                  ResponseCallback listener, ConnectionInfo2 context) {
	(url != null && url.regionMatches(true, 0, "https:", 0, 6) ? SslEventDispatchFactory.getInstance() : getInstance())
			.dispatch(charset, url, listener, context);
  }

  final void dispatch(String charset, String url,
                                 ResponseCallback listener, ConnectionInfo2 context) {
	try {
	  /**
	   * 确定auth url主机名
	   */
	  URL targetUrl = null;
	  targetUrl = new URL(url);
	  InetSocketAddress address = new InetSocketAddress(targetUrl.getHost(),
			  targetUrl.getPort() == -1 ? targetUrl.getDefaultPort() : targetUrl.getPort());

	  /**
	   * 组建请求
	   */
	  HttpRequest request = requestFactory.newHttpRequest("GET", targetUrl.getFile());
	  request.setHeader("Host", targetUrl.getHost());
	  request.setHeader("Connection", "close");
	  AuthAttachment attachment = new AuthAttachment(request, listener, charset, url, context);
	  reactor.connect(address, null, attachment, new AsyncAuthCallback(context));
	  if (SystemInfo.defaultLevel != 3) {
		LoggerExecutor.getInstance().execute(
				new DelayedLogTask(new LogSource(LOG), new StringBuilder(
						"AsyncAuthUrl request the url: ").append(url)
						.toString(), 3));
	  }
	} catch (MalformedURLException e) {
	  LoggerExecutor.getInstance().execute(
			  new DelayedLogTask(new LogSource(LOG), new StringBuilder(
					  "AsyncAuthUrl catched malformed url error: ").append(e)
					  .append(" -- ").append(url).toString(), 2));
	  listener.onError(context, e);
	} catch (MethodNotSupportedException e) {
	  LoggerExecutor.getInstance().execute(
			  new DelayedLogTask(new LogSource(LOG), new StringBuilder(
					  "AsyncAuthUrl catched method not supported error: ")
					  .append(e).append(" -- ").append(url).toString(),
					  2));
	  listener.onError(context, e);
	} catch (Exception e) {
	  LoggerExecutor.getInstance().execute(
			  new DelayedLogTask(new LogSource(LOG), new StringBuilder(
					  "AsyncAuthUrl catched error: ").append(e).append(" -- ")
					  .append(url).toString(), 2));
	  // reactor已关闭时重新初始化并重试
	  if (e instanceof IllegalStateException
			  && e.getMessage() != null
			  && e.getMessage().indexOf("shut down") != -1) {
		initReactor();
		dispatch(charset, url, listener, context);
		return;
	  }
	  listener.onError(context, e);
	}
  }
}
