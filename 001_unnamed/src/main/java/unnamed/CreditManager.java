/*
 * Moves virtual credits between users of one chat group and records each movement through the
 * group's storage. The spending paths for gifts and membership upgrades follow one order: match
 * the payer's guest flag to the record level, deduct with deductCredits, save a log, and refund if
 * the save fails. They then raise the sent and received counters, push UPDCRDS messages to the
 * user and their rooms, and write level-0 balances to the store through applyStoreUpdate.
 * Pay-per-minute follows the same order without saving a log. Credit grants build a PaymentRecord,
 * save it and apply it with applyCreditRecord.
 */
package unnamed;

import java.util.UUID;

import org.apache.log4j.Logger;

public class CreditManager
{
	private static final Logger log =
		Logger.getLogger(CreditManager.class);

	/**
	 * The group whose storage, mode, user lookup and syncer are used by every method that persists
	 * or notifies; it is fixed at construction.
	 */
	private final ChatGroup appContext;

	/**
	 * The four settings objects start as defaults and can be replaced through the setters.
	 * hasPendingData reads the last three, and hasPendingCredits and hasPendingDebits also read
	 * this one.
	 */
	private VirtualCurrencySettings creditState = new VirtualCurrencySettings();
	private ConfigHolder subscriptionState = new ConfigHolder();
	private PendingBuffer pendingBuffer = new PendingBuffer();
	private UpgradeMembershipSettings groupStore = new UpgradeMembershipSettings();

	public CreditManager(ChatGroup appContext)
	{
		this.appContext = appContext;
	}

	/**
	 * Adds the virtual currencies for sender and receiver.
	 *
	 * @return 0 on success, 1 on error, 2 if the sender has insufficient credits
	 */
	public final int addVirtualCurrency(UserSession sender, UserSession receiver,
			RequestState request)
	{
		int status = 1;
		
		try
		{

			// When the sender is null or its guest flag differs from the request's user level,
			// nothing changes and 1 is returned.
			if (sender != null && sender.getGuestFlag() == request.getUserLevel())
			{
				// deductCredits has already taken the amount when it returns 0 or more. From here
				// the log save decides whether the deduction stays.
				if (deductCredits(sender, request.getCreditsAmount()) >= 0)
				{
					// Example: a sender with 100 credits sends a 30-credit gift. If the log saves,
					// the sender keeps 70; if it fails, the else branch adds the 30 back and the
					// result stays 1.
					if (appContext.getStorage().addSendGiftLog(request))
					{
						// These lines change counters only: the sender's sent total grows by the
						// gift cost and the receiver's received total by the commission.
						// adjustUserCredits ignores a null receiver and amounts that are not
						// positive.
						adjustUserCredits(sender, 0L, request.getCreditsAmount());
						adjustUserCredits(receiver, request.getToUserCommissionCreditsAmount(), 0L);

						// Besides notifying the sender, this lowers a level-0 sender's stored
						// balance.
						sendCreditsUpdate(sender, request.getUserName(), request.getCreditsAmount(), request.getUserLevel());

						// The receiver's live balance changes only when they are online at the
						// request's target level. The messages that follow mirror the ones
						// sendCreditsUpdate sends.
						if (receiver != null
								&& receiver.getGuestFlag() == request.getToUserLevel())
						{
							receiver.getSettings().addCredits(request.getToUserCommissionCreditsAmount());
							
							Message2 creditMsg = buildCreditsUpdate(request.getToUserName(),
									receiver.getSettings().getCredits(), request.getToUserCommissionCreditsAmount());

							receiver.getSettings().writeCreditsSent(creditMsg);
							receiver.getSettings().writeCreditsGet(creditMsg);

							// send to the receiver's own connections
							receiver.broadcast(creditMsg);

							// A second, reduced UPDCRDS carries only the user name plus whatever
							// the profile writes into it. It goes into every room the receiver is
							// in, once per handler.
							Message2 msgxx = new Message2("UPDCRDS");
							msgxx.putField("un", receiver.getUserName());

							receiver.getSettings().writeCreditsSent(msgxx);
							receiver.getSettings().writeCreditsGet(msgxx);

							ChatSession[] rooms = receiver.getPlayers();

							for (ChatSession room: rooms)
							{
								for (HostedPlayerProxy handler: room.getHandlers())
									handler.getRoom().broadcastMessage(msgxx, handler.getConnection(), null, 0, 9.9F);
							}
						}

						// A level-0 receiver's stored balance is credited whether or not they are
						// online, with the commission passed as both the payment and the total.
						if (request.getToUserLevel() == 0)
						{
							applyStoreUpdate(request.getToUserName(), request.getToUserCommissionCreditsAmount(),
									request.getToUserCommissionCreditsAmount(), 0L);
						}
						status = 0;
					}
					else
					{
						// the save failed: give the sender the charged amount back
						sender.getSettings().addCredits(request.getCreditsAmount());
					}
				}
				else
				{
					status = 2;
				}
			}	
		}
		catch (Exception e)
		{
			status = 1;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
					new LogSource(log), 
					"add virtual currency data and update user credits error: " + e, 
					2));
		}
		
		return status;
	}

	/**
	 * Charges one unit of a pay-per-minute record: the viewer pays its credits and the master
	 * (toUserName) gets its commission, live when online and always in the store.
	 *
	 * @return 0 on success, 1 on error, 2 if the viewer has insufficient credits
	 */
	public final int chargePayPerMinute(UserSession viewer, UserSession master, ConnectionStats record)
	{
		int status = 1;

		try
		{
			// Same guard as for gifts: a null viewer or a mismatched level returns 1 with no
			// change.
			if (viewer != null && viewer.getGuestFlag() == record.getUserLevel())
			{
				if (deductCredits(viewer, record.getCredits()) >= 0)
				{
					// No log is saved here, so the deduction is final as soon as it succeeds.
					adjustUserCredits(viewer, 0L, record.getCredits());
					sendCreditsUpdate(viewer, record.getUserName(), record.getCredits(), record.getUserLevel());

					long commission = record.getToUserCommissionCredits();
					// A commission of zero or less skips the master entirely.
					if (commission > 0)
					{
						// There is no guest-flag check here. An online master's balance and
						// received counter rise, while a null master is credited only through the
						// store call below.
						if (master != null)
						{
							master.getSettings().addCredits(commission);
							adjustUserCredits(master, commission, 0L);

							Message2 creditMsg = buildCreditsUpdate(record.getToUserName(),
									master.getSettings().getCredits(), commission);
							master.getSettings().writeCreditsSent(creditMsg);
							master.getSettings().writeCreditsGet(creditMsg);
							master.broadcast(creditMsg);
						}
						// The store is updated whether or not the master is online.
						applyStoreUpdate(record.getToUserName(), commission, commission, 0L);
					}
					status = 0;
				}
				else
				{
					status = 2;
				}
			}
		}
		catch (Exception e)
		{
			status = 1;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
					new LogSource(log),
					"pay per minute update user credits error: " + e,
					2));
		}

		return status;
	}

	/**
	 * Returns the storage result of logging the record; nothing is applied to any balance.
	 */
	public final boolean checkRecord(TokenInfo record)
	{
		return appContext.getStorage().addUpdateUserCreditsLog(record);
	}

	/**
	 * Records the credits sent and let it be processed immediately.
	 * <p>
	 * Returns false if there is an error.
	 */
	public final boolean recordCredit(String account, int type,
			String orderId, int paymentOption, long amount, double price)
	{
		boolean isEarnByAvailable;
		boolean success = true;

		// The record gets operator type 0 and status 1. orderId is stored as the record's user
		// name and paymentOption as its user level, while the order and transaction ids are fresh
		// random values.
		PaymentRecord paymentRecord = createCreditRecord(account,
				0, 1, orderId,
				paymentOption, amount, 0.0);

		// Records that pass isEarnByAvailable skip saveCreditRecord because of the short-circuit.
		// Any other record must save before it is applied.
		isEarnByAvailable = isEarnByAvailable(paymentRecord);

		// we will not save unimportant to db
		if (isEarnByAvailable || saveCreditRecord(paymentRecord))
		{
			if (!applyCreditRecord(paymentRecord))
			{
				success = false;

				// Only a saved record is reset in storage: verified time 0, an empty transaction
				// id and status 0, a status that applyCreditRecord refuses to apply.
				if (!isEarnByAvailable)
				{
					paymentRecord.setVerifiedDateTime(0);
					paymentRecord.setTransactionId("");
					paymentRecord.setStatus(0);
					appContext.getStorage().updatePaymentData(paymentRecord);
				}
			}
		}
		else
		{
			success = false;
		}

		return success;
	}

	/**
	 * Records the transaction into db and applies it.
	 * <p>
	 * Returns false if there is an error.
	 */
	public final boolean adjustCredits(CaseInsensitiveKey group, String account,
			int type, String orderId, long amount, double price)
	{
		boolean success = true;

		// When the group is null, its store is inactive, the amount is zero or no feature is
		// enabled, nothing is recorded and true is returned.
		if (group != null && group.getStore().isActive()
				&& amount != 0 && hasPendingData())
		{
			PaymentRecord paymentRecord = null;

			// Positive amounts get status 1 and negative ones status 2. The user level is 0, and
			// orderId is stored as the user name.
			if (amount > 0)
			{
				paymentRecord = createCreditRecord(account, type,
						1, orderId,
						0, amount, price);
			}
			else
			{
				paymentRecord = createCreditRecord(account, type,
						2, orderId,
						0, amount, price);
			}

			if (saveCreditRecord(paymentRecord))
			{
				// On failure the saved record is reset the same way as in recordCredit.
				if (!applyCreditRecord(paymentRecord))
				{
					success = false;
					paymentRecord.setVerifiedDateTime(0);
					paymentRecord.setTransactionId("");
					paymentRecord.setStatus(0);
					appContext.getStorage().updatePaymentData(paymentRecord);
				}
			}
			else
			{
				success = false;
			}
		}
		return success;
	}

	public final boolean registerMembership(CaseInsensitiveKey account,
			String adminName, String userName, String groupName,
			long amount, String targetName, int duration)
	{
		boolean success = true;
		// groupName and targetName must be non-null because length is called on them. The feature
		// flags come from appContext.getSyncer(), not from this instance's fields. When proceed is
		// false the method returns true without doing anything.
		boolean proceed =
			(account != null
					&& account.getStore().isActive()
					&& appContext.getSyncer().creditState.isEnabled()
					&& appContext.getSyncer().groupStore.isEnabled()
					&& !appContext.hasAdmin(userName)
					&& groupName.length() > 0
					&& targetName.length() > 0);

		if (proceed)
		{
			// The argument order matters here. targetName becomes the membership's group name,
			// adminName its user name and userName its target name. The owner, amount and both
			// levels are 0, so the membership charges nothing.
			Membership membership =
				createMembership(0L, targetName, 0L, duration, adminName,
						0, userName, 0);

			if (saveMembership(membership))
			{
				UserSession receiver =
					appContext.findUserByName(userName);

				UserProfile3 profile;

				// An online receiver at the membership's target level (0) has their live profile
				// changed. Otherwise a throwaway profile holding only the nickname is used, so the
				// stored group is still written through registerMember.
				if (receiver != null
							&& receiver.getGuestFlag() == membership.getTargetLevel())
					profile = receiver.getSettings();
				else
				{
					profile = new UserProfile3();
					profile.setNickname(userName);
				}

				// The change is applied here with the caller's amount. registerMember then applies
				// it again with the expiry from computeExpiry.
				profile.applyGroupChange(appContext,
						"register", groupName, amount);
				
				registerMember(receiver, profile, membership);
			}
			else
				success = false;
		}

		return success;
	}

	/**
	 * Creates a credit record.
	 */
	public final PaymentRecord createCreditRecord(String account, int type,
			int details, String sct, int sctt, long amount, double pct)
	{
		PaymentRecord pr;
		// One clock reading is used for both the creation time and the verified time.
		long ts = System.currentTimeMillis();

		pr = new PaymentRecord();
		pr.setCreditsAmount(amount);
		pr.setCashAmount(pct);
		pr.setDateTime(ts);
		pr.setVerifiedDateTime(ts);
		pr.setOperatorName(account);
		pr.setOperatorType(type);
		pr.setStatus(details);
		// Order and transaction ids are separate random UUIDs. Mapping: account to operator name,
		// type to operator type, details to status, sct to user name, sctt to user level.
		pr.setOrderId(UUID.randomUUID().toString());
		pr.setTransactionId(UUID.randomUUID().toString());
		pr.setUserLevel(sctt);
		pr.setUserName(sct);
		return pr;
	}

	public final ConfigHolder getPayPerMinute()
	{
		return subscriptionState;
	}

	/**
	 * Builds an unsaved gift request. The credit cost is amount times callback.getCreatedAt() and
	 * the commission is amount times callback.getUpdatedAt(); values 10 and 4 with amount 3 give
	 * 30 and 12. The amount itself is stored as the retry count, which buildGiftPacket sends as
	 * gftamt. The room key is set only for a non-null room.
	 */
	public static RequestState createTransaction(ChatRoom room, ConnectRequest session,
			UserInfo callback, int amount, String label,
			int senderType, String targetName, int targetType)
	{
		RequestState transaction;
		transaction = new RequestState();
		transaction.setTransactionId(UUID.randomUUID().toString());
		transaction.setDateTime(System.currentTimeMillis());
		transaction.setSession(session);
		transaction.setCallback(callback);
		transaction.setCreditsAmount(callback.getCreatedAt() * amount);
		transaction.setRetryCount(amount);
		transaction.setUserName(label);
		transaction.setUserLevel(senderType);
		transaction.setToUserName(targetName);
		transaction.setToUserLevel(targetType);
		transaction.setToUserCommissionCreditsAmount(callback.getUpdatedAt() * amount);

		if (room != null)
			transaction.setLabel2(room.getRoomKey());
		return transaction;
	}

	/**
	 * Turns a transaction into an SDGFT message with a gftcg child that holds the session's token
	 * and secret, plus a nested gft child with the callback's name. The transaction's session and
	 * callback must be non-null. The size hint goes out as tp.
	 */
	public static Message2 buildGiftPacket(ChatRoom room, RequestState transaction,
			int byteBufSizeHint)
	{
		Message2 msg = new Message2("SDGFT");

		if (room != null)
			msg.putField("msrid", room.getRoomKey());

		msg.putField("gftamt", String.valueOf(transaction.getRetryCount()));
		msg.putField("un", transaction.getUserName());
		msg.putField("ulv", String.valueOf(transaction.getUserLevel()));
		msg.putField("tun", transaction.getToUserName());
		msg.putField("tulv", String.valueOf(transaction.getToUserLevel()));
		msg.putField("dt", String.valueOf(transaction.getDateTime()));
		msg.putField("crdsamt", String.valueOf(transaction.getCreditsAmount()));
		msg.putField("tucmscrdsamt", String.valueOf(transaction.getToUserCommissionCreditsAmount()));
		msg.putField("tp", String.valueOf(byteBufSizeHint));

		Message2 cgift = new Message2("gftcg");
		cgift.putField("id", transaction.getSession().getToken());
		cgift.putField("n", transaction.getSession().getSecret());

		Message2 child = new Message2("gft");
		child.putField("id", transaction.getCallback().getName());
		cgift.addChild(child);

		msg.addChild(cgift);
		return msg;
	}

	/**
	 * crds carries the balance after the change and crdsamt carries the change itself.
	 */
	public static Message2 buildCreditsUpdate(String userName,
			long totalCredits, long creditsAmount)
	{
		Message2 creditMsg = new Message2("UPDCRDS");
		creditMsg.putField("un", userName);
		creditMsg.putField("crds", String.valueOf(totalCredits));
		creditMsg.putField("crdsamt", String.valueOf(creditsAmount));
		return creditMsg;
	}

	public static Membership createMembership(long ownerId, String groupName, long amount,
			int days, String userName, int level, String targetName,
			int targetLevel)
	{
		Membership membership;

		membership = new Membership();
		// The id is a random UUID and the timestamp is the current time; computeExpiry counts a
		// new group's expiry from this timestamp.
		membership.setId(UUID.randomUUID().toString());
		membership.setTimestamp(System.currentTimeMillis());
		membership.setOwnerId(ownerId);
		membership.setGroupName(groupName);
		// The charge uses whole 30-day blocks of the monthly amount: days 45 and amount 100
		// charge 100; under 30 days charges 0. Credits keep the monthly amount.
		membership.setLevel(level);
		membership.setAmount(amount * (days / 30L));
		membership.setCredits(amount);
		membership.setUserName(userName);
		membership.setDuration(days);
		membership.setTargetName(targetName);
		membership.setTargetLevel(targetLevel);
		return membership;
	}

	public final UpgradeMembershipSettings getMembership()
	{
		return groupStore;
	}

	/**
	 * Maps the fields as follows: id to label, ts to creation time, userName to comment, orderId
	 * to token, price to count and amount to byte count.
	 */
	public static TokenInfo createStoreRecord(String id, long ts, String userName,
			String orderId, long price, long amount)
	{
		TokenInfo content = new TokenInfo();
		content.setLabel(id);
		content.setCreatedAt(ts);
		content.setComment(userName);
		content.setToken(orderId);
		content.setCount(price);
		content.setByteCount(amount);
		return content;
	}

	public final VirtualCurrencySettings getVirtualCurrency()
	{
		return creditState;
	}

	/**
	 * Returns the same object as getVirtualCurrency, and so does getDefaults2.
	 */
	public final VirtualCurrencySettings getAccount()
	{
		return creditState;
	}

	public final VirtualCurrencySettings getDefaults2()
	{
		return creditState;
	}

	public final PendingBuffer getVirtualGifts()
	{
		return pendingBuffer;
	}

	/**
	 * Returns the same object as getVirtualGifts and getGiftStore.
	 */
	public final PendingBuffer getGroupSettings()
	{
		return pendingBuffer;
	}

	public final PendingBuffer getGiftStore()
	{
		return pendingBuffer;
	}

	/**
	 * True only when earn-credits is enabled, new registrations receive a positive amount, and at
	 * least one of the other three features is enabled.
	 */
	public final boolean hasPendingCredits()
	{
		return (creditState.getEarnCredits().isEnabled()
				&& creditState.getEarnCredits().getNewRegisterUserCredits() > 0L
				&& hasPendingData());
	}

	/**
	 * Same test as hasPendingCredits, but it checks the per-minute online amount instead of the
	 * registration amount.
	 */
	public final boolean hasPendingDebits()
	{
		return (creditState.getEarnCredits().isEnabled()
				&& creditState.getEarnCredits().getOnlineCreditsPerMinute() > 0L
				&& hasPendingData());
	}

	public final boolean saveCreditRecord(PaymentRecord paymentRecord)
	{
		return appContext.getStorage().addPaymentLog(paymentRecord);
	}

	public final boolean applyStoreUpdate(String userName, long payment,
			long totalAmount, long lastUpdated)
	{
		// When the group's mode is 0, a failed update returns false without trying the fallback.
		boolean success = appContext.getStorage().updateUserCredits(
				userName, payment, totalAmount, lastUpdated);

		// fall back to the alternative update if the first one failed
		if (appContext.getMode() != 0
				&& !success)
		{
			success = appContext.getStorage().addUserCredits(
					userName, payment, totalAmount, lastUpdated);
		}

		return success;
	}

	public final void setSubscriptionState(ConfigHolder subscriptionState)
	{
		this.subscriptionState = subscriptionState;
	}

	public final void setGroupStore(UpgradeMembershipSettings groupStore)
	{
		this.groupStore = groupStore;
	}

	public final void setCreditState(VirtualCurrencySettings creditState)
	{
		this.creditState = creditState;
	}

	public final void setPendingBuffer(PendingBuffer pendingBuffer)
	{
		this.pendingBuffer = pendingBuffer;
	}

	/**
	 * Checks if a given sender has sufficient credits.
	 */
	public static boolean canAfford(UserSession sender, long amount)
	{
		boolean yes;
		// The test works by subtracting and then restoring, and it relies on addCredits returning
		// the new balance. For a balance of 20 and an amount of 25, addCredits returns -5, so the
		// result is false and the balance goes back to 20.
		long credits = sender.getSettings().addCredits(-amount);
		yes = (credits >= 0);
		// put it back
		sender.getSettings().addCredits(amount);
		return yes;
	}

	/**
	 * amount1 is added to the received counter and amount2 to the sent counter. A null user and
	 * amounts that are not positive are ignored.
	 */
	public static void adjustUserCredits(UserSession user,
			long amount1, long amount2)
	{
		if (user != null)
		{
			if (amount1 > 0)
				user.getSettings().addCreditsGet(amount1);

			if (amount2 > 0)
				user.getSettings().addCreditsSent(amount2);
		}
	}

	/**
	 * Applies the credit record to the store and to the connected user.
	 *
	 * @return false if the record was not applied
	 */
	public final boolean applyCreditRecord(PaymentRecord record)
	{
		boolean result = false;
		boolean proceed;

		boolean isEarnByAvailable;

		// Records with status 0 are never applied. Level-1 records skip the store. For any other
		// level, the store update with payment equal to the credit amount must succeed first.
		proceed = record.getStatus() != 0
				&& (record.getUserLevel() == 1
						|| applyStoreUpdate(record.getUserName(), record.getCreditsAmount(),
								0L, 0L));

		if (proceed)
		{
			UserSession user;

			// Once the store part has passed, the method returns true even when the user is
			// offline. The live balance changes only for an online member whose guest flag matches
			// the record level.
			user = appContext.findMember(record.getUserName());

			if (user != null
					&& user.getGuestFlag() == record.getUserLevel())
			{
				Message2 creditMsg;
				isEarnByAvailable = isEarnByAvailable(record);

				user.getSettings().addCredits(record.getCreditsAmount());

				// EarnByAvailable credits also raise the coin count, and their message leaves out
				// the payment details added below.
				if (isEarnByAvailable)
					user.getSettings().addCoins(record.getCreditsAmount());

				// update the user's clients about the change
				creditMsg = buildCreditsUpdate(record.getUserName(),
						user.getSettings().getCredits(),
						record.getCreditsAmount());

				if (!isEarnByAvailable)
				{
					creditMsg.putField("csamt", String.valueOf(record.getCashAmount()));
					creditMsg.putField("odid", record.getOrderId());
					creditMsg.putField("opn", record.getOperatorName());
					creditMsg.putField("optp", String.valueOf(record.getOperatorType()));
					creditMsg.putField("st", String.valueOf(record.getStatus()));
				}

				user.broadcast(creditMsg);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Updates the settings of the connected user and subscription here.
	 * Proactively updates other clients here whenever possible.
	 * <p>
	 * If it is a guest user, then their groups needs to be updated.
	 *
	 * @return 0 on success, 1 on error, 2 if the sender has insufficient credits
	 */
	public final int upgradeMembership(UserSession sender, UserSession receiver,
			Membership membership)
	{
		int result = 1;

		try
		{
			// A null sender or a level mismatch returns 1 with no change.
			if (sender != null
					&& sender.getGuestFlag() == membership.getLevel())
			{
				// getAmount is the whole-month charge computed in createMembership.
				if (deductCredits(sender, membership.getAmount()) >= 0)
				{
					if (saveMembership(membership))
					{
						// In a self-upgrade, the buyer's own profile gets the group, and for a
						// level-0 target the balance and the group are written to the store
						// together. When upgrading someone else, the sender is notified as a
						// spender and registerMember applies the group to the receiver's profile.
						if (sender.equals(receiver))
						{
							adjustUserCredits(receiver, 0L, membership.getAmount());

							UserProfile3 profile = receiver.getSettings();

							profile.applyGroupChange(appContext, "register", membership.getGroupName(),
									computeExpiry(profile, membership));

							Message2 creditMsg = buildCreditsUpdate(membership.getUserName(),
									receiver.getSettings().getCredits(), membership.getAmount());

							receiver.getSettings().writeCreditsSent(creditMsg);
							receiver.getSettings().writeCreditsGet(creditMsg);

							// send to the receiver's own connections
							receiver.broadcast(creditMsg);

							Message2 creditMsg2 = new Message2("UPDCRDS");
							creditMsg2.putField("un", receiver.getUserName());

							receiver.getSettings().writeCreditsSent(creditMsg2);
							receiver.getSettings().writeCreditsGet(creditMsg2);

							ChatSession[] rooms = receiver.getPlayers();

							for (ChatSession room: rooms)
							{
								for (HostedPlayerProxy handler: room.getHandlers())
									handler.getRoom().broadcastMessage(creditMsg2, handler.getConnection(), null, 0, 9.9F);
							}

							// broadcast to recipient
							sendMembershipUpdate(receiver, membership);
							if (membership.getTargetLevel() == 0)
							{
								String targetName = membership.getTargetName();
								// The stored balance is lowered by the charge here rather than
								// through sendCreditsUpdate. validateGroup stores an empty group
								// name when the syncer's group store does not know the group.
								long payment = -membership.getAmount();
								String userGroup = profile.getUserGroup();
								long groupEditTime = profile.getGroupEditTime();

								boolean updated = appContext.getStorage().updateUserCreditsAndGroup(
										targetName, payment, validateGroup(userGroup), groupEditTime);

								// fall back to the alternative update if the first one failed
								if (appContext.getMode() != 0 && !updated)
									appContext.getStorage().addUserCreditsAndGroup(
											targetName, payment, userGroup, groupEditTime);

								// Zero payment and zero total, with the charge passed as the last
								// argument.
								applyStoreUpdate(membership.getTargetName(), 0L, 0L, membership.getAmount());
							}
						}
						else
						{
							adjustUserCredits(sender, 0L, membership.getAmount());
							sendCreditsUpdate(sender, membership.getUserName(), membership.getAmount(), membership.getLevel());
							registerMember(receiver, receiver.getSettings(), membership);
						}
						result = 0;
					}
					else
					{
						// the save failed: give the sender the charged amount back
						sender.getSettings().addCredits(membership.getAmount());
					}
				}
				else
					result = 2;
			}
		}
		catch (Exception e)
		{
			result = 1;
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
					new LogSource(log), 
					"add upgrade membership data and update user credits error: " + e, 
					2));
		}
		return result;
	}

	/**
	 * Deducts the credits.
	 * <p>
	 * Returns < 0 if the credits are insufficient; nothing is deducted then.
	 */
	protected static long deductCredits(UserSession user, long value)
	{
		long credits = user.getSettings().addCredits(-value);

		// Example: with a balance of 50 and a value of 80, addCredits returns -30, the 80 is added
		// back to restore 50, and -30 is returned.
		if (credits < 0)
			user.getSettings().addCredits(value);

		return credits;
	}

	/**
	 * Relays the membership update to the connected admin.
	 */
	private void sendMembershipUpdate(UserSession admin, Membership membership)
	{
		// Any exception is swallowed, so a failed notification never changes the caller's result.
		try
		{
			// admin is simply the recipient. Nothing is sent when it is null or when its guest
			// flag differs from the membership's target level.
			if (admin != null
					&& admin.getGuestFlag() == membership.getTargetLevel())
			{
				CaseInsensitiveName userGroup;
				Message2 groupMsg;
				String userGroupName;
				userGroupName = admin.getSettings().getUserGroup();

				groupMsg = new Message2("UPGDMBSHP");
				groupMsg.putField("un", membership.getUserName());
				groupMsg.putField("ulv", String.valueOf(membership.getLevel()));
				groupMsg.putField("tun", membership.getTargetName());
				groupMsg.putField("tulv", String.valueOf(membership.getTargetLevel()));
				groupMsg.putField("ugp", userGroupName);
				groupMsg.putField("dt", String.valueOf(membership.getTimestamp()));

				userGroup = appContext.getSyncer().groupStore.find(userGroupName);

				// A group that the syncer's store does not know is sent with zeros for edit time,
				// duration and both amounts.
				if (userGroup != null)
				{
					groupMsg.putField("ugpeddt", String.valueOf(admin.getSettings().getGroupEditTime()));
					groupMsg.putField("drt", String.valueOf(membership.getDays()));
					groupMsg.putField("crdsamt", String.valueOf(membership.getAmount()));
					groupMsg.putField("crds", String.valueOf(membership.getCredits()));
				}
				else
				{
					groupMsg.putField("ugpeddt", String.valueOf(0L));
					groupMsg.putField("drt", String.valueOf(0));
					groupMsg.putField("crdsamt", String.valueOf(0));
					groupMsg.putField("crds", String.valueOf(0));
				}
				// send to the receiver's connections
				ChatSession[] rooms = admin.getPlayers();

				// No connection is passed here, unlike the credit messages; the message is sent
				// once per handler in each room.
				for (ChatSession room: rooms)
				{
					for (HostedPlayerProxy handler: room.getHandlers())
						handler.getRoom().broadcastMessage(groupMsg, null, null, 0, 0.0F);
				}

				// send to his buddy list, if enabled
				if (!appContext.getDriver().isEnabled()
						&& appContext.getDispatcher().isEnabled()
						&& !admin.isGuest()
						&& admin.getBuddyList() != null)
				{
					// This runs only when the driver is disabled, the dispatcher is enabled, and
					// the user is not a guest and has a buddy list.
					BuddyListHelper.appendOnlineStatus(admin, groupMsg);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns 0 for a group that this instance's groupStore does not know.
	 */
	private long computeExpiry(UserProfile3 userProfile, Membership membership)
	{
		CaseInsensitiveName group;
		long expiry = 0;

		// Renewing the same group (compared case-insensitively) extends from the profile's group
		// edit time. Switching groups starts from the membership timestamp. Thirty days adds
		// 2,592,000,000 ms.
		group = groupStore.find(membership.getGroupName());

		if (group != null)
		{
			if (userProfile.getUserGroup().equalsIgnoreCase(membership.getGroupName()))
				expiry = userProfile.getGroupEditTime()
				+ membership.getDays() * 86400000L;
			else
				expiry = membership.getTimestamp()
				+ (membership.getDays() * 86400000L);
		}

		return expiry;
	}

	private String validateGroup(String userGroup)
	{
		// Returns the name unchanged when the syncer's group store knows it, and an empty string
		// otherwise.
		CaseInsensitiveName group = appContext.getSyncer().groupStore.find(userGroup);

		if (group == null)
			userGroup = "";

		return userGroup;
	}

	/**
	 * Records that pass this test are applied without being saved by recordCredit, and in
	 * applyCreditRecord they also add coins and get a shorter message.
	 */
	private static boolean isEarnByAvailable(PaymentRecord paymentRecord)
	{
		// Operator type must be 0 and the operator name must match, ignoring case.
		return (paymentRecord.getOperatorType() == 0
				&& paymentRecord.getOperatorName().equalsIgnoreCase("EarnByAvailable"));
	}

	/**
	 * Checks if any of the credit features is enabled.
	 */
	private boolean hasPendingData()
	{
		// True when any of pay-per-minute, the pending buffer or the group store is enabled, and
		// false only when all three are disabled.
		return !(!subscriptionState.isEnabled()
					&& !pendingBuffer.isEnabled()
					&& !groupStore.isEnabled());
	}

	/**
	 * Saves the membership and returns false if there was an error with dbase.
	 */
	private boolean saveMembership(Membership membership)
	{
		return appContext.getStorage().addUpgradeMemberShipLog(membership);
	}

	/**
	 * Relays the credits status to the client.
	 */
	private void sendCreditsUpdate(UserSession sender, String userName, long amount, int level)
	{
		// The balance is read after the caller's deduction, so crds shows the remaining credits.
		Message2 statusMsg = buildCreditsUpdate(userName,
				sender.getSettings().getCredits(), amount);
		
		// send to the sender's own connections
		sender.getSettings().writeCreditsSent(statusMsg);
		sender.getSettings().writeCreditsGet(statusMsg);
		sender.broadcast(statusMsg);

		Message2 msgxx = new Message2("UPDCRDS");
		msgxx.putField("un", sender.getUserName());

		sender.getSettings().writeCreditsSent(msgxx);
		sender.getSettings().writeCreditsGet(msgxx);

		ChatSession[] rooms = sender.getPlayers();

		for (ChatSession room: rooms)
		{
			for (HostedPlayerProxy handler: room.getHandlers())
				handler.getRoom().broadcastMessage(msgxx, handler.getConnection(), null, 0, 9.9F);
		}
		
		// For level 0 the store gets the amount as a negative payment.
		if (level == 0)
			applyStoreUpdate(userName, -amount, 0L,
					(amount));
	}

	/**
	 * Updates the store and notifies the admin.
	 */
	private void registerMember(UserSession admin, UserProfile3 userProfile, Membership membership)
	{
		// The group change is applied before the notification so that the message reflects the new
		// group.
		userProfile.applyGroupChange(appContext, "register", membership.getGroupName(),
				computeExpiry(userProfile, membership));
		sendMembershipUpdate(admin, membership);
		// For level-0 targets only the stored group is written, not the balance.
		if (membership.getTargetLevel() == 0)
		{
			String targetName = membership.getTargetName();
			String userGroup = userProfile.getUserGroup();
			long groupEditTime = userProfile.getGroupEditTime();

			boolean updated = appContext.getStorage().updateUserGroup(targetName,
					validateGroup(userGroup), groupEditTime);

			// fall back to the alternative update if the first one failed
			if (appContext.getMode() != 0 && !updated)
				appContext.getStorage().addUserGroup(targetName, userGroup, groupEditTime);
		}
	}
}
