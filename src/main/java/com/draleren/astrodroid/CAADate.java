package com.draleren.astrodroid;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import calendar.CalendarFields;

/**
 * Dates are read and Julian Days are turned back into dates in UTC.
 */
public class CAADate {

    /**
     * Get the fraction of the year for the given date.
     *
     * @param date the date instance
     * @return the fraction of the year.
     */
    public static double toFractionalYear(Date date) {
        final Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(date);
        // Calendar months run from 0; the native side expects January as 1.
        return fractionalYear(
                CalendarFields.getYear(cal),
                CalendarFields.getMonth(cal) + 1,
                CalendarFields.getDay(cal),
                CalendarFields.getHour(cal),
                CalendarFields.getMinute(cal),
                CalendarFields.getSecond(cal));
    }

    /**
     * Get a date instance with the given Julian Day time.
     *
     * @param julianDay The Julian Day time.
     * @return the date instance.
     */
    public static Date toDate(double julianDay) {
        final Calendar cal = GregorianCalendar.getInstance();
        // The zone is set before the fields so that they are read as UTC.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Holds year, month (1 to 12), day, hour, minute and second; the casts below drop any
        // fractional part of all but the second.
        double[] date = get(julianDay);
        // Seconds are rounded, so 59.6 becomes 60, which the lenient calendar rolls into the next
        // minute.
        cal.set((int) date[0], (int) date[1] - 1, (int) date[2], (int) date[3], (int) date[4], (int) Math.round(date[5]));
        // getInstance starts at the current time and set leaves its milliseconds in place, so they
        // are cleared.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Calculate the Julian Day time for the given date.
     *
     * @param date The date.
     * @return The Julian Day time corresponding to the given date.
     */

    public static double toJulianDay(Date date) {
        final Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(date);
        // The milliseconds of date are not passed, so the result is in whole seconds.
        return julian(
                CalendarFields.getYear(cal),
                CalendarFields.getMonth(cal) + 1,
                CalendarFields.getDay(cal),
                CalendarFields.getHour(cal),
                CalendarFields.getMinute(cal),
                CalendarFields.getSecond(cal));
    }

    /**
     * Calculate the Julian Day time that corresponds to the given Gregorian date.
     *
     * @param year   the year.
     * @param month  the month, January = 1, and December = 12.
     * @param day    the day (day + fraction).
     * @param hour   the hour.
     * @param minute the minute.
     * @param second the second (and fraction).
     * @return The Julian Day time.
     */
    public static native double julian(long year,
                                       long month,
                                       double day,
                                       double hour,
                                       double minute,
                                       double second);

    /**
     * Get the Gregorian date given the Julian Day time.
     *
     * @param julianDay the Julian Day time.
     * @return an array of double being the individual elements of the date: year, month, day, hour, minute and second.
     */
    public static native double[] get(double julianDay);

    /**
     * Get the fraction of the year for a given date.
     *
     * @param year   the year
     * @param month  the month: January being month number 1, and December number 12
     * @param day    the day of the month
     * @param hour   the hour
     * @param minute the minute
     * @param second the second
     * @return the fraction of the year
     */
    public static native double fractionalYear(long year,
                                       long month,
                                       double day,
                                       double hour,
                                       double minute,
                                       double second);
}
