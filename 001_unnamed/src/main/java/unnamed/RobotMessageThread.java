package unnamed;

import org.apache.log4j.Logger;

/**
 * Every second, for each room whose robot messages are on (and its group's robot-message switch),
 * sends the next enabled message to the room as a RobotMessage once the room's interval has passed
 * since the last one. AutoMessage's text and interval carry the rtm's c (colour) and s (size).
 */
public class RobotMessageThread extends Thread {
    private static final Logger log = Logger.getLogger(RobotMessageThread.class);

    public RobotMessageThread() {
        setName("RobotMessage Thread");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(1000);
                final long now = System.currentTimeMillis();
                for (final ChatGroup g : ChatGroup.allGroups()) {
                    for (final ChatRoom room : g.getRooms()) {
                        final AutoMessageSettings settings = room.getPresetMessages();
                        final AutoMessage m;
                        if (g.isRobotEnabled() && settings.isEnabled() && now - settings.getLastSentTime() >= settings.getIntervalSeconds() * 1000L
                                && (m = settings.next()) != null) {
                            settings.setLastSentTime(now);
                            final Message2 msg = new Message2("RobotMessage");
                            msg.putField("msg", m.getBody());
                            msg.putField("b", m.isBold() ? "1" : "0");
                            msg.putField("u", m.isUnderline() ? "1" : "0");
                            msg.putField("i", m.isItalic() ? "1" : "0");
                            msg.putField("c", m.getText());
                            msg.putField("s", String.valueOf(m.getInterval()));
                            room.broadcastMessage(msg, null, null, 0, 0.0f);
                        }
                    }
                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "RobotMessage error:" + e, 2));
            }
        }
    }
}
