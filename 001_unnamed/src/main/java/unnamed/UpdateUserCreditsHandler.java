/*
 * Serves an HTTP request that settles a pending credit transaction. After access is checked for
 * the resolved group, it reads the request parameters and matches them against the stored
 * transaction. It then records the change through the group's syncer and, if the user is online
 * and not a guest, updates in-memory totals and pushes them to the user and the rooms of their
 * sessions.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class UpdateUserCreditsHandler extends AbstractVirtualCurrencyHandler {

	/**
	 * Returns the shared instance held by SharedHolder.
	 */
	public static UpdateUserCreditsHandler getInstance() {
		return SharedHolder.shared;
	}

	UpdateUserCreditsHandler() {
		super();
	}

	@Override
	protected final void handleRequest(HttpConnection channel, final HttpRequest request,
			final QueryStringDecoder decoder, final HttpResponse response) {
		final ChatGroup group;
		if (checkAccess(channel, request, decoder, response, group = resolveGroup(decoder))) {
			long roomId, credits;
			String userName, appName, transactionId;
			TokenInfo transaction;

			// Read parameters from the request.
			roomId = 0;
			// A missing parameter keeps its default of 0 or empty, which the checks below reject,
			// except rid, where 0 passes. A non-numeric rid or crds throws NumberFormatException
			// here, before the try block.
			if (decoder.getParameters().get("rid") != null) {
				roomId = Long.parseLong(decoder.getParameters().get("rid").get(0).toString().trim());
			}
			userName = "";
			if (decoder.getParameters().get("un") != null) {
				userName = decoder.getParameters().get("un").get(0).toString().trim();
			}
			appName = "";
			if (decoder.getParameters().get("app") != null) {
				appName = decoder.getParameters().get("app").get(0).toString().trim();
			}
			credits = 0;
			if (decoder.getParameters().get("crds") != null) {
				credits = Long.parseLong(decoder.getParameters().get("crds").get(0).toString().trim());
			}
			transactionId = "";
			if (decoder.getParameters().get("tsid") != null) {
				transactionId = decoder.getParameters().get("tsid").get(0).toString().trim();
			}

			// Look up the transaction by its id.
			transaction = group.removeSubscription(transactionId);

			// Update user credits information.
			try {
				// Check the parameters.
				if (roomId < 0) {
					throw new Exception("invalid roomid value");
				}
				if (userName.length() == 0) {
					throw new Exception("invalid username value");
				}
				if (appName.length() == 0) {
					throw new Exception("invalid appname value");
				}
				if (credits == 0) {
					throw new Exception("invalid credits value");
				}
				// The transaction is looked up before these checks, so the lookup happens even for
				// requests rejected here; a null lookup is rejected like an empty id.
				if (transactionId.length() == 0 || transaction == null) {
					throw new Exception("invalid transaction id");
				}

				// Every field must equal the stored transaction: rid against getCreatedAt(), user
				// and app name ignoring case, and credits exactly. For example, crds=50 against a
				// stored 50 passes, and 49 fails.
				if (roomId != transaction.getCreatedAt() || !userName.equalsIgnoreCase(transaction.getUserName())
						|| !appName.equalsIgnoreCase(transaction.getToken())
						|| credits != transaction.getCredits()) {
					throw new Exception("invalid update user credits request");
				}

				// Check the transaction record, then update the stored credits.
				boolean success;
				// Positive credits are passed as a gain and negative credits as a spend: 50 gives
				// applyStoreUpdate(user, 50, 50, 0), and -30 gives (user, -30, 0, 30). If
				// checkRecord fails, the update is not attempted.
				if (success = group.getSyncer().checkRecord(transaction)) {
					if (transaction.getCredits() > 0) {
						success = group.getSyncer().applyStoreUpdate(transaction.getUserName(), transaction.getCredits(),
								transaction.getCredits(), 0);
					} else {
						success = group.getSyncer().applyStoreUpdate(transaction.getUserName(), transaction.getCredits(),
								0, Math.abs(transaction.getCredits()));
					}
				}
				if (success) {
					final UserSession user;
					if ((user = group.findUserByName(userName)) != null) {
						if (user.getGuestFlag() == 0) {
							// Change the credits.
							user.getSettings().addCredits(credits);
							// Example: credits of -30 take 30 off the balance and add 30 to the
							// sent total.
							if (credits > 0) {
								user.getSettings().addCreditsGet(credits);
							} else {
								user.getSettings().addCreditsSent(Math.abs(credits));
							}

							// Build and send the credits update messages.
							Message2 message;
							message = CreditManager.buildCreditsUpdate(userName, user.getSettings().getCredits(),
									credits);
							user.getSettings().writeCreditsSent(message);
							user.getSettings().writeCreditsGet(message);
							user.broadcast(message);
							message = new Message2("UPDCRDS");
							message.putField("un", user.getUserNameValue());
							user.getSettings().writeCreditsSent(message);
							user.getSettings().writeCreditsGet(message);
							for (final ChatSession session : user.getPlayers()) {
								for (final HostedPlayerProxy proxy : session.getHandlers()) {
									proxy.getRoom().broadcastMessage(message, proxy.getConnection(), null, 0, 9.9f);
								}
							}
						}
					}
					// Success is written whether or not the user is online; duplicate() leaves the
					// shared buffer's own indexes untouched for later responses.
					writeResponse(channel, response, successBuffer.duplicate());
				} else {
					writeResponse(channel, response, errorBuffer.duplicate());
					return;
				}
			} catch (Throwable e) {
				// Validation failures and any other throwable leave the method unchecked, instead
				// of producing the error response.
				throw sneakyThrow(e);
			}
		} else {
			return;
		}
	}

	// Rethrows a throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so the original throwable is rethrown unchanged. The
		// method never returns normally, and its RuntimeException return type only lets callers
		// write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
