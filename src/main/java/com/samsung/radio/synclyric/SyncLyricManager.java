/*
 * Checks and parses lyrics whose lines carry bracketed time tags such as [mm:ss] or [mm:ss.xx]
 * before their text, and holds shared sync state for playback. isValidSyncLyric and parseLyrics
 * both split the text into lines and pass each bracket match to parseTime, which returns
 * milliseconds, -1 when the first field has no digit, or -2 for a malformed time. parseLyrics
 * turns each tag into a SyncLyricInfo and sorts the entries by time. One lazily created instance
 * also holds the enabled flag, the next cue time and a listener, and reset clears all three
 * together.
 */
package com.samsung.radio.synclyric;

import com.samsung.radio.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncLyricManager {
    private static final String TAG = SyncLyricManager.class.getSimpleName();
    private static SyncLyricManager instance;
    private Pattern timePattern;
    private Pattern digitPattern;

    private boolean syncEnabled;
    /**
     * Next cue time, 0 when unset; notifyNextTime passes no value, so a listener reads it through
     * getNextTime.
     */
    private long nextTime;

    NextTimeListener listener;

    private SyncLyricManager() {
        // Matches the text between a '[' and the next ']' without the brackets; the lazy .*? makes
        // adjacent tags match separately.
        timePattern = Pattern.compile("(?<=\\[).*?(?=\\])");
        digitPattern = Pattern.compile("[0-9]");
        syncEnabled = false;
        nextTime = 0;
    }

    public void reset() {
        syncEnabled = false;
        nextTime = 0;
        listener = null;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public long getNextTime() {
        return nextTime;
    }

    public void notifyNextTime() {
        if (listener != null) {
            listener.receiveNextTime();
        }
    }

    public void setListener(NextTimeListener listener) {
        this.listener = listener;
    }

    public interface NextTimeListener {
        public void receiveNextTime();
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    /**
     * Created on the first call and then shared, so sync state set by one caller is seen by every
     * other.
     */
    public static SyncLyricManager getInstance() {
        if (instance == null) {
            instance = new SyncLyricManager();
        }

        return instance;
    }


    public boolean isValidSyncLyric(String text) {

        boolean result = false;
        // Splitting on a lone \r or \n leaves an empty string between the two halves of a \r\n
        // break, and the length check below skips it.
        String[] lines = text.split("\r|\n");

        // Every non-empty line must carry valid time tags
        for (String lyricline : lines) {
            // A single line without an accepted tag makes the whole text invalid; blank lines are
            // never checked.
            if ((lyricline.length() != 0) && checkLine(lyricline) == false) {
                return result;
            }
        } //foreach

        return true;
    }

    private boolean checkLine(String lyricline) {
        boolean result = false;
        Matcher matcher = timePattern.matcher(lyricline);
        int match_count = 0;

        while (matcher.find()) {
            match_count++;
            String match = matcher.group();
            int compare = lyricline.indexOf("[" + match + "]");
            // e.g.,[05:312] or [13:55] or [23:56:77]
            long time = parseTime(match);

            // Only a -2 result rejects the line; a tag like [ar:Name] parses to -1 and still
            // counts as a match.
            if (time == -2L) {
                return result;
            }
        } //while

        Logger.debug(TAG, "checkSyncSupport", "Matcher count : " + match_count);

        if (lyricline.equals("") || (lyricline.length() == 0)) {
            result = true;
        } else {
            // A non-empty line passes only when it had at least one bracketed tag, so plain text
            // lines fail.
            if (match_count != 0) {
                result = true;
            }
        }

        return result;
    }

    private long parseTime(String source) {
        long result = -1L;
        String[] tmps = source.split("\\:|\\.");
        // A single field with a digit but no separator, such as "123", is an error (-2); one
        // without any digit gives -1.
        if (tmps.length < 2) {
            if (digitPattern.matcher(tmps[0]).find()) {
                //error check if there is a digit but split char not found.
                Logger.debug(TAG, "parseTime1", "return error ss[0]:" + tmps[0]);
                result = -2L;
            }
        } else if (tmps.length == 2) {

            if (digitPattern.matcher(tmps[0]).find()) {
                // A non-numeric field after a digit-bearing first field is treated as a
                // malformed time.
                int mm;
                int ss;
                try {
                    mm = Integer.parseInt(tmps[0]);
                    ss = Integer.parseInt(tmps[1]);
                } catch (NumberFormatException e) {
                    Logger.debug(TAG, "parseTime2", "return error format: " + source);
                    return -2L;
                }
                // Minutes have no limit, but seconds must stay below 60; "13:55" gives
                // (13*60+55)*1000 = 835000.
                if (ss >= 60) {
                    Logger.debug(TAG, "parseTime2", "return error sec: " + ss);
                    result = -2L;
                } else {
                    result = (mm * 60 + ss) * 1000;
                }
            }
        } else if (tmps.length == 3) {

            if (digitPattern.matcher(tmps[0]).find()) {
                int mm;
                int ss;
                int ms;
                try {
                    mm = Integer.parseInt(tmps[0]);
                    ss = Integer.parseInt(tmps[1]);
                    ms = Integer.parseInt(tmps[2]);
                } catch (NumberFormatException e) {
                    Logger.debug(TAG, "parseTime3", "return error format: " + source);
                    return -2L;
                }
                if (ss >= 60 || ms > 999) {
                    Logger.debug(TAG, "parseTime3", "return error sec: " + ss + ", mm: " + ms);
                    result = -2L;
                } else {
                    // The third field is a fraction of a second, and the 999 check above runs
                    // before this scaling: two digits are multiplied by 10, and any other length
                    // except three by 100. Example: "01:02.50" gives 50*10 = 500, and 500 +
                    // (1*60+2)*1000 = 62500.
                    if (tmps[2].length() != 3) {
                        if (tmps[2].length() == 2) {
                            ms *= 10;
                        } else {
                            ms *= 100;
                        }
                    }
                    result = ms + (mm * 60 + ss) * 1000;
                } //else
            }
        } else {
            // Four or more fields with a digit in the first one are an error.
            if (digitPattern.matcher(tmps[0]).find()) {
                Logger.debug(TAG, "parseTime4", "return error");
                result = -2L;
            }

        }

        return result;
    }


    public ArrayList<SyncLyricInfo> parseLyrics(String srcLyrics) {
        ArrayList<SyncLyricInfo> syncLyricInfoList = new ArrayList<SyncLyricInfo>();

        String[] lines = srcLyrics.split("\r|\n");
        for (String line : lines) {
            ArrayList<SyncLyricInfo> list = parseLine(line);
            if (list != null) {
                for (SyncLyricInfo info : list) {
                    syncLyricInfoList.add(info);
                }
            }
        }

        // Collections.sort is stable, so entries with equal times keep the order of their lines.
        Collections.sort(syncLyricInfoList, new UpdateMillDescCompare());
        return syncLyricInfoList;
    }

    /**
     * Returns null for an empty line or for any tag that parses to -1 or -2, so one non-time tag
     * drops the whole line.
     */
    private ArrayList<SyncLyricInfo> parseLine(String line) {
        ArrayList<SyncLyricInfo> list = new ArrayList<SyncLyricInfo>();

        int offset = -1;
        int timeMillisequalSize = -1;
        ArrayList<Long> timeMillisList = new ArrayList<Long>();

        Matcher matcher = timePattern.matcher(line);

        while (matcher.find()) {
            String match = matcher.group();
            offset = line.indexOf("[" + match + "]");
            // e.g.,[05:312] or [13:55] or [23:56:77]
            long timeMillisequal = parseTime(match);
            timeMillisList.add(timeMillisequal);

            if (timeMillisequal == -2L || timeMillisequal == -1L) {
                return null;
            }

            timeMillisequalSize = match.length();

        } //while

        if (line.equals("") || (line.length() == 0)) {
            return null;
        } else {
            // The text starts after the last tag: its offset plus its length plus two brackets.
            // For "[00:01][00:05]Hi", "00:05" sits at 7, so the position is 7+5+2 = 14 and both
            // times share "Hi". With no tags, -1 + -1 + 2 = 0 keeps the whole line, but the time
            // list is empty, so an empty list is returned.
            int position = offset + timeMillisequalSize + 2;
            String text = line.substring(position > line.length() ? line.length() : position);
            for (long time : timeMillisList) {
                SyncLyricInfo info = new SyncLyricInfo(time, text);
                list.add(info);
            }
        }

        return list;
    }

    /**
     * Orders lyric entries by ascending time
     */
    static class UpdateMillDescCompare implements Serializable, Comparator<SyncLyricInfo> {

        @Override
        public int compare(SyncLyricInfo t1, SyncLyricInfo t2) {
            // Returns -1, 1 or 0 by comparing the longs rather than subtracting them, so large
            // gaps cannot overflow an int.
            return t1.getTimeMillis() < t2.getTimeMillis() ? -1 : t1.getTimeMillis() > t2.getTimeMillis() ? 1 : 0;
        }
    }


    /**
     * Judges from the first four bytes whether the data is GB18030 rather than UTF-8; the log line
     * reads indexes 0 to 3, so the array needs at least four bytes.
     */
    public boolean isGb18030Encoded(byte[] btData) {
        Logger.debug(TAG, "isGB18030", "data[0] :" + String.format("%x", btData[0]) + ", data[1] :" + String.format("%x", btData[1]) + ", data[2] :"
                + String.format("%x", btData[2]) + ", data[3] :" + String.format("%x", btData[3]));
        boolean encodedFlag = false;
        if (((btData[0] & 0xFF) == 0xEF) && ((btData[1] & 0xFF) == 0xBB) && ((btData[2] & 0xFF) == 0xBF)) {
            // 0xEF BB BF UTF-8 WITH BOM
            Logger.debug(TAG, "isGB18030", "UTF-8");
            encodedFlag = false;
        } else if ((0x81 <= (btData[0] & 0xFF) && (btData[0] & 0xFF) < 0xFE) && (0x40 <= (btData[1] & 0xFF) && (btData[1] & 0xFF) <= 0x7E)) {
            // 0x81-0xFE && 0x40-0x7E
            Logger.debug(TAG, "isGB18030", "GB18030");
            // In all three GB18030 branches the first byte must lie from 0x81 up to 0xFD, because
            // the upper test is < 0xFE.
            encodedFlag = true;
        } else if ((0x81 <= (btData[0] & 0xFF) && (btData[0] & 0xFF) < 0xFE) && (0x80 <= (btData[1] & 0xFF) && (btData[1] & 0xFF) <= 0xFE)) {
            // 0x81-0xFE && 0x80-0xFE
            Logger.debug(TAG, "isGB18030", "GB18030");
            encodedFlag = true;
        } else if ((0x81 <= (btData[0] & 0xFF) && (btData[0] & 0xFF) < 0xFE) && (0x30 <= (btData[1] & 0xFF) && (btData[1] & 0xFF) <= 0x39)
                && (0x81 <= (btData[2] & 0xFF) && (btData[2] & 0xFF) <= 0xFE) && (0x30 <= (btData[3] & 0xFF) && (btData[3] & 0xFF) <= 0x39)) {
            // 0x81-0xFE && 0x30-0x39 && 0x81-0xFE && 0x30-0x39
            Logger.debug(TAG, "isGB18030", "GB18030");
            // The four-byte form needs the second and fourth bytes in 0x30-0x39 around a third
            // byte in 0x81-0xFE.
            encodedFlag = true;
        } else {
            // Any other start, plain ASCII included, is reported as not GB18030.
            Logger.debug(TAG, "isGB18030", "UTF-8");
        }

        return encodedFlag;

    }

}
