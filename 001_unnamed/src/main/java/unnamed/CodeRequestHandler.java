/*
 * Handles the "code" parameter by sending a ProfileResponseHandler for this connection, session
 * id, session and account through the account's provider.
 */
package unnamed;

public final class CodeRequestHandler extends BaseCodeHandler {
	@Override
	protected final String getParamName() {
		return "code";
	}

	@Override
	public final void handleCode(HttpConnection conn, int sessionId,
			ClientSession session, SocialAccount account) {
		account.getProvider().send(
				new ProfileResponseHandler(conn, sessionId, session, account));
	}
}
