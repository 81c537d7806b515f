/*
 * Converts between date strings and epoch milliseconds using SimpleDateFormat in the device's
 * default time zone, and formats times with the user's locale date and time formats.
 */
package com.samsung.radio.service.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.samsung.radio.util.Logger;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String TAG = DateUtils.class.getSimpleName();

    /**
     * Shared mutable static; setTimeZoneOffset replaces it for every caller.
     */
    public static String timeZoneOffset = "+09:00";

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default zone. If that fails, the string is tried as a
     * plain millisecond count, so "1500" gives 1500. Returns 0 for null or for input that neither
     * path accepts.
     */
    public static long parseDateToMillis(String stringDate) {
        long timeInMillis = 0;
        if (stringDate == null) {
            Logger.error(TAG, "convertStringToUTC", "stringDate is null");
        } else {
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1;
            try {
                date1 = simpleDateFormat2.parse(stringDate);
                timeInMillis = date1.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    timeInMillis = Long.parseLong(stringDate);
                } catch (Exception ex) {

                }
            }
        }
        return timeInMillis;
    }

    public static String formatDateTime(long timeInMillis) {
        return formatMillis(timeInMillis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatMillis(long timeInMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return format.format(calendar.getTime());
    }

    /**
     * Joins the context's short date format and its 12- or 24-hour time format with a space.
     */
    public static String formatDateAndTime(Context ctx, long timeInMillis) {
        Format dateFormat = DateFormat.getDateFormat(ctx);
        Format timeFormat = DateFormat.getTimeFormat(ctx);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return dateFormat.format(calendar.getTime()) + " " + timeFormat.format(calendar.getTime());
    }

    public static void setTimeZoneOffset(String offset) {
        timeZoneOffset = offset;
    }
}
