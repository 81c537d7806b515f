package com.samsung.radio.service.util;

public class BitrateCalculator {
    /**
     * A bitrate of 0 falls back to 64. The division is in whole numbers, so fractions are dropped
     * before ceil runs: 1000 bytes at 64 gives 125.
     */
    public static int millisForBytes(long bytes, long bitrate) {
        return bytes == 0 ? 0 : (int) Math.ceil(bytes * 8 / (bitrate == 0 ? 64 : bitrate));
    }

    /**
     * A bitrate of 0 falls back to 64; 10 ms at 64 gives 80. Casting to int can overflow for
     * large values, and the long version avoids that.
     */
    public static int bytesForMillis(long millis, long bitrate) {
        return millis == 0 ? 0 : (int) ((bitrate == 0 ? 64 : bitrate) * millis / 8);
    }

    public static long bytesForMillisLong(long millis, long bitrate) {
        return millis == 0 ? 0 : (bitrate == 0 ? 64 : bitrate) * millis / 8;
    }
}
