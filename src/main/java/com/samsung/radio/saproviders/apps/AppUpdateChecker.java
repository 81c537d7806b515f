/*
 * Asks the store's update service about a package over HTTP and reports each result entry in its
 * XML reply. checkUpdate builds the query URL from the device and app data in an UpdateRequest.
 * fetchUpdateInfo then opens the connection, reads the reply tag by tag and passes every finished
 * appInfo entry to the UpdateCallback. The callback runs synchronously on the calling thread, so
 * the whole check blocks until the reply is read or times out. Only an integer result code goes
 * back to the caller.
 */
package com.samsung.radio.saproviders.apps;

import android.os.Environment;

import com.samsung.radio.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Utility class that get info about update
 */
public final class AppUpdateChecker {

    private static final String TAG = "[MILK]" + AppUpdateChecker.class.getSimpleName();

    private AppUpdateChecker() {
    };

    public static String buildCheckUrl(UpdateInfo deviceParams, String appVersion,
            String defaultPackage, boolean params) {
        String url = null;
        String appId = defaultPackage;
        String appVersionCode = appVersion;
        if (appId != null && appVersionCode != null && deviceParams != null) {
            StringBuilder builder = new StringBuilder("http://hub.samsungapps.com/product/appCheck.as");
            builder.append("?appInfo=").append(appId.trim()).append("@").append(appVersionCode);
            String deviceId = deviceParams.getDeviceId();
            String mnc = deviceParams.getMnc();
            String mcc = deviceParams.getMcc();
            String csc = deviceParams.getCsc();
            String goSVersion = deviceParams.getGosVersion();

            // Add device parameters into url
            if (deviceId != null) {
                builder.append("&deviceId=").append(deviceId);
            }
            if (mcc != null) {
                builder.append("&mcc=").append(mcc);
            }
            if (mnc != null) {
                builder.append("&mnc=").append(mnc);
            }
            if (csc != null) {
                builder.append("&csc=").append(csc);
            }
            if (goSVersion != null) {
                builder.append("&gosversion=").append(goSVersion);
            }

            builder.append("&openApi=").append(deviceParams.getSdkVersion());

            // pd=1 is added when the marker file exists on external storage or when the caller
            // passes false; either condition alone is enough.
            if (hasTestDirectory() || !params) {
                builder.append("&pd=1");
            }
            Logger.debug(TAG, "makeUrl", "Samsung Apps url : " + builder.toString());
            url = builder.toString();
        } else {
            Logger.error(TAG, "makeUrl", "some information is null!!!");
        }
        return url;
    }

    /**
     * Check Samsung Apps for update
     *
     * @param request information about request
     * @param clear when false, the request url gets the pd=1 parameter
     * @param updateCallback receives the parsed response
     * @return result code of the check
     */
    public static int checkUpdate(UpdateRequest request, boolean clear,
            UpdateCallback updateCallback) {
        // This starting value is always replaced by the result of fetchUpdateInfo before the
        // method returns.
        int responseCode = 1002;

        // Make url
        String url = buildCheckUrl(request, request.getAppVersion(), request.getPackageName(), clear);

        // A null url from buildCheckUrl is not checked here. fetchUpdateInfo fails on it inside
        // its try block and returns 1002.
        responseCode = fetchUpdateInfo(request.getPackageName(), url, updateCallback);

        return responseCode;
    }

    /**
     * Requests update information from the given url and parses the XML response.
     * Invokes callback for each parsed appInfo entry.
     *
     * @param packageName package for updating
     * @param url Samsung apps' url
     * @param updateCallback receives the parsed response
     * @return response code
     */
    public static int fetchUpdateInfo(String packageName, String url,
            UpdateCallback updateCallback) {

        // Starts as 1001 and stays there only if the reply parses fully and every appInfo entry
        // has appId, resultCode and version. Any incomplete entry or any exception changes it to
        // 1002. A reply with no appInfo entries at all therefore still returns 1001.
        int responseCode = 1001;

        final String appInfo = "appInfo";
        final String appId = "appId";
        final String resultCode = "resultCode";
        final String version = "version";
        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            String appIdTemp = null;
            String resultTemp = null;
            String version_Temp = null;

            URL _url = new URL(url);
            conn = (HttpURLConnection)_url.openConnection();
            conn.setDoInput(true);
            // Connect and read are each capped at 25 seconds, so a stalled server ends in a
            // timeout exception and result 1002.
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);
            conn.connect();
            is = conn.getInputStream();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(is, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        // For each of the three wanted fields, the parser moves one step to read
                        // the element's text. An empty element produces no TEXT event and leaves
                        // the field null. Values are held until the enclosing appInfo closes, so
                        // the order of children inside appInfo does not matter.
                        if (appId.equals(name)) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                appIdTemp = parser.getText();
                            }
                        }
                        if (resultCode.equals(name)) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                resultTemp = parser.getText();
                            }
                        }
                        if (version.equals(name)) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                version_Temp = parser.getText();
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String endName = parser.getName();
                        // A closing appInfo tag marks one complete entry. The fields collected so
                        // far are reported and then cleared.
                        if (appInfo.equals(endName)) {
                            Logger.debug(TAG, "checkUpdate", "appId : " + appIdTemp
                                    + ", result : " + resultTemp + " version : " + version_Temp);
                            // The callback needs only appId and resultCode, so an entry without a
                            // version is still delivered with a null version, yet the whole check
                            // is also marked 1002 below. A non-numeric resultCode makes parseInt
                            // throw, which stops parsing and returns 1002.
                            if (null != updateCallback && appIdTemp != null && resultTemp != null) {
                                updateCallback.onUpdateResponse(
                                        packageName, appIdTemp.trim(), Integer.parseInt(resultTemp),
                                        version_Temp);
                            }
                            if (appIdTemp == null || resultTemp == null || version_Temp == null) {
                                Logger.error(TAG, "checkUpdate",
                                        "responses from Apps API is invalid, uri : " + url);
                                responseCode = 1002;
                            }

                            // Clearing keeps one entry's fields from carrying over into the next
                            // appInfo when the reply holds several.
                            appIdTemp = null;
                            resultTemp = null;
                            version_Temp = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure ends here, including a bad or null url, a network or XML error, a
            // number format error, or an exception thrown by the callback itself.
            responseCode = 1002;
            Logger.error(TAG, "checkUpdate", "error occur while update check");
        } finally {
            // Cleanup runs on both success and failure. Errors on close are only printed, and
            // disconnect releases the connection.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != conn) {
                conn.disconnect();
            }
        }

        return responseCode;
    }

    /**
     * True when a fixed marker file exists at the root of external storage. It is used only to
     * force pd=1 in buildCheckUrl.
     */
    private static boolean hasTestDirectory() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Logger.debug(TAG, "hasGoToAndromedaDir", "rootPath : " + rootPath);
        File file = new File(rootPath + "/Go_To_Andromeda.test");
        boolean isExist = file.exists();
        return isExist;
    }

    /**
     * Contains information about current application version
     */
    public static interface UpdateRequest extends UpdateInfo {
        /**
         * @return version in according with pattern
         */
        String getAppVersion();

        /**
         * @return package name to check for update
         */
        String getPackageName();
    }

    /**
     * Contains information about device that requests update
     */
    public static interface UpdateInfo {
        /**
         * Retrieves MCC (mobile country code) from device
         * 
         * @return MCC or null, if it wasn't found
         */
        String getMcc();

        /**
         * Retrieves MNC (mobile network code) from device
         * 
         * @return MNC or null, if it wasn't found
         */
        String getMnc();

        /**
         * Retrieves CSC (Consumer Software Customize) from device
         * 
         * @return CSC or null, if it wasn't found
         */
        String getCsc();

        /**
         * Retrieves ID of device
         * 
         * @return device id or null, if it wasn't found
         */
        String getDeviceId();

        /**
         * Retrieves SDK version of device
         * 
         * @return sdk version
         */
        int getSdkVersion();

        /**
         * Retrieves GOS version of device
         * 
         * @return GOS or null, if it wasn't found
         */
        String getGosVersion();
    }

    /**
     * Callback interface that notify about update availability
     */
    public static interface UpdateCallback {
        /**
         * Notifies about update availability
         *
         * @param packageName package that was checked
         * @param appId application id from the response
         * @param responseCode result code from the response
         * @param version version from the response
         */
        void onUpdateResponse(String packageName, String appId, int responseCode, String version);
    }
}
