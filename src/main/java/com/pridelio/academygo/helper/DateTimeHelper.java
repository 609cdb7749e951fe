package com.pridelio.academygo.helper;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {

    public static String getDuration(int milliseconds){
        // Adding 999 ms rounds any partial second up, so 1 ms shows "00:01". The "mm" field wraps
        // at 60, so an hour or more loses the hours.
        return getFormattedDate(new Date(milliseconds + 999), "mm:ss");
    }

    public static String getTime(long milliseconds){
        Calendar calendar = Calendar.getInstance();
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

    /**
     * The pattern uses Android DateFormat syntax and the default time zone of the Calendar.
     */
    private static String getFormattedDate(Calendar calendar, String dateFormat){
        return DateFormat.format(dateFormat, calendar).toString();
    }

}
