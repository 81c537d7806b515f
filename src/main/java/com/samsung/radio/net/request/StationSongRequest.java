/*
 * Requests the next tracks of a radio station and parses them into a PlaylistState. The short
 * constructor fills in the adult and explicit flags from the signed-in user's account grade and
 * the explicit setting, then delegates to the full one. appendParams builds the query: it adds
 * recent playback events only on the first attempt, followed by the optional auto-rotate, finetune
 * and subclass parameters. On a response timeout the request is resent once through RadioApiClient
 * before falling back to the base handling.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.PlayHistoryItem;
import com.samsung.radio.model.PlaylistState;
import com.samsung.radio.model.Track;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Request to load the songs of a station.
 */
public class StationSongRequest extends QueryRequest<PlaylistState>
{
    private static final String logTag = StationSongRequest.class.getSimpleName();
    private int requestCode = 101;
    /**
     * Counts timeouts for this request. It is raised in onResponseTimeout and read in appendParams
     * to drop lastEvents from a resent request.
     */
    private int retryCount = 0;

    private String stationType;
    private String stationId;
    private String trackId;
    private String bitrate;
    private String codec;
    private String sequence;
    private String adultYn;
    private String explicit;
    private String isFirstPlay;
    private ArrayList<PlayHistoryItem> playbackEvents;
    private String finetune;
    private String stationSeed;

    public StationSongRequest(int apiType, int targetId, ApiListener listener, String stationType, String stationId, String trackId,
            String bitrate, String codec, String sequence, String isFirstPlay, ArrayList<PlayHistoryItem> playbackEvents,
            String finetune, String boostFlag)
    {
        // adultYn falls back to "0" when no user info is available, and explicit is the explicit
        // setting turned into its string form.
        this(apiType, targetId, listener, stationType, stationId, trackId, bitrate, codec, sequence,
                SamsungLogin.getInstance().getUserInfo() != null ?
                        SamsungLogin.getInstance()
                                .getUserInfo().getAccountGrade() : "0",
                String.valueOf(SettingsFragment.getExplicitSetting()), isFirstPlay, playbackEvents, finetune, boostFlag);
    }

    public StationSongRequest(int apiType, int targetId, ApiListener listener, String stationType, String stationId, String trackId,
            String bitrate, String codec, String sequence, String adultYn, String explicit, String isFirstPlay,
            ArrayList<PlayHistoryItem> playbackEvents, String finetune, String boostFlag)
    {
        super(apiType, targetId, listener);
        this.stationType = stationType;
        this.stationId = stationId;
        this.trackId = trackId;
        this.bitrate = bitrate;
        this.codec = codec;
        this.sequence = sequence;
        this.adultYn = adultYn;
        this.explicit = explicit;
        this.isFirstPlay = isFirstPlay;
        this.playbackEvents = playbackEvents;
        this.finetune = finetune;
        this.stationSeed = boostFlag;
    }

    @Override
    public int getRequestCode()
    {
        return requestCode;
    }

    /**
     * Joins playback events as type|source pairs separated by @ and passes the result to
     * urlEncode; for events (A, s1) and (B, s2) the text before encoding is A|s1@B|s2. A null list
     * gives null, which leaves lastEvents out of the query; an empty list gives an empty string
     * before encoding.
     */
    private String buildUrl()
    {
        String retVal = null;
        if (null != playbackEvents)
        {
            StringBuffer url = new StringBuffer();
            int i = 0;
            for (PlayHistoryItem item : playbackEvents)
            {
                // The post-increment makes this test false only for the first item, so @ goes
                // between items and never before the first.
                if (0 != i++)
                {
                    url.append("@");
                }
                url.append(item.getItemType()).append("|").append(item.getSource());
            }
            retVal = urlEncode(url.toString());
        }

        return retVal;
    }

    @Override
    protected String getApiName()
    {
        return "song";
    }

    @Override
    protected String getLogTag()
    {
        return logTag;
    }

    @Override
    protected String getPathPrefix()
    {
        return "radio";
    }

    @Override
    protected void appendParams(StringBuffer url)
    {
        url.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=").append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
        url.append("&").append("stationType").append("=").append(stationType);
        url.append("&").append("stationId").append("=").append(stationId);
        if (null != trackId)
        {
            url.append("&").append("trackId").append("=").append(trackId);
        }

        // bitrate must parse as a decimal integer, or Integer.valueOf throws. Values up to 1000
        // get three zeros appended: "128" is sent as 128000, "128000" is sent as is, and exactly
        // "1000" becomes 1000000.
        if (Integer.valueOf(bitrate) > 1000)
        {
            url.append("&").append("bitrate").append("=").append(bitrate);
        }
        else
        {
            url.append("&").append("bitrate").append("=").append(bitrate).append("000");
        }
        url.append("&").append("codec").append("=").append(codec);
        url.append("&").append("sequence").append("=").append(sequence);
        url.append("&").append("uniqueId").append("=").append(MusicRadioApp.getUniqueId());
        url.append("&").append("adultYn").append("=").append(adultYn);
        url.append("&").append("explicit").append("=").append(explicit);
        url.append("&").append("isFirstPlay").append("=").append(isFirstPlay);

        // Only the first attempt carries lastEvents. After a timeout retryCount is at least 1, so
        // the resent request leaves the events out.
        if (this.retryCount <= 0)
        {
            String userInputEvents = buildUrl();
            if (userInputEvents != null)
            {
                url.append("&").append("lastEvents").append("=").append(userInputEvents);
            }
        }
        else
        {
            Logger.info(logTag, "writeUrlExtraParams", "retry. so do not append playback event.");
        }

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.StationAutoRotate))
        {
            appendAutoRotate(url);
        }

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Finetune))
        {
            appendFinetune(url);
        }

        // Runs after every other parameter, so anything a subclass adds comes last in the query.
        appendExtraParams(url);
    }

    private void appendAutoRotate(StringBuffer url)
    {
        // Sends the stored auto-rotate preference, or the settings default when none is stored.
        url.append("&").append("autoRotateYn").append("=")
                .append(PreferencesHelper.getInt2("com.samsung.radio.settings.stationautorotate", SettingsFragment.SETTING_DEFAULT_AUTOROTATE));
    }

    private void appendFinetune(StringBuffer url)
    {
        if (null != this.finetune)
        {
            url.append("&").append("finetune").append("=").append(finetune);
        }
    }

    // Hook for subclasses to add further parameters.
    public void appendExtraParams(StringBuffer url)
    {
    }

    /**
     * Builds a fresh PlaylistState named after stationId. The skippable count is reset first and
     * replaced only if the reply includes skippableCount. The state becomes the result whatever
     * the result code, and setTracks is never called when the reply lacks a list.
     */
    @Override
    protected void parseResponse(JsonReader reader) throws IOException
    {
        PlaylistState newState = new PlaylistState();
        newState.setStationName(stationId);
        newState.resetSkippableCount();

        while (reader.hasNext())
        {
            String name = reader.nextName();

            if (name.equals("id"))
            {
                reader.skipValue();
            }
            else if (name.equals("resultCode"))
            {
                this.resultCode = reader.nextInt();
            }
            else if (name.equals("resultMsg"))
            {
                resultMessage = reader.nextString();
            }
            else if (name.equals("list"))
            {
                ArrayList<Track> list = new ArrayList<Track>();
                reader.beginArray();
                while (reader.hasNext())
                {
                    // Each array element is handed to Track.parseTrack along with stationId, which
                    // must consume the whole element for this loop to stay in step.
                    list.add(Track.parseTrack(reader, this.stationId));
                }
                reader.endArray();
                newState.setTracks(list);
            }
            else if (name.equals("skippableCount"))
            {
                newState.setSkippableCount(reader.nextInt());
            }
            else
            {
                reader.skipValue();
            }
        }

        this.result = newState;
    }

    @Override
    public void onResponseTimeout()
    {
        // The count is raised before the check, so the first timeout gives one silent retry and
        // the second goes to the base handling. The retry resends this same request through the
        // client, as PlaybackRequest and PlaylistTracksRequest do.
        retryCount++;

        // retryRequest is called only while retryCount is at most 1. If it returns false, even the
        // first timeout goes to the base handling.
        if (retryCount <= 1 && RadioApiClient.getInstance().retryRequest(this))
        {
            Logger.info(logTag, "onResponseTimeout", "time out! so we retry again. retry cnt - " + retryCount);
        }
        else
        {
            super.onResponseTimeout();
        }
    }

    @Override
    public long getTimeoutMillis()
    {
        // 20 000 milliseconds, that is 20 seconds.
        return 20000L;
    }
}
