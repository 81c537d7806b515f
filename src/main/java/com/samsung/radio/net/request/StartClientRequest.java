/*
 * Sends the start-client call and turns its JSON reply into a StartClientInfo that configures the
 * app. toRequest builds the query string from the access token, the device, the SIM and network
 * operator codes, the roaming state and an optional forced country. As a ResponseListener it
 * receives the body in setToken, or a failure in one of three error callbacks. setToken parses the
 * reply and hands it to handleResult. On success, handleResult checks the country, switches the
 * server URLs, stores the country, time zone and limits, notifies the ApiListener and then starts
 * the API client if needed. A non-zero result code is also sent to the server as an error log.
 */
package com.samsung.radio.net.request;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.samsung.auth.AuthManager;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.EventRecord;
import com.samsung.radio.model.StartClientInfo;
import com.samsung.radio.net.ResponseCallback;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.http.ResponseListener;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestApi;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.util.DateUtils;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.OperatorHelper;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.util.ToastHelper;

import java.io.IOException;
import java.io.StringReader;

public class StartClientRequest implements ResponseListener {
    private static final String TAG = StartClientRequest.class.getSimpleName();

    protected final int requestId;
    protected final ApiListener apiListener;

    /**
     * Read by applyServerUrls to decide whether URLs from a properties file are kept.
     */
    protected MusicRadioProperties urlSettings;
    /**
     * Shared API client whose server URLs are replaced on success and which is initialized
     * afterwards.
     */
    protected RequestApi connectionManager;
    protected ResponseCallback responseCallback;
    /**
     * Passed with every listener callback; the country-check subclass raises it to 20.
     */
    protected int apiVersion = 2;
    protected final int apiType;
    
    public StartClientRequest(int apiType, int requestId, ApiListener api, ResponseCallback callback) {
        this.requestId = requestId;
        this.apiType = apiType;
        apiListener = api;
        urlSettings = MusicRadioProperties.getInstance(MusicRadioApp.getAppContext().getApplicationContext().getResources());
        connectionManager = RadioApiClient.getInstance();
        responseCallback = callback;
    }

    /**
     * Returns a relative path, "basic/startClient?", followed by '&'-joined pairs. Values are
     * appended as they stand, without URL encoding.
     */
    public String toRequest(int method) {

        StringBuffer sb = new StringBuffer();

        String prefix = "basic";
        String apiName = "startClient";

        sb.append(prefix).append("/").append(apiName).append("?");

        sb.append("access_token").append("=").append(MusicRadioApp.getAccessTokenExt());
        sb.append("&").append("id").append("=").append(requestId);
        sb.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());

        String mcc = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getSimMcc();
        // The SIM mcc and mnc pairs are sent only when non-empty; otherwise the pair is left out.
        if (mcc != null && !TextUtils.isEmpty(mcc)) {
            sb.append("&").append("mcc").append("=").append(mcc);
        }

        String mnc = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getSimMnc();
        if (mnc != null && !TextUtils.isEmpty(mnc)) {
            sb.append("&").append("mnc").append("=").append(mnc);
        }
        sb.append("&").append("testYn").append("=")
                .append(MusicRadioApp.isEasterEggAvailable() ? "1" : "0");

        String nMcc = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getNetworkMcc();
        String nMnc = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getNetworkMnc();

        // A null network code is sent as "0"; any other value, even an empty string, is sent as it
        // is. The same holds for nMnc below.
        if (nMcc == null && TextUtils.isEmpty(nMcc)) {
            sb.append("&").append("nMcc").append("=").append("0");
        }
        else {
            sb.append("&").append("nMcc").append("=").append(nMcc);
        }

        if (nMnc == null && TextUtils.isEmpty(nMnc)) {
            sb.append("&").append("nMnc").append("=").append("0");
        }
        else {
            sb.append("&").append("nMnc").append("=").append(nMnc);
        }

        // Roaming is sent as "1" or "0".
        sb.append("&").append("isRoaming").append("=")
                .append(NetworkUtils.isRoaming(MusicRadioApp.getAppContext()) ? "1"
                        : "0");
        sb.append("&").append("packageName").append("=").append(ToastHelper.getAppName());

        // Service is allowed outside of the Subscription Purchase Country
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.AllowServiceOutsideCountry)) {
            // Add StartClient param if allowed & subscription user
            String forcedCountry = PreferencesHelper.getString2("com.samsung.radio.countrycode", null);
            boolean isSubscribedUser = PreferencesHelper.getBoolean2(MusicRadioFeature.RadioFeature.SubscriptionUser.name(), false);
            Logger.info(TAG, "StartClientHandler.toRequest()", "set forceCountry in REQ msg=" + forcedCountry
                    + " subscrptionUser="
                    + isSubscribedUser);
            // forceCountry is added only when the feature allows service outside the country, the
            // user is stored as a subscriber, and a country code is stored.
            if (isSubscribedUser && forcedCountry != null) {
                sb.append("&").append("forceCountry").append("=").append(forcedCountry);
            }
        }

        return sb.toString();
    }

    @Override
    public void setToken(String apiResponse) {
        // The whole body is read as one JSON object. A null-valued field is skipped before any
        // name matching, so a null resultCode leaves -1.
        JsonReader reader = new JsonReader(new StringReader(apiResponse));
        StartClientInfo result = new StartClientInfo();
        // -1 until the response carries a result code
        int resultCode = -1;
        Exception error = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String nodeName = reader.nextName();
                if (reader.peek().equals(JsonToken.NULL)) {
                    reader.skipValue();
                }
                else if (nodeName.equals("id")) {
                    reader.skipValue();
                }
                else if (nodeName.equals("resultCode")) {
                    resultCode = reader.nextInt();
                }
                else if (nodeName.equals("http_proxy_server")) {
                    // Server fields are stored through StartClientInfo setters whose names differ
                    // from the field names, and handleResult reads them back through the matching
                    // getters. For example, http_proxy_server is read back through getProtocol and
                    // becomes the server host in applyServerUrls, and countryCode is read back
                    // through getDefaultUrl.
                    result.setProtocol(reader.nextString());
                }
                else if (nodeName.equals("web_socket_server")) {
                    result.setHost(reader.nextString());
                }
                else if (nodeName.equals("web_socket_port")) {
                    result.setMaxRetries(reader.nextInt());
                }
                else if (nodeName.equals("myStations_MAX_LIMIT")) {
                    result.setPort(reader.nextInt());
                }
                else if (nodeName.equals("curTime")) {
                    result.setToken(reader.nextString());
                }
                else if (nodeName.equals("timeZone")) {
                    result.setSessionId(reader.nextString());
                }
                else if (nodeName.equals("shopId")) {
                    result.setPath(reader.nextString());
                }
                else if (nodeName.equals("shopAgeLimit")) {
                    // shopAgeLimit arrives as a string and is parsed to an int. A non-numeric
                    // value throws NumberFormatException, which the RuntimeException handler below
                    // catches.
                    result.setTimeout(Integer.valueOf(reader.nextString()).intValue());
                }
                else if (nodeName.equals("prefetchUpdateDate")) {
                    result.setClientVersion(reader.nextString());
                }
                else if (nodeName.equals("countryCode")) {
                    result.setDefaultUrl(reader.nextString());
                }
                else if (nodeName.equals("channelId")) {
                    result.setFallbackUrl(reader.nextString());
                }
                else if (nodeName.equals("connectedGeoCountry")) {
                    result.setOverrideUrl(reader.nextString());
                }

                else {
                    reader.skipValue();
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            error = e;
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            error = e;
        }
        finally {
            try {
                // A failure to close replaces any earlier parse error as the one reported.
                reader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                error = e;
            }
            finally {
                // a parse or close error is reported instead of the result
                if (error != null) {
                    // Status 5 carries the exception, and handleResult is not called, so no
                    // settings are applied.
                    apiListener.onApiHandled(apiType, requestId, apiVersion, 5, null, error);
                }
                else {
                    // The result is handled first, then any non-zero code is logged. This includes
                    // -1, when the reply lacks a resultCode, which handleResult also treats as a
                    // failure.
                    handleResult(resultCode, result);

                    if (resultCode != 0) {
                        reportErrorLog(resultCode, apiResponse);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the reply's country code (stored through setDefaultUrl) is present
     * and equals the stored one. A missing code sets status 2001, and a different code sets 10006;
     * each notifies the listener. When no country is stored yet, getString2 falls back to the new
     * code itself, so the comparison matches.
     */
    protected boolean checkCountry(StartClientInfo result) {
        if (result.getDefaultUrl() == null) {
            MusicRadioFeature.getInstance().setCountryStatus(2001);
            apiListener.onApiHandled(apiType, requestId, apiVersion, 1, null,
                    new ResponseStatus(2001, null));
            return false;
        }

        String previousCountryCode = PreferencesHelper.getString2("com.samsung.radio.countrycode", result.getDefaultUrl());

        if (!previousCountryCode.equals(result.getDefaultUrl())) {
            Logger.debug(TAG, "checkCountry", "Prev country code : " + previousCountryCode + "  Current country code : "
                    + result.getDefaultUrl());
            if (apiListener != null) {
                MusicRadioFeature.getInstance().setCountryStatus(10006);
                apiListener.onApiHandled(apiType, requestId, apiVersion, 1, null,
                        new ResponseStatus(10006,
                                null));
            }
            return false;
        }

        return true;
    }

    /**
     * On success and a matching country, the steps run in this order: server URLs, country data,
     * time zone, stored limits, listener notification, then client initialization.
     */
    protected void handleResult(int resultCode, StartClientInfo result) {
        if (resultCode == 0) {

            /* connect to the server specified in the startclient response */
            if (!checkCountry(result)) {
                Logger.error(TAG, "handleResult", "country changed or not available.");
            }
            else {
                // The second argument is not read by applyServerUrls; only the http_proxy_server
                // value builds both URLs.
                applyServerUrls(result.getProtocol(), result.getHost());

                // Passes the country code, the shopId and channelId values, and the info's
                // effective URL.
                MusicRadioFeature.getInstance().setCountryCode(result.getDefaultUrl(), result.getPath(), result.getFallbackUrl(),
                        result.getEffectiveUrl());

                // The timeZone string, kept through setSessionId, sets the time zone offset.
                DateUtils.setTimeZoneOffset(result.getSessionId());

                // shopAgeLimit is stored as the age limit, and myStations_MAX_LIMIT (kept through
                // setPort) as the station limit.
                PreferencesHelper.putInt2("com.samsung.radio.settings.agelimit", result.getTimeout());
                PreferencesHelper.putInt2("com.samsung.radio.start_client.mystation_limit", result.getPort());

                if (apiListener != null) {
                    // The country status is reset to 0 only when a listener is present.
                    MusicRadioFeature.getInstance().setCountryStatus(0);
                    apiListener.onApiHandled(apiType, requestId, apiVersion, 0,
                            result, null);
                }

                // The client is initialized only if it is not already, and only after the listener
                // has been told of success.
                if (!connectionManager.isInitialized()) {
                    connectionManager.initAsync();
                }

            }
        }
        else {
            if (apiListener != null) {
                // The failure status carries the result code and the current AuthManager status as
                // its message.
                MusicRadioFeature.getInstance().setCountryStatus(resultCode);
                apiListener.onApiHandled(apiType, requestId, apiVersion, 1, null, new ResponseStatus(
                        resultCode,
                        String.valueOf(AuthManager.getStatus())));
            }
        }

    }

    /**
     * Switch the API endpoint based on the startclient response
     */
    private void applyServerUrls(String protocol, String serverUrl) {
        // Keep a URL that was loaded from the properties file; otherwise take
        // the server address from the startclient response.
        boolean useCustomHttpUrl = false;
        boolean useCustomHttpsUrl = false;
        if (MusicRadioProperties.wasLoadedFromFile()) {
            useCustomHttpUrl = urlSettings.containsKey("urlHttp");
            useCustomHttpsUrl = urlSettings.containsKey("urlHttpSecure");
        }
        if (!useCustomHttpsUrl) {
            this.connectionManager.setSecureServerUrl("https://" + protocol + "/");
        }
        if (!useCustomHttpUrl) {
            this.connectionManager.setServerUrl("http://" + protocol + "/");
        }
    }

    @Override
    public void onException(Exception e) {
        if (apiListener != null) {
            // Each of the three error callbacks reports status 1 with no data to the listener,
            // then forwards the exception: onException goes to onError, onFailure to onException,
            // and onRuntimeException to onRuntimeError.
            apiListener.onApiHandled(apiType, requestId, apiVersion, 1, null, null);
        }
        if (responseCallback != null) {
            responseCallback.onError(e);
        }

    }

    @Override
    public void onFailure(Exception e) {
        if (apiListener != null) {
            apiListener.onApiHandled(apiType, requestId, apiVersion, 1, null, null);
        }
        if (responseCallback != null) {
            responseCallback.onException(e);
        }
    }

    @Override
    public void onRuntimeException(RuntimeException e) {
        if (apiListener != null) {
            apiListener.onApiHandled(apiType, requestId, apiVersion, 1, null, null);
        }
        if (responseCallback != null) {
            responseCallback.onRuntimeError(e);
        }

    }

    public void reportErrorLog(int resultCode, String message) {
        StringBuffer request = new StringBuffer();
        // The request line is rebuilt when the log is made, so it holds the token and operator
        // values current at that moment.
        Object uri = this.toRequest(0);
        if (uri instanceof String) {
            request.append((String)uri);
        }
        else if (uri instanceof String[]) {
            request.append("url:").append(((String[])uri)[0]).append(" body:").append(((String[])uri)[1]);
        }

        String info = null;
        // For result code 1002 the log also records the server time string.
        if (resultCode == 1002) {
            info = "serverTimeStr : " + ServerTime.getServerTimeString();
        }

        EventRecord log = new EventRecord(request.toString(), message, info);

        RadioApiClient.getInstance().sendServerErrorLog(-1, null, log);
    }

}
