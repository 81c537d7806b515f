/*
 * Parses an HTTP Content-Range value such as "bytes 0-499/1234" into a first byte, a last byte and
 * a total entity length, each held as an int. The constructor trims and lowercases the text, then
 * tests it against three patterns in turn and hands it to the matching parser. Each parser walks
 * the characters to cut out the numbers. A part written as '*' becomes UNKNOWN, and any field that
 * is never parsed stays UNDEFINED. The query methods only compare these fields, so a value that
 * matched no pattern reports an invalid range and an invalid length.
 */
package com.samsung.radio.platform.net;

import com.samsung.radio.util.Logger;

import java.util.Locale;

/**
 * Wrapper for Content-Range header field values
 */
public final class HttpContentRange {
    private static final String TAG = HttpContentRange.class.getSimpleName();

    public static final String RANGE_UNIT = "bytes";
    public static final char SEPARATOR_RANGE = '-';
    public static final char SEPARATOR_SERVER_LENGTH = '/';
    /**
     * Sentinel for a field that was never parsed; Integer.MIN_VALUE is negative, so every range
     * and length check treats it as invalid.
     */
    public static int UNDEFINED = Integer.MIN_VALUE;
    public static int UNKNOWN = -1;

    private int mFirstByte = UNDEFINED;
    private int mLastByte = UNDEFINED;
    private int mLength = UNDEFINED;
    public String mRangeString = null;

    public static final String REGEX_CONTENT_RANGE = "\\s*bytes\\s+\\d+-\\d+/\\d+\\s*";
    public static final String REGEX_CONTENT_RANGE_UNKNOWN_LENGTH = "\\s*bytes\\s+\\d+-\\d+/\\*\\s*";
    public static final String REGEX_CONTENT_RANGE_UNKNOWN_RANGE = "\\s*bytes\\s+\\*/\\d+\\s*";

    public HttpContentRange(String rangeString) {
        if (rangeString != null) {
            // Lowercasing lets "BYTES 0-1/2" match the lowercase patterns.
            mRangeString = rangeString.trim().toLowerCase(Locale.US);
            parseContentRange(mRangeString);
        }
    }

    private void parseContentRange(String rangeString) {
        if (rangeString != null) {
            if (rangeString.matches(REGEX_CONTENT_RANGE)) {
                parseContentRangeWithLength(rangeString);

            } else if (rangeString.matches(REGEX_CONTENT_RANGE_UNKNOWN_LENGTH)) {
                parseContentRangeUnknownLength(rangeString);

            } else if (rangeString.matches(REGEX_CONTENT_RANGE_UNKNOWN_RANGE)) {
                parseContentRangeUnknownRange(rangeString);
            }
        }
    }

    private void parseContentRangeWithLength(String rangeString) {
        char[] rangeChars = rangeString.toCharArray();
        int i = 0;
        int i2 = 0;

        // parse `first-byte`
        try {
            // Returns the index of the '-' after storing mFirstByte, and adding one puts i2 on the
            // first digit of the last byte; for "bytes 0-499/1234" the '-' is at 7, so i2 is 8.
            i2 = updateFirstByteIndex(rangeChars, rangeString) + 1;
        }
        catch (NumberFormatException e) {
            Logger.logException(TAG, "parseContentRangeWithLength",
                    "Invalid first byte substring: " + rangeString, e);
            return;
        }

        // find the separator before 'server-length'
        i = i2 + 1;
        // The search may start one past i2 because the pattern guarantees at least one digit
        // there; in the example it stops on the '/' at index 11, so the substring from 8 to 11 is
        // "499".
        for ( ; rangeChars[i] != SEPARATOR_SERVER_LENGTH; i++);

        String lastByteString = rangeString.substring(i2, i);

        try {
            // A value too large for an int throws here, which leaves mFirstByte set but mLastByte
            // and mLength UNDEFINED.
            mLastByte = Integer.valueOf(lastByteString);
        }
        catch (NumberFormatException e) {
            Logger.error(TAG, "parseContentRangeWithLength",
                    "Invalid last byte substring: " + lastByteString + e);
            return;
        }

        i2 = i + 1;
        i = i2 + 1;
        // Collects the digits after the '/': in the example i2 is 12 and the loop ends at the
        // string length 16, which gives "1234".
        for ( ; i < rangeChars.length && Character.isDigit(rangeChars[i]); i++);

        String lengthString = rangeString.substring(i2, i);

        try {
            mLength = Integer.valueOf(lengthString);
        }
        catch (NumberFormatException e) {
            Logger.error(TAG, "parseContentRangeWithLength",
                    "Invalid server entity length substring: " + lengthString + e);
        }
    }

    private void parseContentRangeUnknownLength(String rangeString) {
        char[] rangeChars = rangeString.toCharArray();
        int i = 0;
        int i2 = 0;

        // parse `first-byte`
        try {
            i2 = updateFirstByteIndex(rangeChars, rangeString) + 1;
        }
        catch (NumberFormatException e) {
            Logger.logException(TAG, "parseContentRangeUnknownLength",
                    "Invalid first byte substring: " + rangeString, e);
            return;
        }

        // find the separator before 'server-length'
        i = i2 + 1;
        for ( ; rangeChars[i] != SEPARATOR_SERVER_LENGTH; i++);

        String lastByteString = rangeString.substring(i2, i);

        try {
            mLastByte = Integer.valueOf(lastByteString);
        }
        catch (NumberFormatException e) {
            Logger.error(TAG, "parseContentRangeUnknownLength",
                    "Invalid last byte substring: " + lastByteString + e);
            return;
        }

        // The '*' length is recorded as UNKNOWN only after both byte positions have parsed; an
        // earlier failure returns and leaves it UNDEFINED.
        mLength = UNKNOWN;
    }

    private void parseContentRangeUnknownRange(String rangeString) {
        char[] rangeChars = rangeString.toCharArray();
        int i = 0;

        mFirstByte = UNKNOWN;
        mLastByte = UNKNOWN;

        // find the separator before 'server-length'
        for ( ; rangeChars[i] != SEPARATOR_SERVER_LENGTH; i++);

        i++;
        int i2 = i + 1;
        for ( ; i2 < rangeChars.length && Character.isDigit(rangeChars[i2]); i2++);

        String lengthString = rangeString.substring(i, i2);

        try {
            mLength = Integer.valueOf(lengthString);
        }
        catch (NumberFormatException e) {
            Logger.error(TAG, "parseContentRangeUnknownRange",
                    "Invalid server entity length substring: " + lengthString + e);
        }
    }

    /**
     * Skips the "bytes" prefix and the spaces to reach the first digit, then scans to the '-' and
     * stores that substring as mFirstByte. An oversized value throws NumberFormatException to the
     * caller before mFirstByte is assigned.
     */
    private int updateFirstByteIndex(char[] rangeChars, String rangeString) {
        int i = 0;
        int i2 = 0;

        // find first digit
        for ( ; !Character.isDigit(rangeChars[i]); i++);

        // find the separator before 'last-byte'
        i2 = i + 1;
        for ( ; rangeChars[i2] != SEPARATOR_RANGE; i2++);

        mFirstByte = Integer.valueOf(rangeString.substring(i, i2));

        return i2;
    }

    /**
     * @return
     * the start byte range
     */
    public int getFirstByteIndex() {
        return mFirstByte;
    }

    /**
     * @return
     * the end byte range
     */
    public int getLastByteIndex() {
        return mLastByte;
    }

    /**
     * @return
     * the total length of the entity on the server
     */
    public int getServerLength() {
        return mLength;
    }

    /**
     * @return
     * the content-range raw string
     */
    public String getRangeString() {
        return mRangeString;
    }

    /**
     * @return
     * 'true' if the Content-Range is valid
     */
    public boolean isValidContentRangeValue() {
        // This checks only the shape of the text, so a value whose numbers overflowed an int still
        // reports true while its fields stay UNDEFINED.
        if (mRangeString != null
                && (mRangeString.matches(REGEX_CONTENT_RANGE)
                || mRangeString.matches(REGEX_CONTENT_RANGE_UNKNOWN_LENGTH)
                || mRangeString.matches(REGEX_CONTENT_RANGE_UNKNOWN_RANGE))) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return
     * 'true' if the byte-range is valid.
     * Note - the byte range may be invalid if known length and unknown range
     */
    public boolean isByteRangeValid() {
        // UNDEFINED and UNKNOWN are both negative, so this is false unless both positions were
        // parsed and the last is not before the first.
        return (mFirstByte >= 0 && mLastByte >= 0 && mLastByte >= mFirstByte);
    }

    /**
     * @return
     * true if the server byte-range is unknown
     */
    public boolean isByteRangeUnknown() {
        if (mFirstByte == UNKNOWN || mLastByte == UNKNOWN) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return
     * the total length of the byte-range in the server
     */
    public int calculateByteRangeLength() {
        int len = UNDEFINED;

        if (isByteRangeValid()) {
            // Both ends are inclusive: "bytes 0-499/1234" gives 499 - 0 + 1 = 500.
            len = mLastByte - mFirstByte + 1;
        }

        return len;
    }

    /**
     * @return
     * true if the server entity length is valid
     */
    public boolean isServerLengthValid() {
        if (mLength >= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return
     * true if the server entity length is unknown
     */
    public boolean isServerLengthUnknown() {
        if (mLength == UNKNOWN) {
            return true;
        }
        else {
            return false;
        }
    }
}
