package com.alsara.jchat.metadata;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.nio.NHttpConnection;
import org.apache.http.nio.protocol.EventListener;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

import unnamed.ConnectionInfo2;
import unnamed.DelayedLogTask;
import unnamed.LogSource;
import unnamed.LoggerExecutor;
import unnamed.ResponseCallback;
import unnamed.UrlAuthDispatcher;

/**
 * Handles connection events for asynchronous auth URL requests, so the callback stored in the
 * context still runs on timeouts and fatal errors.
 */
public class AsyncAuthUrlEventListener implements EventListener {
	private static final Logger log = Logger.getLogger(AsyncAuthUrlEventListener.class);
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.EventListener#connectionClosed(org.apache.http
	 * .nio.NHttpConnection)
	 */
	public void connectionClosed(NHttpConnection conn) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.EventListener#connectionOpen(org.apache.http
	 * .nio.NHttpConnection)
	 */
	public void connectionOpen(NHttpConnection conn) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.EventListener#connectionTimeout(org.apache
	 * .http.nio.NHttpConnection)
	 */
	public void connectionTimeout(final NHttpConnection conn) {
		// The attributes read here are the ones set by
		// HttpRequestExecutionHandlerImpl.initalizeContext.
		HttpContext context = conn.getContext();
		ResponseCallback callback = (ResponseCallback) context.getAttribute("callback");
		// handleResponse and finalizeContext both remove "callback", so once a response is handled
		// no second callback task is queued here.
		if (callback != null) {
			String urlStr = (String) context.getAttribute("urlstr");
			ConnectionInfo2 loginResult = (ConnectionInfo2) context.getAttribute("loginresult");
			StatusSuccessCallback task = new StatusSuccessCallback(this, loginResult, callback);
			// The callback task runs on the dispatcher's executor, not on the thread that reports
			// the event.
			UrlAuthDispatcher.getInstance().getExecutor().execute(task);
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "AsyncAuthUrl catched connection timeout error: -- " + urlStr,
					2));
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.EventListener#fatalIOException(java.io.IOException
	 * , org.apache.http.nio.NHttpConnection)
	 */
	public void fatalIOException(final IOException e, final NHttpConnection conn) {
		HttpContext context = conn.getContext();
		ResponseCallback callback = (ResponseCallback) context.getAttribute("callback");
		if (callback != null) {
			String urlStr = (String) context.getAttribute("urlstr");
			ConnectionInfo2 loginResult = (ConnectionInfo2) context.getAttribute("loginresult");
			// An I/O failure runs StatusErrorCallback with no exception passed on.
			StatusErrorCallback task = new StatusErrorCallback(this, loginResult, callback, null);
			UrlAuthDispatcher.getInstance().getExecutor().execute(task);
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "AsyncAuthUrl catched fatal io exception error: " + e + " -- " + urlStr,
					2));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.http.nio.protocol.EventListener#fatalProtocolException(org.apache
	 * .http.HttpException, org.apache.http.nio.NHttpConnection)
	 */
	public void fatalProtocolException(final HttpException e, final NHttpConnection conn) {
		HttpContext context = conn.getContext();
		ResponseCallback callback = (ResponseCallback) context.getAttribute("callback");
		if (callback != null) {
			String urlStr = (String) context.getAttribute("urlstr");
			ConnectionInfo2 loginResult = (ConnectionInfo2) context.getAttribute("loginresult");
			// Unlike timeouts and I/O failures, a protocol error sets port 3, the same value
			// handleResponse sets on failure, and then runs SuccessCallback.
			loginResult.setPort(3);
			SuccessCallback task = new SuccessCallback(this, callback, loginResult, null);
			UrlAuthDispatcher.getInstance().getExecutor().execute(task);
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "AsyncAuthUrl catched fatal protocol exception error: " + e + " -- " + urlStr,
					2));
		}
	}

}
