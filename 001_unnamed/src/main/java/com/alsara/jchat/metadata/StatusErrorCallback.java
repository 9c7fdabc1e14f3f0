/*
 * Runnable that sets the stored connection target's port to 3 and then reports it, with the stored
 * exception, to the response callback through onError.
 */
package com.alsara.jchat.metadata;

import unnamed.ConnectionInfo2;
import unnamed.ResponseCallback;

final class StatusErrorCallback implements Runnable
{
	
	private final ConnectionInfo2 target;
	private final ResponseCallback listener;
	private final Exception exception;
	
	StatusErrorCallback(AsyncAuthUrlEventListener authListener, ConnectionInfo2 target, ResponseCallback listener, Exception exception)
	{
		this.target = target;
		this.listener = listener;
		this.exception = exception;
	}
	
	@Override
	public final void run()
	{
		this.target.setPort(3);
		this.listener.onError(this.target, this.exception);
	}
}
