package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.json.JSONObject;

import com.alsara.jchat.ServerBootstrap2;

/**
 * The HTTP entry of social connect. A request names the provider (sctp), the session id of the
 * user (usid) and the login type (lgtp: 0 login, 1 attach); google carries them in "state"
 * instead (Base64 JSON). handle starts the login, handleCallback finishes it.
 */
public abstract class SocialConnectHandler implements MessageHandler2
{
	private final Providers		connector	= new Providers();

	protected final Providers getConnector()
	{
		return connector;
	}

	@Override
	public final void handle(Connection2 connection, Object message)
	{
		dispatch(connection, message, false);
	}

	public final void handleCallback(Connection2 connection, Object message)
	{
		dispatch(connection, message, true);
	}

	private void dispatch(Connection2 connection, Object message, boolean callback)
	{
		HttpConnection http = (HttpConnection) connection;
		int type = 0;
		ClientSession session = null;

		try {
			QueryStringDecoder decoder = new QueryStringDecoder(((HttpRequest) message).getUri());
			String sctp = parameter(decoder, "sctp");
			String usid = parameter(decoder, "usid");
			String lgtp = parameter(decoder, "lgtp");
			String state = parameter(decoder, "state");

			if (sctp.length() == 0 && state.length() > 0) {
				JSONObject json = new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(state), "UTF-8"));
				sctp = json.optString("sctp");
				usid = json.optString("usid");
				lgtp = json.optString("lgtp");
			}
			if (lgtp.length() > 0) {
				type = Integer.parseInt(lgtp);
			}
			if (usid.length() > 0) {
				session = ServerBootstrap2.getTaskPool().findSession(usid);
			}

			ProviderBase provider = connector.find(sctp);
			if (provider == null || session == null) {
				throw new Exception("unknown provider or session: " + sctp + " " + usid);
			}

			if (callback) {
				provider.complete(http, type, session, decoder);
			} else {
				provider.login(http, type, session);
			}
		} catch (Exception e) {
			ProviderBase.fail(http, type, session, e);
		}
	}

	private static String parameter(QueryStringDecoder decoder, String name)
	{
		List values = (List) decoder.getParameters().get(name);
		return values == null || values.isEmpty() ? "" : values.get(0).toString().trim();
	}

	/**
	 * The providers by lower-cased name.
	 */
	protected static final class Providers
	{
		private final Map<String, ProviderBase> providers = new ConcurrentHashMap<String, ProviderBase>();

		public final void register(String name, ProviderBase provider)
		{
			providers.put(name.toLowerCase(), provider);
		}

		public final ProviderBase find(String name)
		{
			return providers.get(name.toLowerCase());
		}
	}
}
