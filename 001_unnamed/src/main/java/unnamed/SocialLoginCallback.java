package unnamed;

import org.apache.log4j.Logger;
import org.scribe.model.Response;

/**
 * The last step of a social connect login: the provider's profile reply. On success the account
 * (user id, user name, profile) is kept: for a login (mode 0) on the session, where the chat login
 * picks it up; for an attach (mode 1) in the user's stored and registered accounts. The client
 * gets SCLG and the login page closes.
 */
public abstract class SocialLoginCallback implements AsyncResultCallback
{
	private static final Logger		log	= Logger.getLogger(SocialLoginCallback.class);

	private final HttpConnection	connection;
	private final int				mode;
	private final ClientSession		session;
	private final SocialAccount		account;

	public SocialLoginCallback(HttpConnection connection, int mode, ClientSession session, SocialAccount account)
	{
		this.connection = connection;
		this.mode = mode;
		this.session = session;
		this.account = account;
	}

	@Override
	public final SocialAccount getHandler()
	{
		return account;
	}

	public final SocialAccount getAccount()
	{
		return account;
	}

	protected abstract void processResponse(Response response);

	@Override
	public final void execute(Response response, Exception err)
	{
		try {
			if (err != null) {
				throw err;
			}
			if (response.getCode() != 200) {
				throw new Exception(SocialConnectHelper.describeResponse(response));
			}
			processResponse(response);

			Message2 result = new Message2("SCLG");
			if (mode == 1) {
				UserSession user = session.getContext();
				ChatRouter storage = session.getServer().getStorage();
				if (user.getHistory().find(account.getName()) == null) {
					storage.addSocialData(user.getUserName(), account);
				} else {
					storage.updateSocialData(user.getUserName(), account);
				}
				user.getHistory().register(account);
				session.setError(null);
				result.addChild(HandlerRegistry.buildHandlerInfo(account, true));
			} else {
				session.getServer().getStorage().updateRelatedSocialData(account);
				session.setError(account);
			}
			result.putField("r", "0");
			result.putField("sctp", account.getName());
			session.sendMessage(result);
		} catch (Exception e) {
			SocialConnectHelper.notifySocialResult(mode, session, 3);
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), account.getName() + " social connect profile callback error: " + e + " -- " + session.getServer().getGroupName(), 2));
		}
		SocialConnectHelper.writeSocialConnectPage(connection);
	}
}
