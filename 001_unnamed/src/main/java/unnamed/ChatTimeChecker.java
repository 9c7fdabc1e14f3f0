/*
 * Background thread that wakes once a minute, walks every chat group whose scheduler is enabled
 * and applies the schedule to each room's avatars. Errors are logged asynchronously and the loop
 * keeps running until the thread is interrupted.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ChatTimeChecker extends Thread {
    private static final Logger log = Logger.getLogger(ChatTimeChecker.class);

    public ChatTimeChecker() {
        setName("CheckChatTime Thread");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The sleep comes first, so the first pass runs one minute after start.
                Thread.sleep(60 * 1000);
                for (final ChatGroup g : ChatGroup.allGroups()) {
                    if (g.getScheduler().isEnabled()) {
                        for (final ChatRoom room : g.getRooms()) {
                            room.getAvatars().applySchedule();
                        }
                    }
                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    // Restores the interrupt flag so the while test ends the loop after this error
                    // is logged.
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "CheckChatTime error:" + e, 2));
            }
        }
    }
}
