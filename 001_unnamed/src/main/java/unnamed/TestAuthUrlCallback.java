/*
 * Reports the result of testing an authentication URL by sending the requesting session a clone of
 * the original request. onResult sets r to 0 on success, 3 on RequestTimeoutException, 2 on
 * ConnectFailedException and 1 for anything else. It adds the exception message as em and the
 * remote port as lr, and any error raised while building or sending the reply is only logged.
 */
package unnamed;

final class TestAuthUrlCallback extends AsyncCallback2 {
	private Message2 request;

	public TestAuthUrlCallback(final AuthUrlHandler handler,
			final ClientSession session, final String url, final Message2 request) {
		super(session, url);
		this.request = request;
	}

	@Override
	public final void onResult(final ConnectionInfo2 remoteInfo, final Exception ex) {
		try {
			int resultCode = 1;
			final Message2 reply = request.clone();
			try {
				if (ex != null) {
					if (ex instanceof RequestTimeoutException) {
						resultCode = 3;
					} else if (ex instanceof ConnectFailedException) {
						resultCode = 2;
					}
					reply.putField("em", ex.getMessage());
				} else {
					resultCode = 0;
				}
			} catch (Exception ex1) {
				resultCode = 1;
			}
			reply.putField("r", String.valueOf(resultCode));
			reply.putField("lr", String.valueOf(remoteInfo.getPort()));
			session.sendMessage(reply);
		} catch (Exception callbackError) {
			logger.error("Test auth url callback execute method catched error: "
							+ callbackError);
		}
	}
}
