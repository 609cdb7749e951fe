/*
 * Formats times with Android's DateFormat: dates and epoch milliseconds in the device's default
 * time zone, and durations as minutes and seconds read in UTC.
 */
package com.pridelio.academygo.helper;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper {

    public static String getDuration(int milliseconds){
        // Adding 999 rounds partial seconds up, so 1001 ms becomes 2000 and shows "00:02", while 0
        // shows "00:00".
        return getTime(milliseconds + 999L);
    }

    public static String getTime(long milliseconds){
        // A duration, not a time of day: read in UTC, so no zone offset shifts the minutes.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(milliseconds);
        return getFormattedDate(calendar, "mm:ss");
    }

    public static String getFormattedDate(Date date, String dateFormat){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return getFormattedDate(calendar, dateFormat);
    }

    public static String getFormattedDate(long timeInMillis, String dateFormat){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return getFormattedDate(calendar, dateFormat);
    }

    private static String getFormattedDate(Calendar calendar, String dateFormat){
        // The pattern uses Android DateFormat letters, which are applied to the calendar's fields.
        return DateFormat.format(dateFormat, calendar).toString();
    }

}
