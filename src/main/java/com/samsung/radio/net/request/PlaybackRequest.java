/*
 * Requests a batch of tracks for a station under radio/offlineplayback/songs and turns the reply
 * into a PlaylistState. appendParams builds the query from protected getters, so a subclass can
 * replace one parameter by overriding its getter while the parameter names and order stay fixed.
 * Station, audio and flag values are captured at construction. Access token, shop, device and
 * unique ids are read from app state each time the URL is built. A timeout gets one retry through
 * RadioApiClient before the base timeout handling runs.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.PlaylistState;
import com.samsung.radio.model.Track;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class PlaybackRequest extends QueryRequest<PlaylistState> {
    private static final String TAG = DefaultPlaybackRequest.class.getSimpleName();
    private String stationType;
    private String stationId;
    private String bitrate;
    private String codec;
    private String adultFlag;
    private String explicitFlag;
    private String finetune;
    /**
     * Counts timeouts for this object. It is never reset, so one request object gets at most one
     * retry.
     */
    private int retryCount = 0;

    public PlaybackRequest(int apiType, int targetId, ApiListener target, String stationType, String stationId, String bitrate, String codec, String adultFlag, String explicitFlag,
            String finetune) {
        super(apiType, targetId, target);
        this.stationType = stationType;
        this.stationId = stationId;
        this.bitrate = bitrate;
        this.codec = codec;
        this.adultFlag = adultFlag;
        this.explicitFlag = explicitFlag;
        this.finetune = finetune;
    }

    /**
     * Derives the adult flag from the signed-in user's account grade, or "0" when no user is
     * signed in. The explicit flag is the current explicit setting converted to a string.
     */
    public PlaybackRequest(int apiType, int targetId, ApiListener target, String stationType, String stationId, String bitrate, String codec, String finetune) {
        this(apiType,
                targetId,
                target,
                stationType,
                stationId,
                bitrate,
                codec,
                SamsungLogin.getInstance().getUserInfo() != null ? SamsungLogin.getInstance()
                        .getUserInfo().getAccountGrade() : "0",
                String.valueOf(SettingsFragment.getExplicitSetting()),
                finetune);
    }

    @Override
    public int getRequestCode() {
        return 1110;
    }

    @Override
    protected String getApiName() {
        return "offlineplayback/songs";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getPathPrefix() {
        return "radio";
    }

    /**
     * Each getter from here down is read once per URL build by appendParams, and overriding one
     * changes only its own parameter.
     */
    protected String getAccessToken() {
        return MusicRadioApp.getEncodedUserId();
    }

    protected String getShopId() {
        return MusicRadioFeature.getInstance().getLanguageCode();
    }

    protected String getDeviceId() {
        return MusicRadioApp.getDeviceModel();
    }

    protected String getStationType() {
        return stationType;
    }

    protected String getStationId() {
        return stationId;
    }

    protected String getBitrate() {
        return bitrate;
    }

    protected String getCodec() {
        return codec;
    }

    protected String getUniqueId() {
        return MusicRadioApp.getUniqueId();
    }

    protected String getAdultFlag() {
        return adultFlag;
    }

    protected String getExplicitFlag() {
        return explicitFlag;
    }

    protected int getTrackCount() {
        return 50;
    }

    /**
     * Sent as the id parameter and taken from the request's target id.
     */
    protected int getUserId() {
        return targetId;
    }

    protected String getFinetune() {
        return finetune;
    }

    @Override
    protected void appendParams(StringBuffer urlBuffer) {
        // Example with bitrate "64000", codec "aac" and the default track count:
        // …&bitrate=64000&codec=aac&uniqueId=…&adultYn=…&explicit=…&trackCount=50.
        urlBuffer.append("access_token").append("=").append(getAccessToken());
        urlBuffer.append("&").append("id").append("=").append(getUserId());
        urlBuffer.append("&").append("shopId").append("=").append(getShopId());
        urlBuffer.append("&").append("deviceId").append("=").append(getDeviceId());
        urlBuffer.append("&").append("stationType").append("=").append(getStationType());
        urlBuffer.append("&").append("stationId").append("=").append(getStationId());
        urlBuffer.append("&").append("bitrate").append("=").append(getBitrate());
        urlBuffer.append("&").append("codec").append("=").append(getCodec());
        urlBuffer.append("&").append("uniqueId").append("=").append(getUniqueId());
        urlBuffer.append("&").append("adultYn").append("=").append(getAdultFlag());
        urlBuffer.append("&").append("explicit").append("=").append(getExplicitFlag());
        urlBuffer.append("&").append("trackCount").append("=").append(getTrackCount());

        // Add Finetune if supported and if not null
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Finetune)) {
            String ftune = getFinetune();
            if (ftune != null) {
                urlBuffer.append("&").append("finetune").append("=").append(ftune);
            }
        }
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // The state is named after the requested station id, and its skippable count is reset
        // before any reply field is read. Both therefore hold even when the reply has no list.
        PlaylistState pstate = new PlaylistState();
        pstate.setStationName(stationId);
        pstate.resetSkippableCount();

        while (reader.hasNext()) {
            String value = reader.nextName();
            if (value.equals("id")) {
                reader.skipValue();
            } else if (value.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (value.equals("resultMsg")) {
                resultMessage = reader.nextString();
            } else if (value.equals("list")) {
                ArrayList<Track> tracks = new ArrayList<Track>();
                reader.beginArray();
                while (reader.hasNext()) {
                    // Whatever parseTrack produces, setStationId then assigns the requested
                    // station id, and every track gets position 10.
                    Track t = Track.parseTrack(reader, stationId);
                    t.setStationId(stationId);
                    t.setPosition(10);
                    tracks.add(t);
                }
                reader.endArray();
                // setTracks is called only when the reply contains a list member.
                pstate.setTracks(tracks);
            } else {
                reader.skipValue();
            }
        }
        result = pstate;
    }

    @Override
    public void onResponseTimeout() {
        retryCount++;
        if (retryCount <= 1 && RadioApiClient.getInstance().retryRequest(this)) {
            Logger.info(TAG, "onResponseTimeout", "time out! so we retry again. retry cnt - "
                    + retryCount);
        } else {
            super.onResponseTimeout();
        }
    }

    @Override
    public long getTimeoutMillis() {
        // Twenty seconds, the wait the handler allows this request before its timeout callback
        // fires.
        return 20000L;
    }
}
