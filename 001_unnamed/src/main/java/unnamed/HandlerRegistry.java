/*
 * Keeps social accounts keyed by their lower-cased name in a concurrent map. Lookup and removal
 * ignore case, and registering a second account with the same name replaces the first. It also
 * builds a client message that describes one account.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class HandlerRegistry
{
	private ConcurrentHashMap handlers = new ConcurrentHashMap();

	public final void register(SocialAccount proxy)
	{
		handlers.put(proxy.getName().toLowerCase(), proxy);
	}

	public final SocialAccount find(String name)
	{
		return (SocialAccount) handlers.get(name.toLowerCase());
	}

	public final SocialAccount[] getAll()
	{
		return  (SocialAccount[]) handlers.values().toArray(new SocialAccount[0]);
	}

	public final SocialAccount unregister(String name)
	{
		return (SocialAccount) handlers.remove(name.toLowerCase());
	}

	public final void clear()
	{
		handlers.clear();
	}

	/**
	 * Returns null when the source or its request token is null. The token and secret are included
	 * only when affirmative is true, while uid and un carry the verifier and the code.
	 */
	public static Message2 buildHandlerInfo(SocialAccount source, boolean affirmative)
	{
		Message2 hdlrMsg = null;
		Message2 body;

		if (source != null
				&& source.getRequestToken() != null)
		{
			hdlrMsg = new Message2(source.getName());

			if (affirmative)
			{
				hdlrMsg.putField("acsscrt", source.getRequestToken().getSecret());
				hdlrMsg.putField("acstk", source.getRequestToken().getToken());
			}

			hdlrMsg.putField("uid", source.getVerifier());
			hdlrMsg.putField("un", source.getCode());

			body = new Message2("body");
			body.setType(source.getState());

			hdlrMsg.addChild(body);	
		}

		return hdlrMsg;
	}
}
