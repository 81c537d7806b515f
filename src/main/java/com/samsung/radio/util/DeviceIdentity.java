/*
 * Builds the device identifiers and license token used by the app. getUniqueDeviceId takes the
 * telephony device ID, falls back through the system serial, CPU serial, Wi-Fi MAC and ANDROID_ID,
 * passes the result through AuthManager.validate, and caches it. getHashedMacAddress caches the
 * SHA-1 of the colon-free MAC address; that hash and a UTC time string from ServerTime feed the
 * license check in getAccessToken. Each AuthManager use is bracketed by init and release.
 */
package com.samsung.radio.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.samsung.auth.AuthManager;
import com.samsung.radio.broadcast.UserHandleCompat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DeviceIdentity {

    /**
     * Process-wide caches, filled on first success. uniqueDeviceId is set once per process;
     * hashedMacAddress stays null while no MAC is available, so later calls try again.
     */
    private static String uniqueDeviceId = null;
    private static String hashedMacAddress = null;

    /**
     * Returns "" when the license check throws, and whatever checkLicense returns otherwise. The
     * time string uses server-adjusted time when ServerTime has a gap set.
     */
    public static String getAccessToken(Context context, String hashedMacAddress) {
        String accessToken = "";
        String currentUtcTimeString = getCurrentUtcTimeString();
        try {
            AuthManager.init(context);
            accessToken = AuthManager.checkLicense(context, currentUtcTimeString, hashedMacAddress);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs only whether a non-empty token arrived, not the token itself.
        Logger.debug("AES", "getAccessToken", "Access Key received : "
                + (accessToken != null && !accessToken.isEmpty()));
        // Release runs even after a failed check, so every init here is paired with a release.
        AuthManager.release();
        return accessToken;
    }

    public static String getHashedMacAddress(Context context) {
        if (hashedMacAddress == null) {
            WifiInfo wifiInfo =
                    ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                            .getConnectionInfo();
            String macAddress = null;
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
                if (macAddress != null) {
                    // Strips separators before hashing, so "aa:bb:cc:dd:ee:ff" is hashed as
                    // "aabbccddeeff".
                    macAddress = macAddress.replaceAll(":", "");
                }
            }

            hashedMacAddress = sha1Hex(macAddress);
        }
        return hashedMacAddress;
    }

    /**
     * Returns null for null or empty input, "" if hashing throws, and otherwise 40 uppercase hex
     * characters built by toHex.
     */
    public static String sha1Hex(String base) {
        String sha1 = "";
        if (base == null || base.isEmpty()) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            byte[] buffer = base.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();
            sha1 = toHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sha1;
    }

    /**
     * Reads ro.serialno through reflection on SystemProperties. It returns "unknown" if the
     * property is absent, and null if reflection itself fails.
     */
    private static String getSerialNumber() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
            if (!"unknown".equals(serial)) {
                // Prefix the serial with the last part of the model name, at most 20 chars in total.
                String[] result = Build.MODEL.split("-");
                // Example: a model of "XX-ABC123" gives "ABC123" (6 chars). With a 16-char serial
                // the total is 22, which is over 20, so only "ABC1" is kept and the result is
                // exactly 20 characters.
                String modelAddedSerial = result[result.length - 1];
                int resultLength = modelAddedSerial.length();
                int serialLength = serial.length();

                if (resultLength + serialLength > 20) {
                    // If the serial alone is longer than 20, the end index is negative and
                    // substring throws. The catch then returns the unprefixed serial read above.
                    modelAddedSerial = modelAddedSerial.substring(0, 20 - serialLength);
                    serial = modelAddedSerial + serial;
                } else {
                    serial = modelAddedSerial + serial;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Runs cat on /proc/cpuinfo, finds the first "Serial" line and takes the 17 characters after
     * its ": " separator. Trailing CR/LF are then removed, so a 16-digit serial followed by a
     * newline comes back as 16 characters. Returns "" on I/O failure.
     */
    private static String getCpuSerial() {
        String SERIAL_PATTERN = "Serial";
        String LINE_DELIM = ": ";
        String SERIAL_LENGTH = "17";
        String serial = "";
        Process process = null;
        InputStream inputStream = null;

        try {
            ProcessBuilder pb = new ProcessBuilder(new String[] {
                    "/system/bin/cat", "/proc/cpuinfo"
            });
            process = pb.start();
            inputStream = process.getInputStream();
            byte[] re = new byte[1024];
            String sourceString = "";
            while (inputStream.read(re) != -1) {
                // Each read converts the whole 1024-byte buffer, so a short last read also appends
                // bytes left over from the previous read. Only the text near "Serial" is used
                // afterwards.
                sourceString = sourceString + new String(re);
            }
            int startIndex = sourceString.indexOf(SERIAL_PATTERN);
            // The +2 skips the ": " separator itself.
            startIndex = sourceString.indexOf(LINE_DELIM, startIndex) + 2;
            int endIndex = startIndex + Integer.parseInt(SERIAL_LENGTH);
            serial = sourceString.substring(startIndex, endIndex);

        } catch (IOException ex) {
            // Ignore exceptions related to /system/bin/cat
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closes the process's remaining streams before destroy so the child's pipes are
            // released.
            if (process != null) {
                try {
                    if (process.getErrorStream() != null)
                        process.getErrorStream().close();
                    if (process.getOutputStream() != null)
                        process.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }
        }

        return serial.replace("\n", "").replace("\r", "");
    }

    /**
     * Computes the ID once per process; later calls return the cache even if the user or hardware
     * state changes.
     */
    public static String getUniqueDeviceId(Context context) {
        if (uniqueDeviceId == null) {
            String deviceId = null;
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = tm.getDeviceId();
            // Treats null, empty and a fixed set of placeholder IDs as missing and switches to the
            // hardware fallbacks.
            if (deviceId == null || "".equals(deviceId) || "0".equals(deviceId)
                    || "12345678".equals(deviceId) || "004999010640000".equals(deviceId)
                    || "B0000000".equals(deviceId) || "00000000000000".equals(deviceId)
                    || "000000000000000".equals(deviceId) || "0000000000000000".equals(deviceId)) {

                WifiManager wManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wManager.getConnectionInfo();

                deviceId = getSerialNumber();
                if ("unknown".equals(deviceId) || "Unknown".equals(deviceId)) {
                    if (wInfo != null) {
                        deviceId = wInfo.getMacAddress();
                        if (deviceId != null) {
                            deviceId = deviceId.replaceAll(":", "");
                        }
                    }
                }

                // The CPU serial replaces the value chosen just above. An all-zero CPU serial goes
                // back to the system serial and then the MAC, and one specific known value goes
                // straight to the MAC.
                deviceId = getCpuSerial();
                if ("0000000000000000".equals(deviceId)) {
                    deviceId = getSerialNumber();
                    if ("unknown".equals(deviceId) || "Unknown".equals(deviceId)) {
                        if (wInfo != null) {
                            deviceId = wInfo.getMacAddress();
                            if (deviceId != null) {
                                deviceId = deviceId.replaceAll(":", "");
                            }
                        }
                    }
                } else if ("303001201202032f".equals(deviceId) && wInfo != null) {
                    deviceId = wInfo.getMacAddress();
                    if (deviceId != null) {
                        deviceId = deviceId.replaceAll(":", "");
                    }
                }
            }

            // Last resort: the secure ANDROID_ID when every earlier source gave null or "".
            if (deviceId == null || deviceId.length() < 1)
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            try {
                // A failing init is only logged; validate is still called with the collected ID.
                AuthManager.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            uniqueDeviceId = AuthManager.validate(deviceId);
            AuthManager.release();
            int userId = UserHandleCompat.currentUserId(context);
            // Secondary users get their user number appended, e.g. "...ID" becomes "...ID10" for
            // user 10, so each profile has its own ID. User 0 keeps the bare value.
            if (userId != 0) {
                uniqueDeviceId = uniqueDeviceId + userId;
            }
        }
        Logger.debug("AES", "getUniqueDeviceId", "returns : " + uniqueDeviceId);

        return uniqueDeviceId;
    }

    public static String getCurrentUtcTimeString() {
        // Example: 1,234,567 ms becomes 1,234 s, then 1,234,000 ms when formatted, so milliseconds
        // never reach the string.
        long utctime = (ServerTime.getAdjustedTimeMillis() / 1000); // truncate to whole seconds

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = new String(sdf.format(utctime * 1000L));

        return date;
    }

    /**
     * Maps each byte to two uppercase hex digits; null yields "".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            final String hexDigit = "0123456789ABCDEF";
            for (int index = 0; index < bytes.length; index++) {
                appendHexByte(buffer, bytes[index], hexDigit);
            }
            return buffer.toString();
        }
    }

    private static void appendHexByte(StringBuffer buffer, byte b, String hexDigit) {
        // Masking with 0xf undoes sign extension: byte -1 gives (−1 >> 4) & 0xf = 15 and −1 & 0xf
        // = 15, so "FF"; byte 0x0A gives "0A".
        buffer.append(hexDigit.charAt((b >> 4) & 0xf)).append(hexDigit.charAt(b & 0xf));
    }
}
