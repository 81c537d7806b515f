/*
 * Uploads an error log. The body is the log text passed to the constructor, and the query carries
 * the user, device and target identifiers. getUrlAndBody returns both in a two-element array: the
 * URL path first and the body second, with the path built from getApiName.
 */
package com.samsung.radio.net.request;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.net.request2.ApiListener;

/**
 * Request to upload error log. 
 */
public class ErrorLogUploadRequest extends IntResultRequest
{
    private static final String logTag = ErrorLogUploadRequest.class.getSimpleName();
    private int requestCode = 503;

    /**
     * Raw log text sent unchanged as the request body; a null here becomes a null body element in
     * the returned array.
     */
    private String errorLog;

    public ErrorLogUploadRequest(int apiType, int targetId, ApiListener listener, String errorLog)
    {
        super(apiType, targetId, listener);
        this.errorLog = errorLog;
    }

    @Override
    public int getRequestCode()
    {
        return requestCode;
    }

    @Override
    protected String getApiName()
    {
        return "upload/errLog";
    }

    @Override
    protected String getLogTag()
    {
        return logTag;
    }

    @Override
    public int getHttpMethod()
    {
        return 3;
    }

    @Override
    protected String[] getUrlAndBody()
    {
        String[] result = new String[2];

        StringBuffer url = new StringBuffer();
        // Yields report/method/upload/errLog? followed by the parameters below, each joined with &
        // and appended without encoding.
        url.append("report").append("/").append("method").append("/").append(getApiName()).append("?");
        url.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=").append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
        url.append("&").append("uniqueId").append("=").append(MusicRadioApp.getUniqueId());

        result[0] = url.toString();
        result[1] = errorLog;

        return result;
    }
}
