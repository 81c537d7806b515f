/*
 * Signs the device in with an access token and an account URL. getResult returns a two-element
 * array: the account/method/signIn query and an empty body. parseResponse turns the reply into a
 * UserInfo. The unique id and second device id are appended only when present, so the URL's
 * parameter count varies with what the app knows.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public class SignIn extends BodyRequest<UserInfo> {
    private static final String TAG = SignIn.class.getSimpleName();
    private int requestCode = 3;
    private String accessToken;
    private String accountUrl;


    public SignIn(int apiType, int targetId, ApiListener target, String accessToken, String accountUrl) {
        super(apiType, targetId, target);
        this.accessToken = accessToken;
        this.accountUrl = accountUrl;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Overrides the base result so this request yields URL and body together. The array is rebuilt
     * on each call and reads app state anew.
     */
    @Override
    public Object getResult() {
        return getUrlAndBody();
    }

    @Override
    protected String getApiName() {
        return "signIn";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String[] getUrlAndBody() {
        String[] result = new String[2];

        StringBuffer buffer = new StringBuffer();
        // Uses a literal "signIn" segment rather than getApiName. Both give the same text, so
        // changing one without the other splits them.
        buffer.append("account").append("/").append("method").append("/")
                .append("signIn").append("?");
        // Parameter order: id, deviceId, optional uniqueId, optional uniqueMId, shopId,
        // accessToken, accountUrl. Example with target id 7 and both optional ids null:
        // account/method/signIn?id=7&deviceId=…&shopId=…&accessToken=…&accountUrl=….
        buffer.append("id").append("=").append(targetId);
        buffer.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());

        String appUniqueID = MusicRadioApp.getUniqueId();
        // A null unique id omits the parameter, instead of StringBuffer writing the text "null".
        if (appUniqueID != null) {
            buffer.append("&").append("uniqueId").append("=").append(appUniqueID);
        }

        String deviceID = MusicRadioApp.getDeviceId2();
        if (deviceID != null) {
            buffer.append("&").append("uniqueMId").append("=").append(deviceID);
        }
        buffer.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        buffer.append("&").append("accessToken").append("=").append(accessToken);
        buffer.append("&").append("accountUrl").append("=").append(accountUrl);

        result[0] = buffer.toString();
        result[1] = "";
        return result;
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        UserInfo info = new UserInfo();
        // Reads the members of a reply object that is already open. id and unknown members are
        // skipped, and each known member writes one UserInfo field, so fields the reply omits keep
        // the values of a new UserInfo.
        while (reader.hasNext()) {
            String value = reader.nextName();
            if (value.equals("id")) {
                reader.skipValue();
            } else if (value.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (value.equals("userId")) {
                info.userId = info.deviceId = reader.nextString(); // the server's user id is the id the app signs requests with
            } else if (value.equals("promotionDeviceYn")) {
                info.language = reader.nextString();
            } else if (value.equals("adultYn")) {
                info.accountGrade = reader.nextString();
            } else if (value.equals("subscriptionUser")) {
                info.setServiceType(reader.nextString());
            } else if (value.equals("vipYn")) {
                info.setNotificationEnabled(reader.nextString());
            } else if (value.equals("supportedFeature")) {
                // supportedFeature is a nested object, opened and closed here. skipLimited is read
                // as an int and the other known flags as strings. Unknown features are skipped so
                // the reader stays aligned for the outer loop.
                reader.beginObject();
                while (reader.hasNext()) {
                    String feature = reader.nextName();
                    if (feature.equals("skipLimited")) {
                        info.setUserLevel(reader.nextInt());
                    } else if (feature.equals("fullStreaming")) {
                        info.setAdult(reader.nextString());
                    } else if (feature.equals("previousPlay")) {
                        info.setTeen(reader.nextString());
                    } else if (feature.equals("playlist")) {
                        info.setTrial(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else if (value.equals("emailReceiveYn")) {
                info.setBlocked(reader.nextString());
            } else if (value.equals("newUserYn")) {
                info.setOptedIn(reader.nextString());
            } else if (value.equals("adultCertifyYn")) {
                info.setPromoCode(reader.nextString());
            } else if (value.equals("lastName")) {
                info.setGender(reader.nextString());
            } else if (value.equals("firstName")) {
                info.setBirthYear(reader.nextString());
            } else if (value.equals("orderId")) {
                info.setNickname(reader.nextString());
            } else if (value.equals("regDate")) {
                info.setDeviceRegisterDate(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        // The UserInfo becomes the result whatever resultCode holds. The code is stored separately
        // and is not checked here.
        result = info;
    }
}
