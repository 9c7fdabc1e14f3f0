/*
 * Runnable that sets the stored connection target's port to 10 and then calls the callback's
 * onError with that target and a null exception.
 */
package com.alsara.jchat.metadata;

import unnamed.ConnectionInfo2;
import unnamed.ResponseCallback;

final class StatusSuccessCallback implements Runnable
{
	
	private final ConnectionInfo2 target;
	private final ResponseCallback listener;
	
	StatusSuccessCallback(AsyncAuthUrlEventListener authListener, ConnectionInfo2 target, ResponseCallback listener)
	{
		this.target = target;
		this.listener = listener;
	}
	
	@Override
	public final void run()
	{
		this.target.setPort(10);
		this.listener.onError(this.target, null);
	}
}
