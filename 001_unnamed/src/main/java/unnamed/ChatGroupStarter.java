/*
 * Starts every registered chat group up to the license's group limit, and builds each group's date
 * formatter from its template's time-zone child, adding the server zone when none is set.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import java.util.concurrent.CopyOnWriteArrayList;

public class ChatGroupStarter extends ConfigLoader {
	@Override
	public final void startServer() {
		CopyOnWriteArrayList groups = ServerBootstrap2.getEventBus().getChatGroups();

		int i = 0;
		// A limit of zero or less means no limit; otherwise, once i reaches it, every later group
		// is only logged as rejected, since i stops growing.
		int loop = ServerBootstrap2.getEditionChecker().getLicense().getSortIndex();

		for (Object obj : groups) {
			ChatGroup group = (ChatGroup) obj;
			try {
				if (loop > 0 && i == loop) {
					String progressLog = "Start chat group failed for license limit: "
							+ group.getGroupName();
					LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(logger), progressLog, 1));
					System.out.println(progressLog);
				} else {
					initGroup(group);
					// i counts only groups whose init did not throw, so a failing group neither
					// uses a license slot nor stops the loop.
					i++;
				}
			} catch (Exception e) {
				LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(logger),"Init group -- " + group.getGroupName()  + " error: " + e,3));
			}
		}

		if (i == 0) {
			String progressLog = "Warning: you haven't define a group, please create a group to launch the chat rooms";
			LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(logger), progressLog, 0));
			System.out.println(progressLog);
		}
		if (SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().submit(new DelayedLogTask(new LogSource(logger), "Init group count : " + i,3));
		}
	}

	@Override
	public final void loadDateFormatter(ChatGroup group, Message2 template) {
		TimeZoneDateFormatter serverTZ;

		// A template without a time-zone child gets the server zone written into it and uses the
		// server formatter.
		if (template.findChild("time-zone") == null) {
			Message2 timeZone = new Message2("time-zone");

			timeZone.setType(String.valueOf(ServerBootstrap2.serverTimeZone));
			template.addChild(timeZone);

			serverTZ = new TimeZoneDateFormatter(ServerBootstrap2.serverTimeZone, ServerBootstrap2.timeZoneId);
		} else {
			TimeZoneOffset offset = new TimeZoneOffset(template.findChild("time-zone").getType());
			String timeZoneId = "GMT";
			if (offset.isNegative())
				timeZoneId = timeZoneId + offset.getOffset();
			else {
				// A non-negative offset gets an explicit "+" after GMT; a negative one is appended
				// as getOffset returns it.
				timeZoneId = timeZoneId + "+" + offset.getOffset();
			}
			serverTZ = new TimeZoneDateFormatter(offset, timeZoneId);
		}

		group.setOwner(serverTZ);
	}
}
