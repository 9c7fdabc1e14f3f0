/*
 * Keeps a room's time slots and sets the room status from them. loadSchedule replaces the slots
 * from child elements (type o, start s, end e), but only when the group's scheduler is enabled.
 * toMessage writes them back as Time children of roomOpen, and validateSchedule only parses the
 * times. applySchedule checks the current moment in the owner's time zone against each slot. The
 * first match sets status 0; with no match the status becomes STATE_OPEN, and a non-zero result
 * triggers quitAll(5).
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class RoomSchedule
{
    /**
     * SimpleDateFormat is not thread-safe, so every method below works on its own clone of these
     * shared patterns.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:00");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ChatRoom session;
    /**
     * The copy-on-write list lets applySchedule and toMessage iterate over a snapshot while
     * loadSchedule clears and refills it.
     */
    private CopyOnWriteArrayList timeSlots = new CopyOnWriteArrayList();

    /**
     * Counts matches in the current applySchedule run. Each slot is checked only while this is 0,
     * so it ends at 0 or 1.
     */
    private AtomicInteger triggeredCount = new AtomicInteger(0);

    public RoomSchedule(ChatRoom session) {
        this.session = session;
    }

    public final void loadSchedule(Message2 root) {
        // Cleared even when the scheduler is disabled, which leaves an empty schedule.
        this.timeSlots.clear();

        if (this.session.getServer().getScheduler().isEnabled()) {
            for (Message2 child : root.getChildren()) {
                // A child missing o, s or e throws out of the loop, keeping the slots added so
                // far.
                String type = child.getField("o").getType();
                String start = child.getField("s").getType();
                String end = child.getField("e").getType();
                TimeSlot entry = new TimeSlot(type, start, end);

                this.timeSlots.add(entry);
            }
        }
    }

    public final Message2 toMessage() {
        Message2 xml = new Message2("roomOpen");
        for (TimeSlot entry : (CopyOnWriteArrayList<TimeSlot>) this.timeSlots) {
            Message2 time = new Message2("Time");
            time.putField("o", entry.getType());
            time.putField("s", entry.getStart());
            time.putField("e", entry.getEnd());
            xml.addChild(time.clone());
        }
        return xml;
    }

    public final void applySchedule()
    {
        // Any failure is swallowed, leaving whatever status was already set.
        try
        {
            this.triggeredCount.set(0);
            SimpleDateFormat timeFormat = (SimpleDateFormat) RoomSchedule.timeFormat.clone();
            SimpleDateFormat dateFormat = (SimpleDateFormat) RoomSchedule.dateFormat.clone();

            // Day of week, day of month and time of day are all taken in the owner's time zone.
            Calendar calendar = Calendar.getInstance(this.session.getServer().getOwner().getTimeZone());

            // Slot types: "dayN" (day of week), "dateN" (day of month), "special" (date range with times)
            for (TimeSlot entry : (CopyOnWriteArrayList<TimeSlot>) this.timeSlots) {
                String start = entry.getStart();
                String end = entry.getEnd();
                String type = entry.getType();

                // For type day3, the text after the first y gives 3. It is compared with
                // Calendar.DAY_OF_WEEK (field 7), where Sunday is 1, so day3 means Tuesday.
                if (type.startsWith("day")) {
                    if (this.triggeredCount.get() == 0) {
                        // A bad day number or an unparsable time skips only this slot.
                        try {
                            int dayNumber = Integer.parseInt(type.toLowerCase().substring(type.toLowerCase().indexOf("y") + 1));

                            int dayValue = calendar.get(7);

                            if (dayValue == dayNumber) {
                                // Fields 12 and 11 are MINUTE and HOUR_OF_DAY. The unpadded
                                // string, such as 9:5:00, still parses with HH:mm:00, because
                                // lenient parsing accepts one-digit numbers.
                                int minute = calendar.get(12);
                                int hour = calendar.get(11);

                                String currentTime = new StringBuilder(String.valueOf(hour)).append(":").append(String.valueOf(minute)).append(":").append("00").toString();

                                // All three parse to times on the same epoch day, so comparing
                                // milliseconds compares times of day. Both ends are included, so
                                // 09:00:00 to 17:00:00 matches at 17:00.
                                Date startDate = timeFormat.parse(start);
                                Date endDate = timeFormat.parse(end);
                                Date nowDate = timeFormat.parse(currentTime);

                                long startTime = startDate.getTime();
                                long endTime = endDate.getTime();
                                long nowTime = nowDate.getTime();

                                if ((nowTime >= startTime) && (nowTime <= endTime)) {
                                    // The first match sets status 0, and the counter stops every
                                    // later slot from being checked.
                                    this.session.setStatus(0);
                                    this.triggeredCount.incrementAndGet();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

                if (type.startsWith("date")) {
                    if (this.triggeredCount.get() == 0) {
                        try {
                            // For type date15, the text after the first e gives 15. It is compared
                            // with Calendar.DAY_OF_MONTH (field 5), so the slot applies on the
                            // 15th of any month.
                            int dayNumber = Integer.parseInt(type.toLowerCase().substring(type.toLowerCase().indexOf("e") + 1));

                            int dayValue = calendar.get(5);

                            if (dayValue == dayNumber) {
                                int minute = calendar.get(12);
                                int hour = calendar.get(11);

                                String currentTime = new StringBuilder(String.valueOf(hour)).append(":").append(String.valueOf(minute)).append(":").append("00").toString();

                                Date startDate = timeFormat.parse(start);
                                Date endDate = timeFormat.parse(end);
                                Date nowDate = timeFormat.parse(currentTime);

                                long startTime = startDate.getTime();
                                long endTime = endDate.getTime();
                                long nowTime = nowDate.getTime();

                                if ((nowTime >= startTime) && (nowTime <= endTime)) {
                                    this.session.setStatus(0);
                                    this.triggeredCount.incrementAndGet();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

                // A special slot's start and end each hold a yyyy-MM-dd date and an HH:mm:00 time
                // separated by a space. The date range is inclusive, and the time window is
                // checked separately on each day in it. A range over three days with 10:00 to
                // 12:00 therefore matches each morning, not from the first day straight through to
                // the last.
                if ((type.equals("special")) &&
                    (this.triggeredCount.get() == 0))
                    try {
                        String[] startArray = start.split(" ");
                        String[] endArray = end.split(" ");

                        start = startArray[0];
                        end = endArray[0];

                        int dayValue = calendar.get(5);

                        // Calendar.MONTH (field 2) is zero-based, hence the +1; the unpadded date
                        // string still parses with yyyy-MM-dd.
                        int month = calendar.get(2) + 1;
                        int year = calendar.get(1);
                        String currentDate = new StringBuilder(String.valueOf(year)).append("-").append(String.valueOf(month)).append("-").append(String.valueOf(dayValue)).toString();

                        Date startLimit = dateFormat.parse(start);
                        Date endLimit = dateFormat.parse(end);
                        Date currentDateObject = dateFormat.parse(currentDate);

                        long startLimitTime = startLimit.getTime();
                        long endLimitTime = endLimit.getTime();
                        long currentDateTime = currentDateObject.getTime();

                        if ((currentDateTime >= startLimitTime) && (currentDateTime <= endLimitTime)) {
                            start = startArray[1];
                            end = endArray[1];

                            int minute = calendar.get(12);
                            int hour = calendar.get(11);

                            String currentTime = new StringBuilder(String.valueOf(hour)).append(":").append(String.valueOf(minute)).append(":").append("00").toString();

                            Date startTimeObject = timeFormat.parse(start);
                            Date endTimeObject = timeFormat.parse(end);
                            Date currentTimeObject = timeFormat.parse(currentTime);

                            long startTimeLimit = startTimeObject.getTime();
                            long endTimeLimit = endTimeObject.getTime();
                            long currentTimeObjectVal = currentTimeObject.getTime();

                            if ((currentTimeObjectVal >= startTimeLimit) && (currentTimeObjectVal <= endTimeLimit)) {
                                this.session.setStatus(0);
                                this.triggeredCount.incrementAndGet();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
            }

            int size = this.timeSlots.size();

            // With slots but no match, the status becomes STATE_OPEN. With no slots, a non-zero
            // status is reset to 0, and a match keeps the 0 set above.
            if ((this.triggeredCount.get() == 0) && (size > 0)) {
                this.session.setStatus(ChatRoom.STATE_OPEN);
            } else if ((size == 0) && (this.session.getStatus() != 0)) {
                this.session.setStatus(0);
            }

            // Whenever the resulting status is non-zero, quitAll(5) is called on the room.
            if (this.session.getStatus() != 0) {
                this.session.quitAll(5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses every slot's times with the same patterns as applySchedule and lets the first
     * ParseException propagate, so a schedule can be checked before it is loaded. A special slot
     * without the space-separated time throws ArrayIndexOutOfBoundsException instead. The day and
     * date numbers in o are not checked.
     */
    public static void validateSchedule(Message2 root) throws ParseException
    {
        SimpleDateFormat timeFormat = (SimpleDateFormat) RoomSchedule.timeFormat.clone();
        SimpleDateFormat dateFormat = (SimpleDateFormat) RoomSchedule.dateFormat.clone();
        for (Message2 child : root.getChildren()) {
            if (child.getField("o").getType().equals("special")) {
                String start = child.getField("s").getType();
                String end = child.getField("e").getType();

                String[] startArray = start.split(" ");
                String[] endArray = end.split(" ");

                dateFormat.parse(startArray[0]);
                dateFormat.parse(endArray[0]);

                timeFormat.parse(startArray[1]);
                timeFormat.parse(endArray[1]);
            }
            else {
                String start = child.getField("s").getType();
                String end = child.getField("e").getType();

                timeFormat.parse(start);
                timeFormat.parse(end);
            }
        }
    }
}
