/*
 * Sends the user's adult certification flag to the account updateUserInfo method. getUrlAndBody
 * returns the URL path, with the shared parameters from appendCommonParams followed by
 * adultCertifyYn, and an empty body, so all data travels in the query.
 */
package com.samsung.radio.net.request;

import com.samsung.radio.net.request2.ApiListener;

/**
 * Updates the user's adult certification.
 */
public class UpdateUserInfoRequest extends IntResultRequest
{
    private static final String logTag = UpdateUserInfoRequest.class.getSimpleName();
    private int requestCode = 12;
    private String adultCertify;

    public UpdateUserInfoRequest(int apiType, int targetId, ApiListener listener, String adultCertify)
    {
        super(apiType, targetId, listener);
        this.adultCertify = adultCertify;
    }

    @Override
    public int getRequestCode()
    {
        return requestCode;
    }

    @Override
    protected String getApiName()
    {
        return "updateUserInfo";
    }

    @Override
    protected String getLogTag()
    {
        return logTag;
    }

    @Override
    protected String[] getUrlAndBody()
    {
        String[] result = new String[2];
        StringBuffer url = new StringBuffer();
        url.append("account").append("/").append("method").append("/").append(getApiName()).append("?");
        appendCommonParams(url, true);
        // adultCertify is appended unencoded after the common parameters; a null value is written
        // as the text null.
        url.append("&").append("adultCertifyYn").append("=").append(adultCertify);

        result[0] = url.toString();
        result[1] = "";

        return result;
    }
}
