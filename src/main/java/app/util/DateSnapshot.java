/*
 * Copies a Calendar's time and selected fields into final values when constructed, so later
 * changes to that calendar do not change the snapshot. A caller-supplied offset is kept alongside,
 * unchanged.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

public class DateSnapshot {

    private final Date date;
    private final int dayOfMonth;
    private final int month;
    private final int year;
    private final int millisecond;
    private final int second;
    private final int minute;
    private final int hourOfDay;
    private final int amPm;
    private final long offset;

    public DateSnapshot(Calendar calendar, long offset) {

        // Calendar.getTime returns a new Date for the calendar's current instant.
        date = calendar.getTime();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January is stored as 0 and December as 11.
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        millisecond = calendar.get(Calendar.MILLISECOND);
        second = calendar.get(Calendar.SECOND);
        minute = calendar.get(Calendar.MINUTE);
        // HOUR_OF_DAY runs from 0 to 23, and AM_PM is 0 for morning and 1 for afternoon. For
        // example, 14:05 gives hourOfDay 14 and amPm 1.
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        amPm = calendar.get(Calendar.AM_PM);

        // offset is stored as given and is never applied to the calendar's time.
        this.offset = offset;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getAmPm() {
        return amPm;
    }

    public int getMillisecond() {
        return millisecond;
    }

    public int getMinute() {
        return minute;
    }

    public long getOffset() {
        return offset;
    }

    public int getSecond() {
        return second;
    }

    public Date getDate() {
        return date;
    }

    public int getYear() {
        return year;
    }
}
