package com.samsung.radio.net.request.json;

import android.util.JsonReader;

import com.samsung.radio.net.request.HttpApiRequest;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Reads the whole HTTP body, parses it as a JSON object and reports exactly one outcome to the
 * callback.
 */
public abstract class JsonResponseRequest<SuccessResult> extends HttpApiRequest {

    /**
     * Instantiates a new json response request.
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param cb the cb
     */
    public JsonResponseRequest(int apiType, int targetId, ApiListener cb) {
        super(apiType, targetId, cb);
    }


    /**
     * Handle http response exception.
     *
     * @param e the e
     * @param request the request
     */
    @Override
    public void handleHttpResponseException(Exception e, HttpRequest request) {
        // nothing to do.
    }


    /**
     * Returns http response callback.
     *
     * @return the response callback
     */
    @Override
    public HttpResponseCallback getResponseCallback() {
        return this;
    }

    /**
     * Handle http response.
     *
     * @param stream the stream
     * @param statusCode the status code
     * @param mHeaderFields the m header fields
     * @param request the request
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void handleHttpResponse(InputStream stream, int statusCode, Map mHeaderFields,
            HttpRequest request) {
        int readBytes;
        byte[] data = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            Logger.debug(getRequestName(), "handleHttpResponse", "start read.");

            // Reads until end of stream; read returning 0 keeps looping and writes nothing.
            while ((readBytes = stream.read(data)) >= 0) {
                outputStream.write(data, 0, readBytes);
                Logger.debug(getRequestName(), "handleHttpResponse", "readBytes = " + readBytes);
            }

        } catch (IOException e) {
            Logger.warn(getRequestName(), "handleHttpResponse", "Response bad read" + e);
            // On a read failure nothing is parsed and the failure is reported with code 5.
            if (callback != null) {
                callback.onApiHandled(apiType, targetId, getApiType(), 5, null, e);
            }
            return;
        }

        byte jsonResult[] = outputStream.toByteArray();

        try {
            // The body is decoded as UTF-8 whatever charset the headers declare.
            onMessage((new String(jsonResult, "UTF-8")));

        } catch (UnsupportedEncodingException e) {
            Logger.warn(getRequestName(), "handleHttpResponse", "Cannot convert response body bytes to Charset " +
                            "UTF-8" + e);
        }
    }


    /**
     * On message.
     * Android JsonReader 클래스를 이용하여 데이터 parsing.
     * 수신 메시지 파싱 에러시 error callback 수신
     *
     * @param message the message
     */
    @Override
    public void onMessage(String message) {
        JsonReader reader = new JsonReader(new StringReader(message));
        Logger.debug(getRequestName(), "onMessage", message);
        // the latest parse or close failure is reported to the callback
        Exception probeException = null;
        try {
            reader.beginObject();
            parseResponse(reader);
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            probeException = e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            probeException = e;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                probeException = e;
            } finally {
                // Any parse failure is reported with code 5 and the exception, resultCode 0 with
                // code 0 and the result, and any other resultCode with code 1, the result and that
                // code.
                if (callback != null) {
                    if (probeException != null)
                        callback.onApiHandled(apiType, targetId, getApiType(),
                                5, null, probeException);
                    else if (resultCode == 0)
                        callback.onApiHandled(apiType, targetId, getApiType(),
                                0, result, null);
                    else
                        callback.onApiHandled(apiType, targetId, getApiType(),
                                1, result, resultCode);
                } else {
                    Logger.debug(getRequestName(), "onMessage", "mCallback is null!!");
                }
            }
        }
    }

}
