package unnamed;

public final class TaskRunner {
	private ChatGroup room;
	private long lastRunTime;
	private static long lastWeeklyCleanup = 0L;
	private static long lastMonthlyCleanup = 0L;
	private static long lastYearlyCleanup = 0L;

	public TaskRunner(ChatGroup room) {
		this.lastRunTime = 0L;

		this.room = room;
	}

	public final void run() {
		long currentTime = this.room.getOwner().getTodayMillis();

		this.room.getSessionManager().flushExpiredBans();
		this.room.closeRooms();
		this.room.purgeTickets();
		this.room.expireTickets();

		if (this.lastRunTime != currentTime || this.lastRunTime == 0L) {
			this.lastRunTime = currentTime;

			if (this.room.getTrafficMonitor().getLastTime() > 0L) {
				long bytes = this.lastRunTime
						- this.room.getTrafficMonitor().getLastTime();

				TransferStats stats = new TransferStats();
				stats.setBytesOut(bytes);

				this.room.getStorage().deleteGroupLog(stats);
			}

			if (this.room.getEventFilter().getLastTime() > 0L) {
				long time = this.lastRunTime
						- this.room.getEventFilter().getLastTime();

				RecordInfo ariPort = new RecordInfo();
				ariPort.setEndTime(time);

				this.room.getStorage().deleteMessageLog(ariPort);
			}

			long purgeCutoff = this.lastRunTime - 259200000L;
			this.room.getStorage().deleteGroupTrafficDaily(purgeCutoff);
			this.room.getStorage().deleteRoomTrafficDaily(purgeCutoff);
		}

		// weekly cleanup
		if (this.lastRunTime - lastWeeklyCleanup > 604800000L || lastWeeklyCleanup == 0L) {

			lastWeeklyCleanup = this.lastRunTime;

			long purgeCutoff = lastWeeklyCleanup - 1209600000L;
			this.room.getStorage().deleteGroupTrafficWeekly(purgeCutoff);
			this.room.getStorage().deleteRoomTrafficWeekly(purgeCutoff);
		}

		// monthly cleanup
		if (this.lastRunTime - lastMonthlyCleanup > 2592000000L
				|| lastMonthlyCleanup == 0L) {
			lastMonthlyCleanup = this.lastRunTime;

			long purgeCutoff = lastMonthlyCleanup - 10368000000L;
			this.room.getStorage().deleteGroupTrafficMonthly(purgeCutoff);
			this.room.getStorage().deleteRoomTrafficMonthly(purgeCutoff);
		}

		// yearly cleanup
		if (this.lastRunTime - lastYearlyCleanup > 31536000000L || lastYearlyCleanup == 0L) {
			lastYearlyCleanup = this.lastRunTime;

			long purgeCutoff = lastYearlyCleanup - 63072000000L;
			this.room.getStorage().deleteGroupTrafficYearly(purgeCutoff);
			this.room.getStorage().deleteRoomTrafficYearly(purgeCutoff);
		}
	}
}
