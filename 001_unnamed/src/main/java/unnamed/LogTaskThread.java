/*
 * Runs a background loop that sleeps 20 seconds, then flushes the group logs and message logs of
 * every ChatGroup. An exception in one group is logged, and the loop moves on to the next group.
 */
package unnamed;

import org.apache.log4j.Logger;

public class LogTaskThread extends Thread {
    private static final Logger logger = Logger.getLogger(LogTaskThread.class);

    public LogTaskThread() {
        this.setName("LogTask Thread");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(20000L);
                ChatGroup[] groups;
                int count = (groups = ChatGroup.allGroups()).length;

                for (int index = 0; index < count; ++index) {
                    try {
                        ChatGroup group = groups[index];
                        group.getStorage().flushGroupLogs();
                        group.getStorage().flushMessageLogs();
                    } catch (Exception e) {
                        LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Log task error: " + e, 2));
                    }
                }
            } catch (Exception e) {
                // An interrupt during sleep restores the interrupt flag, so the while condition
                // ends the loop after the error is logged.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }

                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(logger), "Log task error: " + e, 2));
            }
        }

    }
}
