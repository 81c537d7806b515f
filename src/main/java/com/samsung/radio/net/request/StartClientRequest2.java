/*
 * Sends the start-client query and turns its JSON reply into an integer result. appendParams adds
 * the user, target and device identifiers, plus the network operator codes when they are known.
 * parseResponse reads the reply fields and saves the update and partner-app details into
 * preferences only on a zero result code. It then returns that result code as the request's
 * result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.OperatorHelper;

import java.io.IOException;

public class StartClientRequest2 extends QueryRequest<Integer>
{
    private static final String logTag = StartClientRequest2.class.getSimpleName();
    private int requestCode = 8;

    public StartClientRequest2(int apiType, int targetId, ApiListener listener)
    {
        super(apiType, targetId, listener);
    }

    @Override
    public int getRequestCode()
    {
        return requestCode;
    }

    @Override
    protected String getPathPrefix()
    {
        return "basic";
    }

    @Override
    protected void appendParams(StringBuffer url)
    {
        url.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
        // Operator codes are optional: each is appended only when OperatorHelper returns non-null,
        // so a device with no reported operator sends neither mcc nor mnc.
        String mcc = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getMcc();
        if (null != mcc)
        {
            url.append("&").append("mcc").append("=").append(mcc);
        }

        String mnc = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getMnc();
        if (null != mnc)
        {
            url.append("&").append("mnc").append("=").append(mnc);
        }
    }

    /**
     * Expects the reader to be inside the reply object, since the loop starts with nextName. Any
     * field not named below, including id, is skipped, so extra fields do not break parsing.
     */
    @Override
    protected void parseResponse(JsonReader reader) throws IOException
    {
        String packageName = null;
        String updateVersion = null;
        String partnerAppPackageName = null;
        String partnerAppVersion = null;

        while (reader.hasNext())
        {
            String name = reader.nextName();

            if (name.equals("id"))
            {
                reader.skipValue();
            }
            else if (name.equals("resultCode"))
            {
                resultCode = reader.nextInt();
            }
            else if (name.equals("packageName"))
            {
                packageName = reader.nextString();
            }
            else if (name.equals("forceUpdateVersion"))
            {
                updateVersion = reader.nextString();
            }
            else if (name.equals("partnerAppPackageName"))
            {
                partnerAppPackageName = reader.nextString();
            }
            else if (name.equals("partnerAppVersion"))
            {
                partnerAppVersion = reader.nextString();
            }
            else
            {
                reader.skipValue();
            }
        }

        // Preferences are written only on result code 0. A field missing from the reply leaves its
        // local variable null, and that null is what gets passed to putString2.
        if (resultCode == 0)
        {
            PreferencesHelper.putString2("com.samsung.radio.start_client.force_update_version", updateVersion);
            PreferencesHelper.putString2("com.samsung.radio.start_client.package_name", packageName);
            PreferencesHelper.putString2("com.samsung.radio.start_client.partner.package_name",
                    partnerAppPackageName);
            PreferencesHelper.putString2("com.samsung.radio.start_client.partner.app_version",
                    partnerAppVersion);
        }

        // If the reply has no resultCode, the field keeps whatever value it held before parsing.
        result = resultCode;
    }

    @Override
    protected String getApiName()
    {
        return "startClient";
    }

    @Override
    protected String getLogTag()
    {
        return logTag;
    }
}
