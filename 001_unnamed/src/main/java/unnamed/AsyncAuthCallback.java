/*
 * Reacts to the outcome of an asynchronous session request whose attachment is an AuthAttachment.
 * On failure or timeout it takes the response callback from the attachment and, if one is set,
 * hands a state task to the UrlAuthDispatcher executor. It also queues a level-2 log entry with
 * the request's exception and the URL. Cancellation and completion are ignored. Every failed or
 * timed-out request is cancelled at the end.
 */
package unnamed;

import org.apache.http.nio.reactor.SessionRequest;
import org.apache.http.nio.reactor.SessionRequestCallback;
import org.apache.log4j.Logger;

public class AsyncAuthCallback
  implements SessionRequestCallback
{
  private static final Logger log = Logger.getLogger(AsyncAuthCallback.class);
  final ConnectionInfo2 handler;

  public AsyncAuthCallback(ConnectionInfo2 handler)
  {
    this.handler = handler;
  }

  public void cancelled(SessionRequest request)
  {
  }

  public void completed(SessionRequest request)
  {
  }

  public void failed(SessionRequest request)
  {
    try
    {
      // A null or different attachment type throws here. The empty catch absorbs that error, so
      // control still reaches request.cancel().
      AuthAttachment attachment = (AuthAttachment)request.getAttachment();
      ResponseCallback callback = attachment.getCallback();

      if (callback != null) {
        String url = attachment.getUrl();

        ConnectingStateTask task = new ConnectingStateTask(this, callback);
        UrlAuthDispatcher.getInstance().getExecutor().execute(task);

        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("AsyncAuthUrl catched ").append("failed").append(" error: ").append(request.getException() == null ? "" : request.getException()).append(" -- ").append(url).toString(), 2));
      }
    } catch (Exception e) {
    }
    // Runs whether or not the callback branch completed.
    request.cancel();
  }

  public void timeout(SessionRequest request)
  {
    try
    {
      AuthAttachment attachment = (AuthAttachment)request.getAttachment();
      ResponseCallback callback = attachment.getCallback();

      if (callback != null) {
        String url = attachment.getUrl();

        // Timeouts queue a ReconnectStateTask, whereas failures queue a ConnectingStateTask.
        ReconnectStateTask task = new ReconnectStateTask(this, callback);
        UrlAuthDispatcher.getInstance().getExecutor().execute(task);

        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder().append("AsyncAuthUrl catched ").append("connection timeout").append(" error: ").append(request.getException() == null ? "" : request.getException()).append(" -- ").append(url).toString(), 2));
      }
    } catch (Exception e) {
    }
    request.cancel();
  }
}
