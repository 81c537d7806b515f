/*
 * Keeps server time as an offset from SystemClock.elapsedRealtime, so the result does not move
 * when the user changes the wall clock. setServerTime parses a "yyyy-MM-dd HH:mm:ss" GMT string
 * and stores timeGapMillis = elapsedRealtime − serverMillis. getAdjustedTimeMillis later returns
 * elapsedRealtime − gap. Example: server 1,000,000 ms seen at elapsed 5,000 gives gap −995,000,
 * and at elapsed 8,000 the adjusted time is 1,003,000. A gap of zero means "unset" and falls back
 * to System.currentTimeMillis. Each setServerTime also starts a background NTP comparison.
 */
package com.samsung.radio.util;

import android.os.SystemClock;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.ConnectionRetryScheduler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Keeps the gap between the time received from the server and the device's elapsed realtime, so
 * that an adjusted server time can be computed later from the elapsed realtime.
 */
public class ServerTime {

    private final static String TAG = ServerTime.class.getSimpleName();

    /**
     * Shared static state: written by setServerTime on the caller's thread and read by every
     * getter, with no synchronization.
     */
    private static boolean serverTimeSet = false;
    private static long timeGapMillis = 0;
    private static String serverTimeString = null;

    public static boolean isServerTimeSet() {
        return serverTimeSet;
    }

    /**
     * serverTimeSet ends true only when the string parsed. serverTimeString keeps the raw input
     * even when parsing fails.
     */
    public static void setServerTime(String serverTime) {
        /**
         * Parses the server time and stores the gap to the device's elapsed realtime, then checks
         * the server time against NTP in the background.
         */

        if (serverTime == null) {
            Logger.error(TAG, "setServerTime", "received time is null");
            return;
        }

        serverTimeSet = true;
        serverTimeString = serverTime;

        Logger.warn(TAG, "setServerTime", "received value : " + serverTime + " currentTimeGMT : "
                + ServerTime.formatTime(System.currentTimeMillis()));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        long serverTimeMillis;
        try {
            Date date = format.parse(serverTime);
            if (date != null) {
                serverTimeMillis = date.getTime();
            } else {
                serverTimeSet = false;
                serverTimeMillis = SystemClock.elapsedRealtime();
            }
        } catch (ParseException e) {
            serverTimeSet = false;
            e.printStackTrace();
            // On a parse failure the gap is based on device GMT millis, which differ from the real
            // instant by the local zone offset (see getDeviceGmtMillis).
            serverTimeMillis = getDeviceGmtMillis();
        }
        // Logged before the gap changes, so it shows the previous adjusted time.
        Logger.info(TAG, "setServerTime", "before time - " + getAdjustedTimeString());
        // Update gap to adjust time
        timeGapMillis = SystemClock.elapsedRealtime() - serverTimeMillis;
        validateWithNtp(serverTime);

        Logger.info(TAG, "setServerTime", "adjustment time gap - " + timeGapMillis);
        Logger.info(TAG, "setServerTime", "severTime - " + getAdjustedTimeString());
    }

    /**
     * On a new thread, queries NTP with a 30 s timeout and compares the server string with NTP
     * time. If they differ by more than 24 h (86,400,000 ms), it asks ConnectionRetryScheduler for
     * a retry with code 10008 after 4,000 ms. Nothing is done when the NTP request fails.
     */
    private static void validateWithNtp(final String serverTime) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                NtpClient ntpClient = new NtpClient();
                if (ntpClient.requestTime("pool.ntp.org", 30000)) {
                    // Shifts the NTP reading forward by the elapsed time since the response
                    // arrived, giving NTP time at this moment.
                    long returnTime = ntpClient.getNetworkTime() + SystemClock.elapsedRealtime()
                            - ntpClient.getResponseElapsedTime();
                    Date ntpDate = new Date(returnTime);
                    long ntpDateLong = ntpDate.getTime();
                    Logger.info(TAG, "ntpTime", "ntpDate - " + ntpDate.toString() + " long : "
                            + ntpDateLong);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    try {
                        Date serverDate = format.parse(serverTime);
                        long serverDateLong = serverDate.getTime();
                        Logger.info(TAG, "serverTime", "serverDate - " + serverDate.toString()
                                + " long : " + serverDateLong);

                        // A non-positive value on either side skips the comparison.
                        if (serverDateLong <= 0 || ntpDateLong <= 0) {
                            Logger.info(TAG, "validCheckWithNTP", "serverDateLong : "
                                    + serverDateLong + " ntpDateLong : " + ntpDateLong);
                            return;
                        }

                        long timeGap = Math.abs(serverDateLong - ntpDateLong);

                        if (timeGap > 24 * 60 * 60 * 1000) {
                            ConnectionRetryScheduler.getInstance(MusicRadioApp.getAppContext())
                                    .scheduleRetry(10008, true,
                                            true, 4000L);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Formats now as a GMT wall-clock string, then parses that string in the device zone. The
     * result is currentTimeMillis minus the local offset; in GMT+2 it is two hours earlier.
     * Returns 0 if the reparse fails.
     */
    public static long getDeviceGmtMillis() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentGMT = format.format(new Date(System.currentTimeMillis()));

        format.setTimeZone(Calendar.getInstance().getTimeZone());
        long serverTimeMillis;
        try {
            Date date = format.parse(currentGMT);
            serverTimeMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            serverTimeMillis = 0;
        }

        return serverTimeMillis;
    }

    public static String getAdjustedTimeString() {
        long serverTimeMillis = getAdjustedTimeMillis();
        return ServerTime.formatTime(serverTimeMillis);
    }

    /**
     * Parses with the default zone and returns whether the string parses, without checking the
     * zone or the value's range.
     */
    public static boolean isValidTimeString(String timestring) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            format.parse(timestring);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String formatTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String time = format.format(new Date(timeMillis));
        return time;
    }

    /**
     * Returns GMT millis for a valid string, device GMT millis when parsing fails, and 0 for null
     * input (the NullPointerException is caught).
     */
    public static long parseTime(String timeString) {
        long time = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        try {
            Date date = format.parse(timeString);
            if (date != null) {
                time = date.getTime();
            } else {
                time = SystemClock.elapsedRealtime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            time = getDeviceGmtMillis();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static long getAdjustedTimeMillis() {
        /**
         * Returns server time, adjusted with the device's elapsed realtime. If no gap is set yet,
         * the method returns device time.
         */

        if (timeGapMillis != 0) {
            return SystemClock.elapsedRealtime() - timeGapMillis;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * When the gap is zero, both branches yield System.currentTimeMillis. The flag only controls
     * whether that fallback is logged.
     */
    public static long getTimeMillisOrDevice(boolean adjusted) {

        long time = 0l;
        if ((timeGapMillis == 0) && adjusted) {
            time = System.currentTimeMillis();
            Logger.info(TAG, "getServerTime",
                    "timeGap is 0. so return device time. " + formatTime(time));
            return time;
        } else {
            return getAdjustedTimeMillis();
        }
    }

    public static String getServerTimeString() {
        return serverTimeString;
    }
}
