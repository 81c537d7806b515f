/*
 * Registers the device with the account service. getUrlAndBody builds an
 * account/method/deviceRegister URL from the target id, the device model, optional unique ids and
 * the language code, and pairs it with an empty body. parseResponse records resultCode and copies
 * several top-level fields, plus a nested supportedFeature object, into a new UserInfo that
 * becomes the result. getResult hands back the URL and body pair from getUrlAndBody, not the
 * parsed value.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public class DeviceRegisterRequest extends BodyRequest<Integer> {
    private static final String TAG = SignIn.class.getSimpleName();
    private int requestCode = 4;

    public DeviceRegisterRequest(int apiType, int targetId, ApiListener listener) {
        super(apiType, targetId, listener);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public Object getResult() {
        // The pair is rebuilt on every call, so it reflects the device and language values at the
        // moment of the call.
        return getUrlAndBody();
    }

    @Override
    protected String[] getUrlAndBody() {
        String[] result = new String[2];
        StringBuffer buffer = new StringBuffer();

        // For target id 7 this gives
        // account/method/deviceRegister?id=7&deviceId=<model>&shopId=<code>, with uniqueId and
        // uniqueMId inserted before shopId only when they are present.
        buffer.append("account").append("/").append("method").append("/").append(getApiName())
                        .append("?");

        // common params
        buffer.append("id").append("=").append(targetId);
        buffer.append("&").append("deviceId").append("=")
                        .append(MusicRadioApp.getDeviceModel());

        String uniqueId = MusicRadioApp.getUniqueId();
        // A null id leaves the parameter out entirely, so the text "null" is never sent.
        if (uniqueId != null) {
            buffer.append("&").append("uniqueId").append("=").append(uniqueId);
        }

        String uniqueMId = MusicRadioApp.getDeviceId2();
        if (uniqueMId != null) {
            buffer.append("&").append("uniqueMId").append("=").append(uniqueMId);
        }

        buffer.append("&").append("shopId").append("=")
                        .append(MusicRadioFeature.getInstance().getLanguageCode());

        result[0] = buffer.toString(); // url
        // Everything travels in the query string; the body slot holds an empty string, not null.
        result[1] = ""; // body is empty

        return result;
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // Values are copied by JSON key into setters whose names differ from the keys: userId goes
        // to deviceId, promotionDeviceYn to language, vipYn to notifications, signinFrom to
        // setUserId and validUntil to setEmail.
        UserInfo userinfo = new UserInfo();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                // result code
                resultCode = reader.nextInt();
                // result holds the integer code only until the loop ends; the assignment after the
                // loop replaces it with the UserInfo.
                result = resultCode;
            } else if (name.equals("userId")) {
                // (String)userId
                userinfo.deviceId = reader.nextString(); // userId below holds signinFrom
            } else if (name.equals("promotionDeviceYn")) {
                // promotionDeviceYn
                userinfo.language = reader.nextString();
            } else if (name.equals("vipYn")) {
                // vipYn
                userinfo.setNotificationEnabled(reader.nextString());
            } else if (name.equals("supportedFeature")) {
                // supportedFeature
                reader.beginObject();
                // supportedFeature is a nested object. Its keys are read until it ends, and
                // unknown keys are skipped so that endObject lands on the closing brace.
                while (reader.hasNext()) {
                    String feature = reader.nextName();
                    if (feature.equals("skipLimited")) {
                        // skipLimited is read as an int while the other three features are read as
                        // strings; a JSON value of the wrong type makes the reader throw.
                        userinfo.setUserLevel(reader.nextInt());
                    } else if (feature.equals("fullStreaming")) {
                        userinfo.setAdult(reader.nextString());
                    } else if (feature.equals("previousPlay")) {
                        userinfo.setTeen(reader.nextString());
                    } else if (feature.equals("playlist")) {
                        userinfo.setTrial(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            } else if (name.equals("signinFrom")) {
                userinfo.setUserId(reader.nextString());
            } else if (name.equals("validUntil")) {
                userinfo.setEmail(reader.nextString());
            } else if (name.equals("regDate")) {
                userinfo.setDeviceRegisterDate(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        // This is set even when none of the known keys appeared, in which case result is an empty
        // UserInfo.
        result = userinfo;
    }

    @Override
    protected String getApiName() {
        return "deviceRegister";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
