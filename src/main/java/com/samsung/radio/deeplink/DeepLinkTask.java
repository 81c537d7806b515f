/*
 * Runs one deep link command in the background against two service clients: one for stations and
 * the user's library, and one for playback. Before execution it binds both. The worker thread then
 * polls until both are bound and a result callback is registered, and only then runs the command
 * loop. Commands that send asynchronous service requests block on a latch until the callback
 * reports a result through notifyResult. A command may replace itself with a follow-up code so the
 * loop runs again, and after execution the callback is unregistered and both services are unbound.
 */
package com.samsung.radio.deeplink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.dialog.SpotlightStationAddedDialog;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Seed;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class to handling DeepLink Commands
 */
public class DeepLinkTask extends AsyncTask implements ServiceConnection {
    private static final String TAG_NAME = "MusicRadioDeepLinkAsyncTask";

    /**
     * Listener for DeepLinkTask
     */
    public interface Listener {
        /**
         * Both overloads are called from the worker thread and from the binder callback, not only
         * from UI-thread steps, so an implementation may be invoked off the main thread.
         */
        public void showMessage(int resId);

        /**
         * Receives text that is already formatted with a count or a station name, for cases where
         * a resource id alone cannot carry the value.
         */
        public void showMessage(String message);
    }

    private Listener listener;

    // Frequently used class member variables
    private int musicServiceAppId = -2; // -2: callback not registered yet
    /**
     * Holds the current command code. The run methods overwrite it with a follow-up code or 0, and
     * runCommand reads it again on each pass of the loop.
     */
    private int command = 0;
    /**
     * A fresh latch is created by waitForResult for each wait and cleared by notifyResult, so it
     * is non-null only while a command is blocked.
     */
    protected CountDownLatch latch;
    /**
     * Caps how many times runCommand can chain to a follow-up command; it is decremented on each
     * pass that asks to continue.
     */
    private int loopCount = 0;
    private int result = -1; // -1: no result received yet

    // variables received from outside class
    private DeepLinkHandler.DeepLinkParams deepLinkInfo;
    /**
     * Both clients are obtained in onPreExecute and set to null in onPostExecute; the callback and
     * the run methods use them in between.
     */
    private MusicRadioRemoteClient musicRadioService = null;
    private PlaybackClient playbackService = null;
    private Context context;


    /**
     * Constructor for DeepLinkTask
     *
     * @param context
     * @param listener
     */
    public DeepLinkTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // Resets the sentinels. The -2 value keeps isServiceNotReady waiting until
        // onServiceConnected registers the callback, and -1 marks that no result is pending.
        musicServiceAppId = -2;
        result = -1;
        // Gives the command loop a budget of 10 chained passes.
        loopCount = 10;
    }

    /**
     * set Command what they want to execute
     *
     * @param cmd
     */
    public void setCommand(int cmd) {
        // Must be called before execute, since doInBackground reads the command once the services
        // are ready. A code outside runCommand's four cases makes the loop end without doing
        // anything.
        command = cmd;
    }

    /**
     * Sets the deep link parameters
     *
     * @param deepLinkInfo deep link parameter sets
     */
    public void setDeepLinkInfo(DeepLinkHandler.DeepLinkParams deepLinkInfo) {
        // The callback also reads these params and writes the added station into them, so that the
        // later update result knows what to play.
        this.deepLinkInfo = deepLinkInfo;
    }

    @Override
    protected void onPreExecute() {
        Logger.debug(TAG_NAME, "onPreExecute", "Start");
        super.onPreExecute();

        // Runs on the UI thread before doInBackground. Both bind calls pass this task as the
        // ServiceConnection, so onServiceConnected can register the result callback.
        musicRadioService = MusicRadioRemoteClient.getInstance(context);
        playbackService = PlaybackClient.getInstance(context);
        if (musicRadioService != null && playbackService != null) {
            // The bind results are only logged; readiness is judged later through isBound in
            // isServiceNotReady.
            boolean bPlaybackClientBinded = playbackService.bindService2(this);
            boolean bMusicServiceBinded = musicRadioService.bindService2(this);
            Logger.debug(TAG_NAME, "onPreExecute", "Binding MusicRadioService(" + bMusicServiceBinded + ") or PlaybackService(" + bPlaybackClientBinded + ")");
        } else {
            Logger.debug(TAG_NAME, "BGThread", "MusicRadioService(null) or PlaybackService(null)");
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The readiness budget is 20 ticks of 500 ms each, about 10 seconds in total; nTime is
        // decremented even if the sleep is interrupted.
        int nTime = 20;
        // Confirm binded
        while (isServiceNotReady(nTime)) {
            // Wait 500 ms
            try {
                nTime--;
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // nTime is 0 only when the budget ran out before the services were ready, and then no
        // command runs. For example, services that become ready after 3 ticks leave nTime at 17,
        // and commands proceed.
        if (nTime > 0) {
            // Each pass that returns true has set a follow-up command. For example, 90500 with
            // isPlay becomes 90100, which may fall back to 90200, and the budget of 10 passes
            // stops any longer chain.
            Logger.debug(TAG_NAME, "doInBackground", "Service is connected.. gogo!!");
            while (runCommand()) loopCount--;

        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // release service
        if (musicRadioService != null) {
            // Runs on the UI thread after the commands finish; the callback is unregistered before
            // the music service is unbound.
            musicRadioService.unregisterCallback(musicServiceCallback);
            musicRadioService.unbindService2(this);
        }
        if (playbackService != null) {
            playbackService.unbindService2(this);
        }
        musicRadioService = null;
        playbackService = null;
        Logger.debug(TAG_NAME, "onPostExecute", "All Service is unbinded (" + musicServiceAppId + ") ");

        super.onPostExecute(result);
    }

    /**
     * Receives results of the asynchronous service requests, keyed by message code, and wakes the
     * waiting worker through notifyResult. A responseType of 0 is treated as success in every
     * case.
     */
    private IMusicRadioRemoteServiceCallback musicServiceCallback = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int appId, int msgKey, Intent intent) {
            if (intent == null) {
                Logger.debug(TAG_NAME, "onMusicServiceResult", "intent is empty");
                return;
            }
            // The value is -1 when the response carries no type, and each case then treats it like
            // any other non-zero failure.
            int errorType = intent.getIntExtra("responseType", -1);
            switch (msgKey) {
                case 207: // create personal station
                    // put to my station
                    Logger.debug(TAG_NAME, "onMusicServiceResult", "create station result => " + errorType);
                    // A spotlight station (type "2") wakes the worker right away after the
                    // message, but the add request below is still sent. Any other type leaves the
                    // worker waiting until the add result (case 212) notifies.
                    if (errorType == 0) {
                        Station createStation = intent.getParcelableExtra("responseData");
                        if (createStation != null) {
                            String stationType = createStation.getStationType();
                            if ("2".equals(stationType)) {
                                listener.showMessage(R.string.mr_spotlight_station_dialog_message);
                                notifyResult(errorType);
                            }
                            Logger.debug(TAG_NAME, "onMusicServiceResult", "start add to my station stationName(" + createStation.getStationTitle() + ")");
                            // Chains to the add request, whose result arrives as case 212.
                            musicRadioService.addToMyStations(musicServiceAppId, createStation, deepLinkInfo.origin, deepLinkInfo.isPlay);
                        }
                    } else {
                        listener.showMessage(R.string.mr_error_creating_station);
                        notifyResult(errorType);
                    }
                    break;
                case 212: // add to my stations
                    // responseData2 and responseData3 carry the station's old id and a toast flag,
                    // and both are passed unchanged to the update request.
                    Station AddedStation = intent.getParcelableExtra("responseData");
                    String stOldId = intent.getStringExtra("responseData2");
                    boolean showToast = intent.getBooleanExtra("responseData3", false);
                    if (AddedStation != null) {
                        if (errorType == 0) {
                            if (context != null) {
                                listener.showMessage(R.string.mr_added_my_stations);
                            }
                            // Stored so that the later update result (case 210 or 214) knows which
                            // station to play.
                            deepLinkInfo.station = AddedStation;
                            String trackName = deepLinkInfo.trackName;
                            ArrayList<DeepLinkHandler.StationSeed> seedList = deepLinkInfo.seedList;
                            // Needs to update station to have multiple seeds or new
                            // seed
                            if (!TextUtils.isEmpty(trackName) || (seedList != null && seedList.size() > 0)) {
                                if (!TextUtils.isEmpty(trackName)) {
                                    AddedStation.setTrackId(trackName);
                                }
                                // Seeds are cleared whenever a track name or a seed list is
                                // present, so a link that carries only a track ends with no seeds.
                                AddedStation.clearSeeds();
                                if (seedList != null && seedList.size() > 0) {
                                    Logger.debug(TAG_NAME, "onMusicServiceResult", "update mystation MultiSeed ");
                                    for (int i = 0; i < seedList.size(); i++) {
                                        // Each deep link seed becomes a seed of type 1 bound to
                                        // the added station's id, replacing the seeds cleared
                                        // above.
                                        AddedStation.addSeed(Seed.create(1, seedList.get(i).seedId,
                                                seedList.get(i).seedName, seedList.get(i).seedInfo, AddedStation.getStationId()));
                                    }
                                }
                                musicRadioService.updatePersonalStations(musicServiceAppId, AddedStation, stOldId, showToast);
                                // the waiting command is released by the update result
                                break;
                            } else if ("02".equals(AddedStation.getStationType())) {
                                // A type "02" station with neither a track nor seeds has its seeds
                                // cleared and is pushed to the server; the wait then ends on the
                                // case 214 result.
                                AddedStation.clearSeeds();
                                musicRadioService.updatePersonalStationToServer(musicServiceAppId, AddedStation);
                                break;
                            }
                        } else if (errorType == 4) {
                            // Error type 4 is the station-limit failure, and its message is
                            // formatted with 50 as the limit.
                            Logger.error(TAG_NAME, "addToMyStations", "Exceed Max Station");
                            String errString = String.format(context.getString(R.string.mr_max_my_station_dialog_message), 50);
                            listener.showMessage(errString);
                        } else {
                            listener.showMessage(R.string.mr_unableto_add_to_mystation);
                            Logger.error(TAG_NAME, "onServiceResult", "Adding station (id: " + AddedStation.getStationId() + ", name: " + AddedStation.getStationTitle() + ") to DB was unsuccessful.");
                        }
                    } else {
                        listener.showMessage(R.string.mr_unableto_add_to_mystation);
                    }
                    // Reached for every case 212 outcome that did not break out to an update
                    // request, and releases the worker with the error type.
                    notifyResult(errorType);
                    break;
                case 210: // update personal station
                case 214: // update personal station to server
                    Logger.debug(TAG_NAME, "onMusicServiceResult", "update mystation result => " + errorType);
                    String currentQueueId = intent.getStringExtra("responseData2");
                    if (errorType == 0) {
                        // Session is 1 when the link asked to play and 0 otherwise; both branches
                        // below use play type 2.
                        int session = deepLinkInfo.isPlay ? 1 : 0;
                        if (deepLinkInfo.station != null) {
                            if (currentQueueId != null && !currentQueueId.isEmpty()) {
                                // When a start track id is returned, it is passed in place of
                                // the station's own track id.
                                playbackService.playStation(deepLinkInfo.station.getStationId(), currentQueueId, session, 2, null);
                            } else {
                                playbackService.playStation(deepLinkInfo.station.getStationId(), deepLinkInfo.station.getTrackId(), session, 2, null);
                            }
                        }else{
                            Logger.debug(TAG_NAME, "onMusicServiceResult", "Station is empty ");
                        }
                    }
                    notifyResult(errorType);
                    break;
                case 220: // genre station by id
                    // This is the result of getGenreStationAndForcePlay, requested by
                    // executeOpenLastStation. On success the returned station is played with
                    // session 1 and play type 1.
                    if (errorType == 0) {
                        Station station = intent.getParcelableExtra("responseData");
                        playbackService.playStation(station.getStationId(), station.getStationTitle(), 1, 1, null);
                    }
                    else {
                        command = 90200;
                    }

                    notifyResult(errorType);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Only a connection whose class name matches the music service or its remote client
        // registers the callback. The returned app id ends the -2 wait in isServiceNotReady and is
        // passed with every later service request.
        if (componentName != null
                && (componentName.getClassName().equals(MusicRadioService.class.getName()) || componentName.getClassName().equals(MusicRadioRemoteClient.class.getName()))) {
            Logger.debug(TAG_NAME, "onServiceConnected", "component : " + componentName.getClassName().toString());
            musicServiceAppId = musicRadioService.registerCallback(musicServiceCallback);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * Returns true while ticks remain and any precondition is missing: the callback is not
     * registered (the app id is still -2), a client is null, or a client is not bound. At nTime 0
     * it returns false regardless, and doInBackground tells the two cases apart by the remaining
     * nTime.
     */
    private boolean isServiceNotReady(int nTime) {
        if (playbackService != null && musicRadioService != null) {
            Logger.debug(TAG_NAME, "BGThread", "Time Tick(" + nTime + ") mMusicServiceAppID(" + musicServiceAppId + ") MusicRadioService(" + musicRadioService.isBound() + ") PlaybackService(" + playbackService.isBound() + ")");
        } else {
            Logger.debug(TAG_NAME, "BGThread", "Time Tick(" + nTime + ") mMusicServiceAppID(" + musicServiceAppId + ") MusicRadioService(null) PlaybackService(null)");
        }
        return (nTime > 0)
                && ((musicServiceAppId == -2)
                        || playbackService == null || !playbackService.isBound()
                        || musicRadioService == null || !musicRadioService.isBound());
    }

    /**
     * Blocks the worker for up to 20 seconds waiting for the callback's notifyResult; a timeout or
     * an interrupt only lets it continue. If a result has already arrived (result is not -1), it
     * returns without waiting, and in either case result is reset to -1 for the next request.
     */
    private void waitForResult() {

        if (result == -1) {
            // A new latch is needed for each wait, because notifyResult discards the old one after
            // counting it down.
            latch = new CountDownLatch(1);

            try {
                Logger.debug(TAG_NAME, "waitAsync", "Wating for result of command(" + command + ") Loop(" + loopCount + ")");
                if (!latch.await(20, TimeUnit.SECONDS)) {
                    Logger.debug(TAG_NAME, "waitAsync", "Waiting is failed");
                }
            } catch (InterruptedException e) {
            }
        }
        result = -1;
    }

    /**
     * Storing the result before touching the latch lets a waitForResult that has not yet created
     * its latch skip the wait.
     */
    private void notifyResult(int result) {
        this.result = result;
        // With no latch present, only the stored result remains. For example, a spotlight success
        // in case 207 notifies once and the following case 212 result notifies again, and that
        // second call may find the latch null.
        if (latch != null) {
            // Release
            latch.countDown();
            Logger.debug(TAG_NAME, "awakeAsync", "Awake command(" + command + ") mCount(" + latch.getCount() + ")");
            latch = null;
        } else {
            Logger.error(TAG_NAME, "awakeAsync", "mCountDown is null");
        }
    }

    /**
     * Dispatches the current command once. The return value asks doInBackground for another pass,
     * which is granted only while loopCount is above 0.
     */
    public boolean runCommand() {
        boolean working = false;
        // Copies the fields into locals, so a run method that changes this.command does not affect
        // this pass's dispatch.
        Context context = this.context;
        int command = this.command;
        DeepLinkHandler.DeepLinkParams deepLink = this.deepLinkInfo;
        Logger.debug(TAG_NAME, "working", "command(" + this.command + ") Loop(" + loopCount + ")");
        switch (command) {
            case 90100: // play station
                working = executePlayStation(deepLink);
                break;
            case 90500: // add station to library
                working = executeAddStation(deepLink);
                break;
            case 90200: // open last station of spotlights
                working = executeOpenLastStation(context);
                break;
            case 90300: // create station and play
                working = executeCreateStationPlay(context, deepLink);
                break;
        }

        // For example, with loopCount at 1 a follow-up request still returns false, so the chained
        // command is not run.
        return working && loopCount > 0;
    }

    /**
     * Creates a personal station from the link's fields: title and trackId become the seed track's
     * name and id, link and message become the artist id and name, and type becomes the provider.
     * It checks the station limit, requires both artist fields, and then waits on the creation
     * chain driven by the callback (207, then 212, possibly 210 or 214, which plays the station).
     * Every path returns false, so nothing is chained by the loop.
     */
    private boolean executeCreateStationPlay(Context context, DeepLinkHandler.DeepLinkParams deepLinkExeInfo) {
        if (deepLinkExeInfo == null) {
            Logger.error(TAG_NAME, "executeCreateStationPlay", "deepLinkExeInfo is empty");
            listener.showMessage(R.string.mr_error_creating_station);
        } else {
            String seedName = deepLinkExeInfo.title;
            String seedId = deepLinkExeInfo.trackId;
            String artistId = deepLinkExeInfo.link;
            String artistName = deepLinkExeInfo.message;
            String providerName = deepLinkExeInfo.type;

            // check the station limit
            if (musicRadioService.getMyStationCount(musicServiceAppId) >= MaximumMyStationsReachedDialog.getMyStationLimit()) {
                // At or above the limit, the formatted limit message is shown and no creation
                // request is sent.
                Logger.error(TAG_NAME, "executeCreateStationPlay", "station number is over (" + MaximumMyStationsReachedDialog.getMyStationLimit() + ")");
                String errString = String.format(context.getString(R.string.mr_max_my_station_dialog_message), MaximumMyStationsReachedDialog.getMyStationLimit());

                listener.showMessage(errString);
                command = 0;
            } else {
                if (TextUtils.isEmpty(artistId) || TextUtils.isEmpty(artistName)) {
                    Logger.error(TAG_NAME, "executeCreateStationPlay", "artist parament is not enough (" + artistId + " | " + artistName + ")");
                    listener.showMessage(R.string.mr_error_creating_station);
                    command = 0;
                    return false;
                }

                // Make create station parament
                String seedType = "01";
                // Seed type "01" means an artist-only seed. Type "02" is used when both a seed
                // name and a seed id are present, and adds a track that carries the artist.
                Track seedTrack = null;
                Artist artist = new Artist(artistId, artistName);
                if (!TextUtils.isEmpty(seedName) && !TextUtils.isEmpty(seedId)) {
                    seedType = "02";
                    seedTrack = new Track();
                    seedTrack.setProviderType(providerName);
                    seedTrack.setTrackTitle(seedName);
                    seedTrack.setTrackId(seedId);
                    seedTrack.addArtist(artist);
                    Logger.debug(TAG_NAME, "executeCreateStationPlay", "start create station SeedType (" + "02" + ")" + "Artist(" + artistName + ") + Track(" + seedId + ")");
                } else {
                    Logger.debug(TAG_NAME, "executeCreateStationPlay", "start create station SeedType (" + "01" + ") Artist(" + artistName + ")");
                }
                // This call is asynchronous; its result arrives as case 207, and waitForResult
                // blocks until the chain notifies or 20 seconds pass.
                musicRadioService.createPersonalStation(musicServiceAppId, providerName, seedType, artist, seedTrack);
                waitForResult();
                command = 0;
            }
            return false;
        }
        return false;
    }

    /**
     * Adds the station named by artistId to my stations. It returns true only after setting
     * command 90100 to play next: for an already-added station with host "addplay", or after an
     * add when isPlay is set. Every other path sets command to 0 and returns false.
     */
    private boolean executeAddStation(DeepLinkHandler.DeepLinkParams deepLinkExeInfo) {
        boolean bGoPlay = false;
        if (deepLinkExeInfo != null && !TextUtils.isEmpty(deepLinkExeInfo.artistId)) {
            // check duplication station
            if (musicRadioService == null) {
                Logger.error(TAG_NAME, "executeAddStation", "UnExpected Error Service is null");
                command = 0;
                return bGoPlay;
            }

            if (musicRadioService.checkContainingMyStation(musicServiceAppId, deepLinkExeInfo.artistId)) {
                // The host must equal "addplay" exactly, with matching case, for an already-added
                // station to be played instead of ending here.
                Logger.error(TAG_NAME, "executeAddStation", "Station(" + deepLinkExeInfo.artistId + ") is already added");
                // This compares the host text, so any String holding "addplay" matches.
                if ("addplay".equals(deepLinkExeInfo.host)) {
                    // already added but needs to be played
                    command = 90100;
                    return true;
                }
                command = 0;
                return bGoPlay;
            }

            Station station = null;
            // A station already stored on the params, such as one written by the callback, is used
            // before looking the station up by id.
            if (deepLinkExeInfo.station != null) {
                station = deepLinkExeInfo.station;
            } else {
                station = musicRadioService.getStationById(musicServiceAppId, deepLinkExeInfo.artistId);
            }

            // Spotlight stations (type "2") skip the visibility check when
            // SpotlightStationAddedDialog.shouldShow() is true. A missing station ends here with a
            // message.
            if (station == null || ("2".equals(station.getStationType()) && SpotlightStationAddedDialog.shouldShow())) {
                if (station == null) {
                    Logger.error(TAG_NAME, "executeAddStation", "Station is not available");
                    listener.showMessage(R.string.mr_removed_spotlight_station_dialog_message);
                    command = 0;
                    return bGoPlay;
                }
                listener.showMessage(R.string.mr_spotlight_station_dialog_message);
                musicRadioService.addToMyStations(musicServiceAppId, station, deepLinkExeInfo.origin, deepLinkExeInfo.isPlay);
                waitForResult();
                if (deepLinkExeInfo.isPlay) {
                    // Station is added
                    // need to play it
                    command = 90100;
                    return true;
                }
                command = 0;
                return bGoPlay;
            }
            deepLinkExeInfo.station = station;
            // The hosts "create" and "createplay" (in any case) bypass the visibility check. Other
            // hosts need a visible station, or else the user is asked to retry with the genre
            // name; host must be non-null at this point.
            if (!deepLinkExeInfo.host.equalsIgnoreCase("create")&& !deepLinkExeInfo.host.equalsIgnoreCase("createplay") && !musicRadioService.isVisibleStation(musicServiceAppId, station.getStationId())) {
                Logger.error(TAG_NAME, "executeAddStation", "Not visible Station");
                String stationName = musicRadioService.getGenreName(musicServiceAppId, deepLinkExeInfo.artistId);
                String errString = String.format(context.getString(R.string.mr_deep_link_add_dial_try_again), stationName);
                listener.showMessage(errString);
            } else {
                musicRadioService.addToMyStations(musicServiceAppId, station, deepLinkExeInfo.origin, deepLinkExeInfo.isPlay);
                waitForResult();
                if (deepLinkExeInfo.isPlay) {
                    // Station is added
                    // need to play it
                    command = 90100;
                    return true;
                }
            }
            command = 0;

        } else {
            Logger.error(TAG_NAME, "executeAddStation", "Parameter has empty");
            command = 0;
        }
        return bGoPlay;
    }

    /**
     * Plays the station in artistId, starting from the track id held in title, with session 1;
     * genre stations use play type 1 and others use 2. If the id is empty, unknown or not visible,
     * it switches to 90200 and returns true, so the loop opens the first spotlight station
     * instead.
     */
    private boolean executePlayStation(DeepLinkHandler.DeepLinkParams deeplinkParam) {
        String stationId = deeplinkParam.artistId;
        String trackId = deeplinkParam.title;
        // play only a station that exists and is visible
        if (!TextUtils.isEmpty(stationId) && musicRadioService.isExistStation(musicServiceAppId, stationId)
                && musicRadioService.isVisibleStation(musicServiceAppId, stationId)) {
            int playType = 2;
            if (musicRadioService.isGenreStation(musicServiceAppId, stationId)) {
                playType = 1;
            }

            playbackService.playStation(stationId, trackId, 1, playType, null);
            command = 0;
        } else {
            command = 90200;
            return true;
        }
        return false;
    }

    /**
     * Requests the first spotlight station with force-play and waits for its result (case 220),
     * which plays it; with no spotlight id, no request is sent. It always returns false, ending
     * the chain.
     */
    private boolean executeOpenLastStation(Context context) {

        String spotlightStationId = musicRadioService.getFirstSpotLightStationId(musicServiceAppId);

        if(spotlightStationId != null && !spotlightStationId.isEmpty()){
            musicRadioService.getGenreStationAndForcePlay(musicServiceAppId, spotlightStationId, true);
            waitForResult();
        }
        command = 0;

        return false;
    }
}
