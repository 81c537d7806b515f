/*
 * Queries the user's favourite tracks under radio/getAllFavsong and parses the reply into a list
 * of Track objects. The constructor captures the adult flag and the explicit setting once, so
 * later login or settings changes do not alter an existing request. appendParams writes those two
 * values as adultYn and explicit. parseResponse keeps resultCode and hands the list array to
 * Track.parseTrackList.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class FavTrackList extends QueryRequest<ArrayList<Track>> {
    private static final String TAG = FavTrackList.class.getSimpleName();
    private int requestCode = 104;
    private String adultFlag;
    private String explicitFlag;


    public FavTrackList(int apiType, int targetId, ApiListener target) {
        super(apiType, targetId, target);

        UserInfo userInfo = SamsungLogin.getInstance().getUserInfo();
        if (userInfo != null) {
            // The signed-in user's account grade becomes adultYn. With no user signed in it
            // defaults to "0".
            adultFlag = userInfo.getAccountGrade();
        } else {
            adultFlag = "0";
        }
        explicitFlag = String.valueOf(SettingsFragment.getExplicitSetting());
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // Reads the members of a reply object the caller has already opened. id and unknown
        // members are skipped, so extra server fields do not break parsing. If list is absent,
        // result is not assigned here.
        while (reader.hasNext()) {
            String value = reader.nextName();
            if (value.equals("id")) {
                reader.skipValue();
            } else if (value.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (value.equals("list")) {
                result = Track.parseTrackList(reader);
            } else {
                reader.skipValue();
            }
        }
    }

    @Override
    protected String getApiName() {
        return "getAllFavsong";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getPathPrefix() {
        return "radio";
    }

    @Override
    protected void appendParams(StringBuffer urlBuffer) {
        // Parameter order: access_token, id (the target id), shopId (language code), deviceId
        // (model), adultYn, explicit. Unlike several other requests here, no uniqueId is sent.
        urlBuffer.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        urlBuffer.append("&").append("id").append("=").append(targetId);
        urlBuffer.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        urlBuffer.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
        urlBuffer.append("&").append("adultYn").append("=").append(adultFlag);
        urlBuffer.append("&").append("explicit").append("=").append(explicitFlag);
    }
}
