package com.samsung.radio.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Lightweight implementation of NTP
 */
public class NtpClient {

    private static final String logTag = NtpClient.class.getSimpleName();

    /**
     * responseElapsedTime pairs with networkTime: the current server time is networkTime plus
     * elapsedRealtime() minus responseElapsedTime.
     */
    private long responseElapsedTime;
    private long networkTime;
    private long roundTripDelay;

    /**
     * Do the time request using the NTP protocol
     *
     * @param ntpServer host name or IP address
     * @param timeoutMs request timeout in milliseconds
     * @return true if request was successful, false otherwise
     */
    public boolean requestTime(String ntpServer, int timeoutMs) {
        DatagramSocket socket = null;

        try {
            // get a socket
            socket = new DatagramSocket();
            // The timeout bounds only the wait for the reply; the host name lookup below is not
            // covered by it.
            socket.setSoTimeout(timeoutMs);

            // Create the buffer to hold the NTP message
            byte[] ntpMessage = new byte[48];
            int ntpPort = 123; // NTP port is always 123.

            // convert host to InetAddress
            InetAddress ntpAddress = InetAddress.getByName(ntpServer);

            // form NTP request packet
            DatagramPacket ntpPacket = new DatagramPacket(ntpMessage,
                    ntpMessage.length, ntpAddress, ntpPort);
            ntpMessage[0] = 0x1b; // set mode = 3 (client) and version = 3

            // accurate time right before sending the packet
            long requestTimeSinceEpoch = System.currentTimeMillis();
            // Elapsed realtime is monotonic, so a wall-clock change during the request does not
            // distort the measured interval.
            long requestTimeElapsed = SystemClock.elapsedRealtime();
            // set transmit timestamp
            writeTimestamp(ntpMessage, 40, requestTimeSinceEpoch);

            socket.send(ntpPacket);
            // receive a reply
            DatagramPacket response = new DatagramPacket(ntpMessage, ntpMessage.length);
            // The reply is received into the same buffer, overwriting the request bytes.
            socket.receive(response);

            // accurate time right after receiving the packet
            long responseTimeElapsed = SystemClock.elapsedRealtime();

            // offsets of particular NTP message in stream of bytes
            final int originateTimeOffset = 24;
            final int receiveTimeOffset = 32;
            final int transmitTimeOffset = 40;

            // local wall-clock time at the moment the response arrived
            long requestTime = requestTimeSinceEpoch + (responseTimeElapsed - requestTimeElapsed);

            // read all timestamps from NTP message
            long originateTime = readTimestamp(ntpMessage, originateTimeOffset);
            long receiveTime = readTimestamp(ntpMessage, receiveTimeOffset);
            long transmitTime = readTimestamp(ntpMessage, transmitTimeOffset);

            // calculate the clock offset between the server and the local clock
            long offsetValue = ((receiveTime - originateTime)
                    + (transmitTime - requestTime)) / 2;
            // Offset = ((T2 - T1) + (T3 - T4)) / 2, with T1 originate, T2 receive, T3 transmit, T4
            // local arrival. Example: T1 = 1000, T2 = 1600, T3 = 1610, T4 = 1020 give offset 595
            // and network time 1615.
            networkTime = offsetValue + requestTime;
            responseElapsedTime = responseTimeElapsed;

            // Server processing time is excluded. With the numbers above: 20 - 10 = 10 ms.
            roundTripDelay = (responseTimeElapsed - requestTimeElapsed) - (transmitTime - receiveTime);
        } catch (Exception e) {
            Logger.debug(logTag, "request time failed: ", e.toString());
            // On any failure the results of the previous successful request are kept.
            return false;
        } finally {
            if (socket != null)
                socket.close();
        }

        return true;
    }

    /**
     * @return NTP server time
     */
    public long getNetworkTime() {
        return networkTime;
    }

    public long getResponseElapsedTime() {
        return responseElapsedTime;
    }

    /**
     * Reads an unsigned integer from a bye stream at the given offset
     */
    private long readUnsignedInt(byte[] bytes, int offset) {
        // Each byte is mapped to 0..255, e.g. byte -1 (0xFF) becomes 0x7F + 0x80 = 255.
        int b0 = (bytes[offset] & 0x80) == 0x80 ? (bytes[offset] & 0x7F) + 0x80 : bytes[offset];
        int b1 = (bytes[offset + 1] & 0x80) == 0x80 ? (bytes[offset + 1] & 0x7F) + 0x80 : bytes[offset + 1];
        int b2 = (bytes[offset + 2] & 0x80) == 0x80 ? (bytes[offset + 2] & 0x7F) + 0x80 : bytes[offset + 2];
        int b3 = (bytes[offset + 3] & 0x80) == 0x80 ? (bytes[offset + 3] & 0x7F) + 0x80 : bytes[offset + 3];

        // Combine 4 big endian bytes into an unsigned 32-bit value
        return (long) b0 * 0x1000000 + (long) b1 * 0x10000 + b2 * 0x100 + b3;
    }

    /**
     * Read the NTP timestamp at the given offset
     *
     * @param buffer stream of data
     * @param offset offset in data stream
     * @return extracted timestamp
     */
    private long readTimestamp(byte[] buffer, int offset) {
        // The fraction counts units of 1/2^32 second, so 0x80000000 becomes 500 ms.
        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset + 4);
        // 2208988800 is the number of seconds from 1900-01-01 to 1970-01-01
        return ((seconds - 2208988800L) * 1000) + ((fraction * 1000L) / 0x100000000L);

    }

    /**
     * Write system time to the stream of data
     *
     * @param buffer stream of data
     * @param offset offset in data stream
     * @param value system time
     */
    private void writeTimestamp(byte[] buffer, int offset, long value) {
        // value must be epoch milliseconds. Only the low 32 bits of the NTP seconds are written.
        long seconds = value / 1000L;
        long milliseconds = value - seconds * 1000L;

        // Convert to NTP seconds since 01-01-1900
        seconds += 2208988800L;

        // write seconds in big endian format
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds >> 0);
        // Milliseconds are scaled to units of 1/2^32 second, e.g. 500 ms gives 0x80000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        // lowest byte of the fraction is filled with a random value
        buffer[offset] = (byte) (Math.random() * 255.0);
    }
}
