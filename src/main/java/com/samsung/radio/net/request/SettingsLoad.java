/*
 * Loads the user's settings. The query under setting/loadSettings carries the common parameters
 * plus a settings value of genre codes joined with "@". The code list is fixed at construction
 * from four base codes and up to two more enabled by feature flags. parseResponse walks the
 * reply's members, filling a UserSettings object and building its subscription list.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.SubscriptionItem;
import com.samsung.radio.model.UserSettings;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsLoad extends QueryRequest<Integer> {
    private static final String TAG = SettingsLoad.class.getSimpleName();
    private int requestCode = 601;
    /**
     * Codes sent in the settings parameter, in insertion order.
     */
    private List<String> genres;


    public SettingsLoad(int apiType, int targetId, ApiListener target) {
        super(apiType, targetId, target);

        this.genres = new ArrayList<String>();
        genres.add("01");
        genres.add("02");
        genres.add("03");
        genres.add("04");
        // With both features supported the list is 01, 02, 03, 04, 05, 07, and with neither it is
        // 01 to 04. No combination adds 06. Feature checks happen only here, so later changes do
        // not affect this object.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Appboy)) {
            genres.add("05");
        }
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.StationAutoRotate)) {
            genres.add("07");
        }
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected void appendParams(StringBuffer urlBuffer) {
        appendCommonParams(urlBuffer, true);
        urlBuffer.append("&").append("settings").append("=").append((serializeSettings()));
    }

    /**
     * Puts "@" only between codes. For example, "01@02@03@04@07" results when only the auto-rotate
     * feature is supported.
     */
    private String serializeSettings() {
        StringBuffer urlBuffer = new StringBuffer();
        int index = 0;
        for (String genre : genres) {
            if (index != 0) {
                urlBuffer.append("@");
            }
            urlBuffer.append(genre);
            index++;
        }
        return urlBuffer.toString();
    }

    @Override
    protected String getPathPrefix() {
        return "setting";
    }

    @Override
    protected String getApiName() {
        return "loadSettings";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // The settings object is filled as members arrive and becomes the result after the loop,
        // whether or not any known member appeared.
        UserSettings usr = new UserSettings();
        while (reader.hasNext()) {
            String value = reader.nextName();
            if (value.equals("id")) {
                reader.skipValue();
            } else if (value.equals("resultCode")) {
                this.resultCode = reader.nextInt();
                result = Integer.valueOf(resultCode);
            } else if (value.equals("genreList")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Genre ids are added to the list the new UserSettings already holds, so
                    // getFavoriteIds must return a mutable list.
                    usr.getFavoriteIds().add(reader.nextString());
                }
                reader.endArray();
            } else if (value.equals("explicit")) {
                usr.setMemberId(reader.nextString());
            } else if (value.equals("audioQuality")) {
                usr.setSessionToken(reader.nextString());
            } else if (value.equals("myLocation")) {
                usr.setLastLogin(reader.nextString());
            } else if (value.equals("pushNotification")) {
                usr.setServiceArea(reader.nextString());
            } else if (value.equals("autoRotateYn")) {
                usr.setLanguage(reader.nextString());
            } else if (value.equals("subscriptionList")) {
                // Subscriptions are collected into a fresh list, each element read by
                // SubscriptionItem.parse. The list is set only when the reply has
                // subscriptionList.
                reader.beginArray();
                ArrayList<SubscriptionItem> subscriptions = new ArrayList<SubscriptionItem>();
                while (reader.hasNext()) {
                    subscriptions.add(SubscriptionItem.parse(reader));
                }
                reader.endArray();
                usr.setSubscriptions(subscriptions);
            } else {
                reader.skipValue();
            }
        }
        result = usr;
    }
}
