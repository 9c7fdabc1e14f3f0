/*
 * Background thread that walks all client sessions every 60 seconds. For each one it updates the
 * user's idle or available status. Sessions with no live connection, or no activity within
 * userTimeout seconds, are told to end, and the rest get per-minute online credits. The loop stops
 * once the interrupt flag is set; other errors are logged and the next pass goes on.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class UserMonitorThread extends Thread {
	private static final Logger log = Logger.getLogger(UserMonitorThread.class);
	
	public UserMonitorThread() {
		this.setName("MonitorUser Thread");
	}

	@Override
	public void run() {
		while(!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(60000L);
				
				long now = System.currentTimeMillis();
				ClientSession[] allSessions = ServerBootstrap2.getTaskPool().getAll();
				for (int i=0; i<allSessions.length; i++) {
					ClientSession cs = allSessions[i];
					
					updateUserStatus(cs, now);
					
					boolean toBeRemoved = false;
					long ct = cs.getLastActiveTime();
					// userTimeout is in seconds: a value of 120 ends sessions inactive for more
					// than 120000 ms.
					if (cs.getConnection() == null || !cs.getConnection().isConnected() || now - ct > ServerBootstrap2.userTimeout * 1000) {
						toBeRemoved = true;
					}
					
					if (toBeRemoved) { // kills old sessions
						try {
							String userName = (cs.getContext() == null) ? "Anonymous" : cs.getContext().getUserName();
							StringBuffer test = new StringBuffer();
							test.append(userName);
							test.append(" - (").append(cs.getSessionId()).append(" ").append(cs.getUserIp()).append(") -- ");
							test.append("ping time out, kill the connection");
							test.append(" -- ").append(cs.getPageIndex());
							if (cs.getServer() != null) {
								cs.getServer().sendSystemMessage(test.toString());
							}
							if (SystemInfo.defaultLevel != 3) {
								LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), test.toString(), 3));
							}
						} catch (Exception e) {}
						// The session is not removed here; a null message goes to its connection,
						// and logging failures above do not prevent it.
						MessageTypes.sendMessage(cs.getConnection(), null);
					} else {
						grantAvailableCredits(cs, now); // syncs up credits according to time availability
					}
				}
			} catch (Exception e) {
				// Reset the interrupted flag so others see it too
				if (e instanceof InterruptedException) {
					// Restoring the flag makes the while condition false, so the thread ends after
					// logging.
					Thread.currentThread().interrupt();
				}
				LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "MonitorUser error: " + e, 2));
			}
		}
	}
	
	/**
	 * Only logged-in sessions outside chat mode 4 with status 0 or 1 are updated, and chat mode 1
	 * sessions only when their language starts with "7". The status becomes 1 once the last touch
	 * is older than userIdleTimeout seconds, and 0 otherwise: with 300 and a touch 400 s ago it
	 * becomes 1. A broadcast goes out only when the status changes.
	 */
	private static void updateUserStatus(ClientSession cs, long now) {
		try {
			if (!cs.isLoggedIn() || cs.getChatMode() == 4) {
				return;
			}
			
			if (!cs.getLanguage().startsWith("7") && cs.getChatMode() == 1) {
				return;
			}
			
			if (cs.getContext().getStatus() != 0 && cs.getContext().getStatus() != 1) {
				return;
			}
			
			int newStatus = (now - cs.getLastTouchTime() > ServerBootstrap2.userIdleTimeout * 1000 ? 1 : 0); 
			if (cs.getContext().getStatus() == newStatus) {
				return;
			}
			
			cs.getContext().setStatus(newStatus);
			RoomStateHandler.getInstance().broadcastState(cs.getServer(), cs.getContext(), newStatus, false);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "MonitorUser update user status error: " + e, 2));
		}
	}
	
	private void grantAvailableCredits(ClientSession s, long now) {
		try {
			if (!s.isLoggedIn()) {
				return;
			}
			boolean approved = false;
			ChatGroup gp = s.getServer();
			
			if (s.getChatMode() != 4 && s.getContext().getStatus() == 0) {
				// The grant needs a context timestamp at least one minute old and pending debits
				// in the syncer; with the 60 s loop, an eligible user gets about one grant per
				// pass.
				approved = now - s.getContext().getTimestamp() >= 60 * 1000L && gp.getSyncer().hasPendingDebits();
			}
			if (!approved) {
				return;
			}
			
			// Repeat / periodic credits grant
			gp.getSyncer().recordCredit("EarnByAvailable", 0, 
					s.getContext().getUserName(), s.getContext().getGuestFlag(), 
					gp.getSyncer().getAccount().getEarnCredits().getOnlineCreditsPerMinute(), 0d);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "MonitorUser add available online user credits per minute error: " + e, 2));
		}
	}

}
