/*
 * Per-minute billing step for one ConnectionStats account, driven by an atomic state: 0 charges, 1
 * records usage, and any other value does nothing. State 2 is written once recordCredits returns
 * non-zero or once usage is recorded, so later runs do nothing. A charge that returns 0 keeps
 * state 0 and reschedules this same task one minute later. run logs errors instead of throwing
 * them.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class PayPerMinuteTask implements Runnable {
	
	private static Logger log = Logger.getLogger(PayPerMinuteTask.class);
	
	protected final ConnectionStats account;
	private RoomManager paymentService;
	private AtomicInteger state = new AtomicInteger(0);
	
	public PayPerMinuteTask(RoomManager st, ConnectionStats at) {
		paymentService = st;
		account = at;
	}
	
	@Override
	public void run() {
		try {
			execute();
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), new StringBuilder(
					"Pay per minutes scheduled task error: ").append(e).toString(), 2));
		}
	}
	
	public final void execute() {
		switch (getState()) {
		case 0:
			charge();
			break;
		case 1:
			recordUsage();
			break;
		default:
			return;
		}
	}
	
	protected void charge() {
		// The period is advanced before recordCredits, so each retry adds another 60000 to the
		// total-bytes field.
		advanceBillingPeriod();
		int creditsNeeded;
		if ((creditsNeeded = paymentService.recordCredits(account)) != 0) {
			setState(2);
		} else {
			// nothing charged yet, try again in a minute
			TaskScheduler.getInstance().schedule(this, 60000L, TimeUnit.MILLISECONDS);
			return;
		}
		
		// After a non-zero charge, a video-record account is notified with UsageType.RECORD.
		// Otherwise the payer, if still a member, is removed through quitUser with code 7.
		if (RoomManager.isVideoRecord(account)) {
			chargeAndNotify(UsageType.RECORD);			
		} else {
			ChatRoom room = paymentService.getServer();
			HostedPlayerProxy currentPlayer = room.findMember(account.getUserName());
			if (currentPlayer != null) {
				paymentService.getServer().quitUser(currentPlayer, 7);
			}
		}
	}

	/**
	 * One message goes to both the payer and the receiving user, and the receiver's metrics header
	 * keyed by the payer's name is removed. Members who are not found are skipped.
	 */
	private void chargeAndNotify(int usage) {
		String curRoomKey = paymentService.getServer().getRoomKey();
		String currentPlayerName = account.getUserName();
		
		Message2 message = RoomManager.buildStreamMessage(curRoomKey, currentPlayerName, account.getToUserName(), usage);
		HostedPlayerProxy currentPlayer = paymentService.getServer().findMember(account.getUserName());
		
		if (currentPlayer != null) {
			currentPlayer.sendMessage(message);
		}
		
		currentPlayer = paymentService.getServer().findMember(account.getToUserName());
		if (currentPlayer != null) {
			RequestTracker streamInfo = currentPlayer.getContext().getMetrics();
			streamInfo.removeHeader(account.getUserName());
			currentPlayer.sendMessage(message);
		}
	}
	
	protected void recordUsage() {
		// State is set to 2 first so that a repeated run returns at once. This class itself writes
		// only 0 and 2, so state 1 comes only from a caller using the public setState.
		setState(2);
		
		if (account.getCreditsAmount() > 0) {
			account.setTotalBytes(System.currentTimeMillis());
			paymentService.submitRecord(account);
		}
		
		if (RoomManager.isVideoRecord(account))
			chargeAndNotify(0);
	}
	
	protected void advanceBillingPeriod() {
		account.setTotalBytes(account.getTotalBytes() + 60000L);
		// When getCount2 is 1, the last time and start time are copied into the credit amount and
		// the commission amount.
		if (account.getCount2() == 1) {
			account.setCreditsAmount(account.getLastTime());
			account.setToUserCommissionCreditsAmount(account.getStartTime());
		}
	}
	
	public final RoomManager getPaymentService() {
		return paymentService;
	}

	public final ConnectionStats getAccount() {
		return account;
	}
	
	public final void setState(int state) {
		this.state.set(state); 
	}
	
	public final int getState() {
		return this.state.get();
	}
}
