/*
 * Runs a background loop that, every two seconds, expires pending requests in each chat group. It
 * then has each active connection state check its timeout against one shared timestamp. Any
 * exception is logged and the loop goes on, so a failure only cuts that round short. An interrupt
 * sets the flag again, so the loop ends at its next test.
 */
package unnamed;

import org.apache.log4j.Logger;

public class QueueMonitorThread extends Thread {
    private static final Logger LOG = Logger
        .getLogger(QueueMonitorThread.class);

    public QueueMonitorThread() {
        super.setName("HandlerQueueMessageAndManagerConnection Thread");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(2000L);
                ChatGroup[] groups;
                int count;
                int i;
                for (groups = ChatGroup
                    .allGroups(), count = groups.length, i = 0; i < count; i++) {
                    ChatGroup room = groups[i];
                    room.expireRequests();
                }
                // Connections that have not sent Init within user-connection-timeout are closed.
                long now = System.currentTimeMillis();
                // Values are cast to ClientState, so a value of another type throws
                // ClassCastException, which the catch below logs.
                for (Object state : ConnectionLimiter.activeConnections.values()) {
                    ((ClientState) state).checkTimeout(now);
                }
            } catch (Exception ex) {
                Exception e = ex;
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().execute(
                    new DelayedLogTask(new LogSource(LOG),
                        "HandlerQueueMessageAndManagerConnection error:" + e,
                        2));
            }
        }
    }
}
