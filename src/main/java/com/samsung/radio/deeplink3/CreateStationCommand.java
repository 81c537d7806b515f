/*
 * Turns a share deep link into a new personal radio station. The constructor reads the artist,
 * track, station name, target id and seed list from the link's query. `execute` shows a share
 * dialog, and its callback, on confirm, checks the service's station count against the limit and
 * asks the service to create a station seeded by a track or an artist. The service's reply reaches
 * `onResult`, which keeps the returned station and posts handler messages. When message 1800
 * reaches `handleMessage`, that station is retitled, reseeded and sent back as an update, so state
 * carried in inherited fields ties these steps together in this order.
 */
package com.samsung.radio.deeplink3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.cn.R;
import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.CreateStationByShare;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Seed;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.database.MyStationTable;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.HashMap;

/**
 *  Create a Station
 */
public class CreateStationCommand extends StationDeepLinkCommand {
    private static final String LOG_TAG = CreateStationCommand.class.getSimpleName();

    protected String artistId;
    protected String trackName;
    protected String artistName;
    protected String provider;
    /**
     * Optional track id from the link; after creation it replaces `trackId` and is also passed to
     * the station update.
     */
    protected String targetId;

    /**
     * Set only while the confirm dialog is showing; both callback paths clear it.
     */
    private CreateStationByShare shareDialog;

    public CreateStationCommand(Handler handler, String action, Context context, Uri uri) {
        super(handler, action, context, uri);

        targetId = DeepLinkUtils.getDeepLinkCmd("targetid", uri);

        // The provider comes from the feature singleton, not the link, and is used for the track
        // seed and both service calls.
        provider = MusicRadioFeature.getInstance().getProviderName();

        stationName = DeepLinkUtils.getDeepLinkCmd("station", uri);

        artistId = DeepLinkUtils.getDeepLinkCmd("artistid", uri);
        artistName = DeepLinkUtils.getDeepLinkCmd("artist", uri);

        trackName = DeepLinkUtils.getDeepLinkCmd("track", uri);

        // The seed list is parsed only when present, so without it `mediaItems` keeps whatever the
        // parent set.
        String seedList = DeepLinkUtils.getDeepLinkCmd("seedlist", uri);
        if (!TextUtils.isEmpty(seedList))
            this.mediaItems = DeepLinkUtils.parseSeeds(seedList);

        shareDialog = null;
    }

    /**
     * Either a complete artist pair or a complete track pair is enough; for example, `artistId`
     * and `artistName` set with no track gives `artistNotFound` false and returns true. `trackId`
     * is inherited, not read from the link here.
     */
    public boolean isValid() {
        boolean artistNotFound = false;
        boolean trackNotFound = false;

        if (TextUtils.isEmpty(artistId) || TextUtils.isEmpty(artistName)) {
            artistNotFound = true;
        }

        if (TextUtils.isEmpty(trackId) || TextUtils.isEmpty(trackName)) {
            trackNotFound = true;
        }

        // valid with a complete artist seed or a complete track seed
        return !artistNotFound || !trackNotFound;
    }

    public boolean shouldFinish() {
        return false;
    }

    /**
     * The dialog opens only when the `CreateStation` feature is supported; otherwise nothing
     * happens and no handler message is posted. Creation itself waits for the user's confirm in
     * `getShareCallback`.
     */
    public void execute(RadioDialFragment dialog) {
        dialogFragment = dialog;
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStation)) {
            dialogFragment = dialog;
            shareDialog = new CreateStationByShare();
            shareDialog.show(fragmentManager, null);
        }
    }

    /**
     * 명령어 이름
     */
    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // A missing extra yields -1, so it falls into the failure branches that test for 0.
        int responseType = data.getIntExtra("responseType", -1);
        switch (resultCode) {
            // Logged as the create-station reply: on success the returned station is stored for
            // the later update step.
            case 207:
                Logger.error(getLogTag(), "onMusicServiceResult", "Create Station (" + responseType + ")");
                if (responseType == 0) {
                    
                    com.samsung.radio.model.Station station = (com.samsung.radio.model.Station)data.getParcelableExtra("responseData");
                    if (station != null) {
                        Logger.debug(getLogTag(), "onMusicServiceResult", "start add to my station stationName(" + station.getStationTitle() + ")");
                        // Kept so `showSpotlightDialog` can edit and resend this station; a link
                        // target id overrides the track id used afterwards.
                        hiddenStation = station;
                        stationId = station.getStationId();
                        if (!TextUtils.isEmpty(targetId)) {
                            trackId = targetId;
                        }
                        pendingAdd = true;
                        handler.sendEmptyMessage(1700);
                    } else {
                        Logger.error(getLogTag(), "onMusicServiceResult", "Create Station Result is ok but No Returned Station");
                        handler.sendEmptyMessage(-999);
                    }
                } else {
                    if (context != null) {
                        ToastHelper.showToast(context, R.string.mr_error_creating_station, Toast.LENGTH_SHORT);
                    }
                    // Any non-zero response shows an error toast when a context exists, then ends
                    // the command with -999.
                    handler.sendEmptyMessage(-999);
                }
                break;

            case 210:
                Logger.error(LOG_TAG, "onMusicServiceResult", "Update Station (" + responseType + ")");
                // These locals hide the inherited fields of the same name and are used only in the
                // failure log.
                String trackId = data.getStringExtra("responseData2");
                String stationId = data.getStringExtra("responseData4");
                if (responseType == 0) {
                    pendingAdd = true;
                    handler.sendEmptyMessage(1600);
                } else {
                    Logger.error(getLogTag(), "onServiceResult", "update station (id: " + stationId + ", TrackID: " + trackId + ") to DB was unsuccessful.");
                    handler.sendEmptyMessage(-999);
                }
                break;
            // Only logs the updated station; no handler message is sent for this code.
            case 214:
                Station myStation = null;
                if (data.getParcelableExtra("responseData") != null) {
                    myStation = data.getParcelableExtra("responseData");
                    if (myStation != null) {
                        Logger.debug(getLogTag(), "onServiceResult", "update station (id: " + myStation.getStationId() + ", name: " + myStation.getStationTitle() + ") to DB was successful.");
                    }
                }
                break;

            default:
                // Result codes not handled here go to the parent class.
                super.onResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only when the parent handled the message; a 1800 handled here still reports
        // false.
        boolean handled = true;
        if (!super.handleMessage(msg)) {
            handled = false;
            switch (msg.what) {
                case 1800:
                    showSpotlightDialog();
                    break;
            }
        }

        return handled;
    }

    @Override
    public CreateStationByShare.ICreateStationByShare getShareCallback() {
        // Confirming starts creation; both choices drop the dialog reference.
        return new CreateStationByShare.ICreateStationByShare() {
            @Override
            public void onDialogCreateStationClick() {
                showMaxStationsDialog();
                shareDialog = null;
            }

            @Override
            public void onDialogCancelClick() {
                shareDialog = null;
            }

            @Override
            public String getStationName() {
                // Name precedence is the link's station name, then the track name, then the artist
                // name; with no station name, artist "A" and track "T", the result is "T".
                String name = "";
                if (!TextUtils.isEmpty(stationName)) {
                    name = stationName;
                } else {
                    name = artistName;
                    if (!TextUtils.isEmpty(trackName))
                        name = trackName;
                }
                return name;
            }
        };
    }

    /**
     * Asks the station table for a unique variant of the name and falls back to the given name
     * when it returns nothing.
     */
    private String resolveAlias(String name) {
        String newName = MyStationTable.getInstance().uniqueStationName(name);

        return !TextUtils.isEmpty(newName) ? newName : name;
    }

    /**
     * Needs a station stored by a 207 reply and a bound service; if either is missing it ends with
     * -999.
     */
    private void showSpotlightDialog() {
        if (hiddenStation == null) {
            Logger.error(getLogTag(), "executeUpdateStation", "Parameter has empty");
            handler.sendEmptyMessage(-999);
        } else if (musicService == null) {
            Logger.error(getLogTag(), "executeUpdateStation", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
        } else {
            // Refers to the same object as `hiddenStation`, so the edits below change the stored
            // station too.
            Station station = hiddenStation;
            if (!TextUtils.isEmpty(stationName)) {
                station.setStationTitle(resolveAlias(stationName));
            }

            // Link seeds replace the seeds returned by creation; without a seed list the station
            // is sent with no seeds.
            station.clearSeeds();

            if (mediaItems != null && mediaItems.size() > 0) {
                Logger.debug(LOG_TAG, "executeUpdateStation", "update mystation MultiSeed ");
                for (int i = 0; i < mediaItems.size(); ++i) {
                    // Each seed is made with type 1 and tied to this station's id.
                    Seed seed = Seed.create(1, mediaItems.get(i).seedId, mediaItems.get(i).seedName, mediaItems.get(i).seedInfo, station.getStationId());
                    station.addSeed(seed);
                }
            }

            musicService.updatePersonalStations(requestCode, station, targetId, playable);
        }
    }

    /**
     * Guards the station limit before creating: with a limit of 10 and 10 stations it posts 2000
     * and creates nothing.
     */
    private void showMaxStationsDialog() {
        Logger.debug(LOG_TAG, "startDeepLinkCmd", "Action(" + action + ") StationName(" + stationName + ") StationID(" + stationId + ") Artist(" + artistName + ")ID(" + artistId + ") Track(" + trackName + ")ID(" + trackId + ") playable(" + playable + ") TargetId(" + targetId + ") Provider(" + provider + ") SeedList num(" + ((mediaItems != null) ? mediaItems.size() : 0) + ")");
        // Check Music Radio Service
        if (musicService == null) {
            Logger.error(LOG_TAG, "startDeepLinkCmd", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
            return;
        }

        // get current number of "My Stations"
        int curNumStations = musicService.getMyStationCount(requestCode);
        // if current station count reaches max station count
        if (curNumStations >= MaximumMyStationsReachedDialog.getMyStationLimit()) {
            Logger.error(LOG_TAG, "startDeepLinkCmd", "Station count over " + MaximumMyStationsReachedDialog.getMyStationLimit());
            handler.sendEmptyMessage(2000);
        } else {
            String seedType;

            // An artist object is always built, even when only a track seed is complete.
            Artist artist = new Artist(artistId, artistName);

            Track track = null;
            // A track seed ("02") needs both the track id and the name; otherwise an artist seed
            // ("01") is requested.
            if (!TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(trackName)) {
                seedType = "02";
                // Track Seed
                track = new Track();
                track.setProviderType(provider);
                track.setTrackId(trackId);
                track.setTrackTitle(trackName);
                track.addArtist(artist);
            } else {
                // Artist Seed
                seedType = "01";
            }

            Logger.debug(LOG_TAG, "startDeepLinkCmd", "start create station SeedType (" + seedType + ") Artist(" + artistName + ") + Track(" + trackName + ")");

            // The service answers through `onResult` with the request code set on this command.
            musicService.createPersonalStation(requestCode, provider, seedType, artist, track);
        }
    }

    @Override
    protected String getShareSuffix() {
        // A seed list wins; otherwise, only for create or createplay actions, the kind depends on
        // whether `trackId` is set, and other actions give an empty suffix. Each suffix starts
        // with a space.
        String suffix = "";
        if (mediaItems != null && mediaItems.size() > 0) {
            suffix += " multi-seed";
        } else if (action.equalsIgnoreCase("create") || action.equalsIgnoreCase("createplay")) {
            if (TextUtils.isEmpty(trackId)) {
                suffix += " artist-seed";
            } else {
                suffix += " track-seed";
            }
        }

        return suffix;
    }

    @Override
    protected void addExtras(HashMap<String, String> logs) {
        // Values may be null; `HashMap` accepts null values.
        logs.put("ShareDeepLinkTargetID", targetId);
        logs.put("TrackArtistID", artistId);
        logs.put("TrackArtistName", artistName);
        logs.put("TrackID", trackId);
        logs.put("TrackName", trackName);
    }

}
