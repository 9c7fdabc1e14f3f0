package com.alsara.jchat.metadata;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.nio.protocol.HttpRequestExecutionHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import unnamed.AuthAttachment;
import unnamed.ConnectionInfo2;
import unnamed.DelayedLogTask;
import unnamed.HttpStatusException;
import unnamed.LogSource;
import unnamed.LoggerExecutor;
import unnamed.ResponseCallback;
import unnamed.UrlAuthDispatcher;

/**
 * Carries an AuthAttachment's request, callback, charset, URL and login result through the
 * HttpContext of one asynchronous auth request.
 */
public class HttpRequestExecutionHandlerImpl implements HttpRequestExecutionHandler {
	private static final Logger log = Logger.getLogger(HttpRequestExecutionHandlerImpl.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.HttpRequestExecutionHandler#finalizeContext(
	 * org.apache.http.protocol.HttpContext)
	 */
	public void finalizeContext(final HttpContext context) {
		// Clears every attribute set in initalizeContext, so the listener's callback checks fail
		// once the context is finalized.
		if (context != null) {
			context.removeAttribute("request");
			context.removeAttribute("callback");
			context.removeAttribute("charset");
			context.removeAttribute("urlstr");
			context.removeAttribute("loginresult");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.HttpRequestExecutionHandler#handleResponse(
	 * org.apache.http.HttpResponse, org.apache.http.protocol.HttpContext)
	 */
	public void handleResponse(final HttpResponse response, final HttpContext context) {
		// The callback is removed, not just read, so a later timeout or error on this connection
		// finds none and queues no second task.
		ResponseCallback callback = (ResponseCallback) context.removeAttribute("callback");
		String urlStr = (String) context.getAttribute("urlstr");
		String charset = (String) context.getAttribute("charset");
		ConnectionInfo2 loginResult = (ConnectionInfo2) context.getAttribute("loginresult");
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		Exception error = null;
		// Any 2xx status (200 to 299) counts as success, and the body is decoded by the callback.
		if (HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
			HttpEntity entity = response.getEntity();
			try {
				loginResult = callback.decode(EntityUtils.toByteArray(entity), urlStr, charset, loginResult);
			} catch (Exception e) {
				error = e;
				// A decode failure sets port 3, the same value set for non-2xx statuses.
				loginResult.setPort(3);
				LoggerExecutor.getInstance().execute(
						new DelayedLogTask(new LogSource(log), "AsyncAuthUrl handleResponse catched error: " + error + " -- " + urlStr, 2));
			}
		} else {
			String errorMessage = "AsyncAuthUrl http request error, statusCode: " + statusCode + ", please verify the url -- " + urlStr;
			error = new HttpStatusException(errorMessage);
			loginResult.setPort(3);
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), errorMessage, 2));
		}

		if (callback != null) {
			try {
				// ErrorCallback is queued in every case; error stays null when decoding succeeded.
				ErrorCallback task = new ErrorCallback(this, callback, loginResult, error);
				UrlAuthDispatcher.getInstance().getExecutor().execute(task);
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(
						new DelayedLogTask(new LogSource(log), "AsyncAuthUrl execute callback task error: " + e, 2));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.HttpRequestExecutionHandler#initalizeContext(
	 * org.apache.http.protocol.HttpContext, java.lang.Object)
	 */
	public void initalizeContext(final HttpContext context, final Object attachment) {
		// The attachment must be an AuthAttachment, or this cast throws.
		AuthAttachment auth = (AuthAttachment) attachment;
		context.setAttribute("request", auth.getRequest());
		context.setAttribute("callback", auth.getCallback());
		context.setAttribute("charset", auth.getCharset());
		context.setAttribute("urlstr", auth.getUrl());
		context.setAttribute("loginresult", auth.getLoginResult());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.HttpRequestExecutionHandler#submitRequest(org
	 * .apache.http.protocol.HttpContext)
	 */
	public HttpRequest submitRequest(final HttpContext context) {
		// Removing the request hands it out once; later calls for this context return null.
		return (HttpRequest) context.removeAttribute("request");
	}

}
