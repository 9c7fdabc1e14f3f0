package unnamed;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

public class TrafficTaskThread extends Thread {
    private static Logger log = Logger.getLogger(TrafficTaskThread.class);
    
    protected TrafficTaskThread() {
        super();
        this.setName("TrafficTask Thread");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(60000L - System.currentTimeMillis() % 60000L);
                Calendar calendar = Calendar.getInstance();
                int minute = calendar.get(Calendar.MINUTE);
                if (minute % 5 != 0) {
                    continue;
                }
                
                long now = ServerBootstrap2.timestampFormat.parse(ServerBootstrap2.timestampFormat.format(new Date())).getTime();
                ChatGroup[] rooms = ChatGroup.allGroups();
                for (int i = 0; i < rooms.length; i++) {
                    ChatGroup group = rooms[i];
                    calendar.setTimeZone(group.getOwner().getTimeZone());
                    
                    int onlineUsers = group.getFilterChain().getCount();
                    if (onlineUsers > 0) {
                        // Record online users.
                        group.getStorage().addGroupTrafficDaily(onlineUsers, now);
                    }
                    if (isHalfHourMark(calendar)) {
                        // Record online users per 30 minutes.
                        group.getStorage().addGroupTrafficWeekly(now);
                    }
                    if (isEvenHour(calendar)) {
                        // Record online users per 2 hours.
                        group.getStorage().addGroupTrafficMonthly(now);
                    }
                    if (isMidnight(calendar)) {
                        // Record online users per day.
                        group.getStorage().addGroupTrafficYearly(now);
                    }
                    
                    // Process rooms in current group.
                    processRoomTraffic(group, calendar, now);
                }
            } catch (Exception ex) {
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), "Traffic task error: " + ex, 2));
            }
        }
    }
    
    /**
     * Process rooms in given <code>group</code>.
     * 
     * @param group Chat group.
     */
    private void processRoomTraffic(ChatGroup group, Calendar calendar, long now) {                
        ChatRoom[] rooms = group.getRooms();
        for (int i = 0; i < rooms.length; i++) {
            ChatRoom room = rooms[i];
            
            if (!isTrafficEnabled(room)) {
                continue;
            }
                        
            int onlineUsers = room.getUserCount();
            if (onlineUsers > 0) {
                // Record online users for current room.
                group.getStorage().addRoomTrafficDaily(room, now);
            }
            
            if (isHalfHourMark(calendar)) {
                // Record online users for current room per 30 minutes.
                group.getStorage().addRoomTrafficWeekly(room, now);
            }
            
            if (isEvenHour(calendar)) {
                // Record online users for current room per 2 hours.
                group.getStorage().addRoomTrafficMonthly(room, now);
            }
            
            if (isMidnight(calendar)) {
                // Record online users for current room per day.
                group.getStorage().addRoomTrafficYearly(room, now);
            }
        }
    }
    
    /**
     * The traffic thread for the edition of <code>profile</code>. A cluster (retry count above 1)
     * records only the rooms that this server holds; a single server holds every locked room.
     */
    public static TrafficTaskThread create(UserProfile2 profile) {
        return TrafficTaskThreadFactory.create(profile);
    }

    protected boolean isTrafficEnabled(ChatRoom room) {
        if (room != null) {
            if (room.isLocked()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check current time is 30-minutes mark.
     */
    private static boolean isHalfHourMark(Calendar calendar) {
        if (calendar.get(Calendar.MINUTE) % 30 == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Check current time is even-hour.
     */
    private static boolean isEvenHour(Calendar calendar) {
        if (calendar.get(Calendar.HOUR_OF_DAY) % 2 == 0) {
            if (calendar.get(Calendar.MINUTE) == 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check current time is 0:00.
     */
    private static boolean isMidnight(Calendar calendar) {
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
            if (calendar.get(Calendar.MINUTE) == 0) {
                return true;
            }
        }
        return false;
    }
}
