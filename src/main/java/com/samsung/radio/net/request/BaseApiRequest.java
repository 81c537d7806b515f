/*
 * Base class for requests whose reply is one JSON object. Subclasses supply the request code, API
 * name, log tag, HTTP method, and a parseResponse that fills resultCode, resultMessage and result.
 * setToken takes the raw reply text and parses it inside the outer object. It then sends exactly
 * one onApiHandled to the listener: status 5 with the exception if parsing failed, 0 with the
 * result when resultCode is 0, and otherwise 1 with a ResponseStatus, also posting a server error
 * log. onCancel and onResponseTimeout report statuses 2 and 3 with no result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.EventRecord;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * THis class represents the request to use for music radio.<p>
 * It contains the comman field for all api request
 */
public abstract class BaseApiRequest<SuccessResult> implements Request {

    /**
     * Passed back unchanged as the first argument of every callback, and returned by
     * getCallerType.
     */
    protected final int apiType;
    /**
     * Sent as the "id" query parameter and passed back to every callback; also returned by
     * getCallerId.
     */
    protected final int targetId;
    /**
     * May be null; every notification checks it first, and setToken only logs when it is missing.
     */
    protected final ApiListener callback;
    /**
     * Filled by the subclass's parseResponse and handed to the listener on status 0 or 1.
     */
    protected SuccessResult result;
    /**
     * Starts at -1, so a reply that never sets resultCode is reported as failure (status 1), not
     * success.
     */
    protected int resultCode = -1;
    /**
     * Stays null unless a subclass parses a message field; it ends up in the ResponseStatus on
     * failure.
     */
    protected String resultMessage = null;

    public BaseApiRequest(int apiType, int targetId, ApiListener callback) {
        this.apiType = apiType;
        this.targetId = targetId;
        this.callback = callback;
    }

    @Override
    public ApiListener getTarget() {
        return callback;
    }

    public abstract int getHttpMethod();

    @Override
    public int getCallerType() {
        return apiType;
    }

    @Override
    public int getCallerId() {
        return targetId;
    }

    @Override
    public long getTimeoutMillis() {
        return -1;
    }

    protected abstract String getLogTag();

    /**
     * Get the name of the api string according to api type.
     *
     * @return the name of the api
     */
    protected abstract String getApiName();

    /**
     * Writes no leading '?' or '&', so the buffer must already end at the start of the query, e.g.
     * "access_token=...&id=7&shopId=...&deviceId=...". When flag is true, uniqueId is added only
     * if it is non-null.
     */
    protected void appendCommonParams(StringBuffer sb, boolean flag) {
        sb.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        sb.append("&").append("id").append("=").append(targetId);
        sb.append("&").append("shopId").append("=").append(
                MusicRadioFeature.getInstance().getLanguageCode());
        sb.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());

        if (flag) {
            String uniqueid = MusicRadioApp.getUniqueId();
            if (null != uniqueid) {
                sb.append("&").append("uniqueId").append("=").append(uniqueid);
            }
        }
    }

    @Override
    public void setToken(String value) {
        // Holds the last exception seen; a failure in close replaces an earlier parse failure.
        Exception toThrow = null;
        JsonReader reader = new JsonReader(new StringReader(value));
        try {
            // parseResponse runs between beginObject and endObject, so it must stop when the outer
            // object has no more names and leave the closing brace for endObject.
            reader.beginObject();
            parseResponse(reader);
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            toThrow = e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            toThrow = e;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                toThrow = e;
            } finally {
                // Sits in the inner finally so the listener is told of the outcome even when
                // closing the reader throws.
                if (callback != null) {
                    if ((toThrow != null)) {
                        // 5: the response could not be parsed
                        callback.onApiHandled(apiType, targetId, getRequestCode(),
                                5, null, toThrow);
                    } else if (resultCode == 0) {
                        callback.onApiHandled(apiType, targetId, getRequestCode(),
                                0, result, null);
                    } else {
                        // Any other code, such as the default -1 when the field was missing, is
                        // passed on with resultMessage. The raw reply text is also logged to the
                        // server.
                        ResponseStatus status = new ResponseStatus(resultCode, resultMessage);
                        callback.onApiHandled(apiType, targetId, getRequestCode(),
                                1, result, status);
                        reportError(resultCode, value);
                    }
                } else {
                    Logger.debug(getLogTag(), "onMessage", "mCallback is null!!");
                }
            }
        }
    }


    protected abstract void parseResponse(JsonReader reader) throws IOException;

    /**
     * Describes the request using getResult(). A String is used as is, and a String[] is read as a
     * URL/body pair from indexes 0 and 1. Any other type leaves the description empty. The
     * description, the error body and an optional server time go into one EventRecord.
     */
    public void reportError(int errorCode, String errorBody) {
        StringBuffer requestBodyBuffer = new StringBuffer();
        Object data = this.getResult();
        if (data instanceof String) {
            requestBodyBuffer.append((String) data);
        } else if (data instanceof String[]) {
            requestBodyBuffer.append("url:").append(((String[]) data)[0]).append(" body:")
                    .append(((String[]) data)[1]);
        }

        String serverTime = null;
        // Only for code 1002 is the current server time string attached; for every other code the
        // time stays null.
        if (errorCode == 1002) {
            serverTime = "serverTimeStr : " + ServerTime.getServerTimeString();
        }
        EventRecord errorReport = new EventRecord(requestBodyBuffer.toString(), errorBody,
                serverTime);
        RadioApiClient.getInstance().sendServerErrorLog(-1, null, errorReport);
    }

    /**
     * Notify result as failed because the request is canceled.
     */
    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onApiHandled(apiType, targetId, getRequestCode(),
                    2,
                    null, null);
        }
    }

    /**
     * Notify result as failed because the request is timeout.
     */
    @Override
    public void onResponseTimeout() {
        if (callback != null) {
            callback.onApiHandled(apiType, targetId, getRequestCode(),
                    3,
                    null, null);
        }

    }

    /**
     * Encodes the text as UTF-8 form data, e.g. "Rock & Roll" becomes "Rock+%26+Roll". If the
     * charset were unsupported, the input would be returned unchanged.
     */
    protected String urlEncode(String stationName) {
        try {
            stationName = URLEncoder.encode(stationName, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return stationName;
    }
}
