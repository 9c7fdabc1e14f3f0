/*
 * Runnable that, when run, hands the stored connection target and exception to the response
 * callback's onError. It behaves like ErrorCallback but is built with an auth listener.
 */
package com.alsara.jchat.metadata;

import unnamed.ConnectionInfo2;
import unnamed.ResponseCallback;

final class SuccessCallback implements Runnable
{
	
	private final ResponseCallback listener;
	private final ConnectionInfo2 target;
	private final Exception exception;
	
	SuccessCallback(AsyncAuthUrlEventListener authListener, ResponseCallback listener, ConnectionInfo2 target, Exception exception)
	{
		this.listener = listener;
		this.target = target;
		this.exception = exception;
	}
	
	@Override
	public final void run()
	{
		this.listener.onError(this.target, this.exception);
	}
}
