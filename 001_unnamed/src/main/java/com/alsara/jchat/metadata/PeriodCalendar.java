/*
 * Computes the instant at which the next calendar period begins, using the calendar's own time
 * zone and locale. Callers must set the package-visible periodicity field before calling
 * floorToPeriod, because both constructors leave it at -1 and that value makes the method throw.
 */
package com.alsara.jchat.metadata;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

final class PeriodCalendar extends GregorianCalendar
{

    PeriodCalendar()
    {
        periodicity = -1;
    }

    PeriodCalendar(TimeZone timezone, Locale locale)
    {
        super(timezone, locale);
        periodicity = -1;
    }

    // Returns the start of the period that follows the given date
    public final long floorToPeriod(Date rawDate)
    {
        setTime(rawDate);
        // Each case clears every field finer than the period and then adds one period, so
        // 10:37:15.200 with periodicity 0 becomes 10:38:00.000.
        switch(periodicity)
        {
        case 0:
            set(13, 0);
            set(14, 0);
            add(12, 1);
            break;

        case 1:
            set(12, 0);
            set(13, 0);
            set(14, 0);
            add(11, 1);
            break;

        case 2:
            set(12, 0);
            set(13, 0);
            set(14, 0);
            // Half days start at 00:00 and 12:00, so 09:20 moves to 12:00 the same day and 14:05
            // moves to 00:00 of the next day.
            int hour24 = get(11);
            if(hour24 < 12)
            {
                set(11, 12);
                break;
            }
            set(11, 0);
            add(5, 1);
            break;

        case 3:
            set(11, 0);
            set(12, 0);
            set(13, 0);
            set(14, 0);
            add(5, 1);
            break;

        case 4:
            set(7, getFirstDayOfWeek());
            set(11, 0);
            set(12, 0);
            set(13, 0);
            set(14, 0);
            add(3, 1);
            break;

        case 5:
            set(5, 1);
            set(11, 0);
            set(12, 0);
            set(13, 0);
            set(14, 0);
            add(2, 1);
            break;

        default:
            throw new IllegalStateException("Unknown periodicity type.");
        }
        return getTime().getTime();
    }

    // 0 minute, 1 hour, 2 half day, 3 day, 4 week, 5 month; -1 when unset
    int periodicity;
}
