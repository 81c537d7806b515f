/*
 * Runs a station deep link as a chain of handler messages: execute checks the service, action and
 * station ID and posts the first step, handleMessage sends each step code to its method, and
 * onResult turns music-service replies (add to my stations, hidden-station lookup) into further
 * messages. The steps share state through the fields: stationId and trackId name what will be
 * played, hiddenStation caches the resolved Station, and pendingAdd and playable are passed on to
 * playback. The shown paths end the command by sending -999. After play is requested, a background
 * PlayVerifyThread watches player broadcasts for up to 30 seconds, asks for play once more if no
 * track change arrives, and clears itself from playVerifier when its run ends.
 */
package com.samsung.radio.deeplink3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.deeplink.DeepLinkHandler.StationSeed;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.dialog.SpotlightStationAddedDialog;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StationDeepLinkCommand extends DeepLinkCommand{
    private static final String TAG = StationDeepLinkCommand.class.getSimpleName();
    /**
     * Passed to deepLinkPlayStation; set true once the station is known to be in, or is being
     * added to, my stations, and false on the direct play paths in execute.
     */
    protected boolean pendingAdd;
    /**
     * Computed once from the action by isPlayAction; passed to both addToMyStations and
     * deepLinkPlayStation.
     */
    protected boolean playable;
    protected String action;
    protected String trackId;
    protected String stationId;
    /**
     * Only ever set to null in this class; a non-empty value makes handleStationResult send 1800
     * instead of playing, and reset logs it.
     */
    protected String stationName;
    /**
     * Cache of the resolved target Station, filled by addStation, the spotlight dialog or a 224
     * hidden-station reply; addDelayedStation adds whatever it holds.
     */
    protected Station hiddenStation;
    /**
     * Passed to the analytics share event; when non-null and non-empty it diverts
     * handleStationResult the same way a stationName does.
     */
    protected ArrayList<StationSeed> mediaItems;
    /**
     * Current verifier thread; the thread itself sets this back to null when its run ends.
     */
    private PlayVerifyThread playVerifier;

    /**
     * Remaining one-second retries while a prefetch is in progress and the station cannot be
     * found; starts at 5 and counts down in addStation.
     */
    private int retryCount;

    /**
     * Reads stationid and trackid from the URI query through DeepLinkUtils; the other state starts
     * empty and is filled in by later steps.
     */
    public StationDeepLinkCommand(Handler handler, String action, Context context, Uri uri) {
        super(handler, context, uri);
        this.playable = isPlayAction(action);
        this.pendingAdd = false;
        this.stationId = DeepLinkUtils.getDeepLinkCmd("stationid", uri);
        this.trackId = DeepLinkUtils.getDeepLinkCmd("trackid", uri);
        this.action = action;
        this.hiddenStation = null;
        this.mediaItems = null;
        this.retryCount = 5;
        this.stationName = null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void reset() {
        // Logs the deep link command for big data
        try {
            String shareName = DeepLinkUtils.getShareName(this.origin);
            if (TextUtils.isEmpty(shareName)) {
                Logger.debug(TAG, "loggingBigData", "origin is empty");
            } else {
                String stationType = null;
                String genreId = null;
                String genreName = null;

                HashMap<String, String> extras = new HashMap<>();
                // With the default empty suffix the value reads DeepLink cmd(<action>); subclasses
                // change it through getShareSuffix.
                extras.put("ShareDeepLinkCMD", "DeepLink cmd(" + this.action + getShareSuffix() + ")");
                extras.put("ShareDeepLinkCMDAction", this.action);
                extras.put("SharePlatform", shareName);
                extras.put("ShareDeepLinkTargetName", "N/A");
                extras.put("StationID", this.stationId);
                extras.put("StationName", this.stationName);

                // The station type is looked up only when a station ID is present, and genre only
                // for isType01 stations; otherwise these keys are stored with null values.
                if (!TextUtils.isEmpty(this.stationId)) {
                    Station station = this.musicService.getStationById(this.requestCode, this.stationId);
                    if (station != null) {
                        stationType = station.getStationType();
                        if (station.isType01()) {
                            genreName = station.getGenreName();
                            genreId = station.getGenreId();
                        }
                    }
                }

                extras.put("StationType", stationType);
                extras.put("GenreId", genreId);
                extras.put("GenreName", genreName);

                // The subclass hook runs after the base keys are put, so it can add or overwrite
                // them before the event is sent.
                this.addExtras(extras);

                if (this.context != null) {
                    AnalyticsLogger.getInstance(this.context.getApplicationContext()).logShareEvent("1000", "2206", extras, this.mediaItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void execute(RadioDialFragment fragment) {
        this.dialogFragment = fragment;
        Logger.debug(TAG, "startDeepLinkCmd", "Action(" + action + ") StationID(" + this.stationId + ") TrackID(" + this.trackId + ") playable(" + playable + ")");

        // -999 ends the command
        if (this.musicService == null) {
            Logger.error(TAG, "startDeepLinkCmd", "UnExpected Error Service is null");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        if (TextUtils.isEmpty(this.action)) {
            Logger.error(TAG, "startDeepLinkCmd", "Action is Empty");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        if (TextUtils.isEmpty(this.stationId)) {
            this.pendingAdd = false;
            if (isPlayAction(action)) {
                this.handler.sendEmptyMessage(1600);
            } else {
                this.handler.sendEmptyMessage(-999);
            }
            return;
        }

        // With a null context the existence check is skipped and the station goes straight to the
        // visibility check.
        if ((context != null) && !this.musicService.isExistStation(this.requestCode, this.stationId)) {
            Logger.debug(TAG, "startDeepLinkCmd", "stationId: " + this.stationId + " is not available");
            if (context != null) {
                ToastHelper.showToast(context, R.string.mr_deep_link_station_expired, Toast.LENGTH_LONG);
            }

            // falls back to playing the spotlight station
            this.handler.sendEmptyMessage(1000);
            return;
        }

        if (!this.musicService.isVisibleStation(this.requestCode, this.stationId)){
            Logger.debug(TAG, "startDeepLinkCmd", "stationId: " + this.stationId + " is not visible");
            this.handler.sendEmptyMessage(1700);
            return;
        }

        // Visible stations play without being added, so pendingAdd stays false.
        this.pendingAdd = false;
        this.handler.sendEmptyMessage(1600);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        this.stationId = null;
        this.trackId = null;
        Logger.debug(getLogTag(), "release", "DeepLink is released");
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean shouldFinish() {
        boolean isFinished = true;

        if(!TextUtils.isEmpty(this.stationId)){
        			Station station = this.musicService.getStationById(this.requestCode, this.stationId);
        			if(station != null){
        			    Logger.debug(getLogTag(), "isPlayableStation", "Station("+station.getStationTitle()+") is existed");
        			}else{
        			    isFinished = false;
        			}
        		}
        return isFinished;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandled = true;
        switch (msg.what) {
        case 2100:
            this.showSpotlightDialog();
            break;
        case 2000:
            this.showMaxStationsDialog();
            break;
        case 1710:
            this.addDelayedStation();
            break;
        case 1700:
            this.addStation();
            break;
        case 1600:
            this.playStation();
            break;
        case 1000:
            this.playSpotlight();
            break;
        case -997:
            // station expired
            if (context != null) {
                ToastHelper.showToast(context, R.string.mr_deep_link_station_expired,  Toast.LENGTH_SHORT);
            }
            // Expiry still ends the command after the toast.
            this.handler.sendEmptyMessage(-999);
            break;
        default:
            isHandled = false;
            break;
        }
        return isHandled;
    }

    /**
     * Called once a station is confirmed in my stations. Because && binds tighter than ||, a
     * non-empty stationName alone, or a non-null non-empty mediaItems, sends 1800 instead of
     * playing; otherwise pendingAdd is set and play is requested through 1600.
     */
    private void handleStationResult(Station station) {
        Logger.debug(getLogTag(), "onMusicServiceResult", "StationName(" + this.stationName + ")");

        if (!TextUtils.isEmpty(this.stationName) || (this.mediaItems != null) &&(this.mediaItems.size() > 0)) {
            this.handler.sendEmptyMessage(1800);
            return;
        }

        this.pendingAdd = true;
        // For stations of type "02" the seeds are cleared and the station is sent to the server
        // before play is requested.
        if ("02".equals(station.getStationType())) {
            station.clearSeeds();
            this.musicService.updatePersonalStationToServer(this.requestCode, station);
        }

        this.handler.sendEmptyMessage(1600);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent intent) {
        int responseType = intent.getIntExtra("responseType", -1);
        switch (resultCode) {
        case 212: // add to my stations
            Logger.error(getLogTag(), "onMusicServiceResult", "Add to MyStation ("+responseType+")");
            Station station = intent.getParcelableExtra("responseData");

            if (responseType == 0) {
                if (context != null) {
                    ToastHelper.showToast(context, R.string.mr_added_my_stations, Toast.LENGTH_LONG);
                }
                handleStationResult(station);
            } else {
                // A responseType of 4 means the my-stations limit was hit, shown through the 2000
                // dialog step.
                if( 4 == responseType ){
                    Logger.error(getLogTag(), "addToMyStations", "Exceed Max Station");
                    this.handler.sendEmptyMessage(2000);
                } else {

                    if (station != null) {
                        // A failed add for a station that is already in my stations is treated
                        // like a success.
                        if(this.musicService.checkContainingMyStation(this.requestCode, this.stationId)) { // If Already has been added
                            Logger.error(getLogTag(), "onServiceResult", "Adding station (id: " + station.getStationId() + ", name: " + station.getStationTitle() + ") is existed");
                            handleStationResult(station);
                            return;
                        }else{
                            if (this.context != null) {
                                Logger.error(getLogTag(), "onServiceResult", "Adding station (id: " + station.getStationId() + ", name: " + station.getStationTitle() + ") to DB was unsuccessful.");
                                ToastHelper.showToast(this.context, R.string.mr_unableto_add_to_mystation, Toast.LENGTH_LONG);
                            }
                        }
                    }
                    // Reached for any other failure, including a reply with no station in it.
                    this.handler.sendEmptyMessage(-999);
                }
            }
            break;
        case 224: // hidden station lookup
            Logger.error(getLogTag(), "onMusicServiceResult", "Get Hidden Station (" + responseType + ")");
            if (responseType == 0) {
                // Caching the station lets the repeated 1700 step find it in hiddenStation instead
                // of asking the service again.
                this.hiddenStation = intent.getParcelableExtra("responseData");
                this.handler.sendEmptyMessage(1700);
            } else {
                Logger.error(getLogTag(), "onMusicServiceResult", "Get Hidden Station has error ");
                // A failed lookup goes through -997, which shows the expired toast and ends.
                this.handler.sendEmptyMessage(-997);
            }
            break;
        default:
            break;
        }
    }

    /**
     * While the spotlight-added dialog is up, buffering progress is hidden; a positive click shows
     * it again and schedules the delayed add (1710) two seconds later.
     */
    private void showSpotlightDialog() {
        if (this.fragmentManager == null) {
            Logger.error(getLogTag(), "executeWarningSpotLightMaking", "Parameter has empty");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        if (this.dialogFragment != null) {
            this.dialogFragment.hideBufferingProgress();
        }

        SpotlightStationAddedDialog dialog = new SpotlightStationAddedDialog();
        dialog.setSpotlightAddedDialogListener(new SpotlightStationAddedDialog.SpotlightAddedDialogListener() {

            @Override
            public void onDialogPositiveClick(SpotlightStationAddedDialog dialog) {
                Station station = null;
                // Reuses the station cached by addStation or a hidden lookup, and caches a fresh
                // lookup so addDelayedStation finds it.
                if (StationDeepLinkCommand.this.hiddenStation != null) {
                    station = StationDeepLinkCommand.this.hiddenStation;
                } else {
                    if (StationDeepLinkCommand.this.musicService == null) {
                        Logger.error(getLogTag(), "onDialogPositiveClick", "UnExpected Error Service is null");
                        StationDeepLinkCommand.this.handler.sendEmptyMessage(-999);
                        return;
                    }
                    station = StationDeepLinkCommand.this.musicService.getStationById(StationDeepLinkCommand.this.requestCode, StationDeepLinkCommand.this.stationId);
                    StationDeepLinkCommand.this.hiddenStation = station;
                }

                if (station == null) {
                    Logger.error(getLogTag(), "executeWarningSpotLightMaking", "Station is empty");
                    StationDeepLinkCommand.this.handler.sendEmptyMessage(-999);
                    return;
                }
                StationDeepLinkCommand.this.handler.sendEmptyMessageDelayed(1710, 2000);
                if (StationDeepLinkCommand.this.dialogFragment != null) {
                    StationDeepLinkCommand.this.dialogFragment.showBufferingProgress();
                }
            }

        });

        dialog.show(this.fragmentManager, null);
    }

    /**
     * Shows the limit dialog and then ends the command whether or not the dialog could be shown;
     * exceptions from show are printed and swallowed.
     */
    private void showMaxStationsDialog() {
        if (this.fragmentManager == null) {
            Logger.error(getLogTag(), "executeMaxReachStation", "Parameter has empty");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        try {
        				  MaximumMyStationsReachedDialog dialog = new MaximumMyStationsReachedDialog();
                    dialog.show(this.fragmentManager, "MaximumMyStationsReachedDialog");
        }catch(Exception e){
        				  e.printStackTrace();
        }
        this.handler.sendEmptyMessage(-999);
    }

    /**
     * Runs 2000 ms after addStation or the spotlight dialog posts 1710. It needs a dialog fragment
     * and a cached hiddenStation, asks the service to add that station, and the outcome comes back
     * through onResult with result code 212.
     */
    private void addDelayedStation() {
        if ((this.dialogFragment == null) || (this.hiddenStation == null)) {
            Logger.error(getLogTag(), "executeDelayedAddStation", "Parameter has empty");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        if (this.musicService == null) {
            Logger.error(getLogTag(), "executeDelayedAddStation", "UnExpected Error Service is null");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        if (this.hiddenStation == null) {
            this.hiddenStation = this.musicService.getStationById(this.requestCode, this.stationId);
            if (this.hiddenStation == null) {
                Logger.error(getLogTag(), "executeDelayedAddStation", "getting Station has error");
                this.handler.sendEmptyMessage(-999);
                return;
            }
        }

        this.musicService.addToMyStations(this.requestCode, this.hiddenStation, this.trackId, this.playable);
    }

    /**
     * Decides how to add a station that exists but is not visible. If it is already in my stations
     * it is played with pendingAdd set; otherwise the station is resolved and the spotlight
     * dialog, the limit dialog or a delayed add is chosen.
     */
    private void addStation() {
        if ((this.dialogFragment == null) || TextUtils.isEmpty(this.stationId)) {
            Logger.error(getLogTag(), "executeAddStation", "Parameter has empty");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        if (this.musicService == null) {
            Logger.error(getLogTag(), "executeAddStation", "UnExpected Error Service is null");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        if (this.musicService.checkContainingMyStation(this.requestCode, this.stationId)) { // If Already has been added
            this.pendingAdd = true;
            this.handler.sendEmptyMessage(1600);
            return;
        }

        Station station = null;
        if (this.hiddenStation != null) {
            station = this.hiddenStation;
        } else {
            station = this.musicService.getStationById(this.requestCode, this.stationId);
            this.hiddenStation = station;  /* cache */
        }

        if (station != null) {
            // Genre type "2" stations show the spotlight dialog first when
            // SpotlightStationAddedDialog.shouldShow allows it; the add then waits for the
            // dialog's positive click.
            if (("2".equals(station.getGenreType())) && (SpotlightStationAddedDialog.shouldShow())) {
                this.handler.sendEmptyMessage(2100);
            } else {
                int stationCount = this.musicService.getMyStationCount(this.requestCode);
                int myStationLimit = MaximumMyStationsReachedDialog.getMyStationLimit();
                // The comparison is >=, so a count already equal to the limit shows the limit
                // dialog instead of adding.
                if (stationCount >= myStationLimit) {
                    Logger.error(getLogTag(), "executeAddStation", "Station count over " + MaximumMyStationsReachedDialog.getMyStationLimit());
                    this.handler.sendEmptyMessage(2000);
                } else {
                    this.pendingAdd = true;
                    // The add runs two seconds later through 1710, with pendingAdd already true
                    // for the play that follows.
                    this.handler.sendEmptyMessageDelayed(1710, 2000);
                }
            }
        } else {
            // The station may be absent because prefetch has not finished; the preference defaults
            // to true when unset, so an unset flag also leads to retries.
            boolean isPrefetchRequesting = PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_is_requesting", true);
            if (isPrefetchRequesting) {
                // With retryCount starting at 5, addStation runs again once a second five times,
                // about 5 s, and the sixth miss reports the station expired through -997.
                if (this.retryCount > 0) {
                    Logger.debug(getLogTag(), "executeAddStation", "Prefetch is processing... Station is empty (count is " + this.retryCount + ")");
                    this.retryCount -= 1;
                    this.handler.sendEmptyMessageDelayed(1700, 1000);
                } else {
                    Logger.error(getLogTag(), "executeAddStation", "Station is empty (count is over 5)");
                    this.handler.sendEmptyMessage(-997);
                }
            } else {
                Logger.debug(getLogTag(), "executeAddStation", "Check whether Station ID(" + this.stationId + ") is Hidden or not");
                // With no prefetch running the station may be hidden; the reply arrives in
                // onResult as 224 and, on success, comes back here through 1700 with hiddenStation
                // set.
                this.musicService.getHiddenStationInfo(this.requestCode, this.stationId);
            }
        }

    }

    /**
     * Fallback for a station that no longer exists: stationId and trackId are replaced by the
     * first spotlight station and its track, which is then played through 1600; no spotlight ID or
     * no matching station ends the command.
     */
    private void playSpotlight() {
        String spotLightId = this.musicService.getFirstSpotLightStationId(this.requestCode);


        if(!TextUtils.isEmpty(spotLightId)){
	        Station spotLight = this.musicService.getStationById(this.requestCode, spotLightId);
        	if (spotLight != null) {
	            // play the spotlight station instead
	            this.stationId = spotLightId;
	            this.trackId = spotLight.getTrackId();
	            this.handler.sendEmptyMessage(1600); /* play spotlight */
	            return;
	        }else{
	        		Logger.error(getLogTag(), "executeSpotLightPlay", "Spotlight is empty");
	        }
        }
        this.handler.sendEmptyMessage(-999);
    }

    /**
     * Requests playback of stationId and trackId with the current playable and pendingAdd flags,
     * starts a verifier for the station and ends the command with -999; the verifier keeps running
     * on its own thread afterwards.
     */
    private void playStation() {
        if (this.dialogFragment == null) {
            Logger.error(getLogTag(), "executePlayStation", "Parameter has empty");
            this.handler.sendEmptyMessage(-999);
            return;
        }

        // already selected station is selected again... show the toast
        Station currentStation = this.playbackClient.getCurrentStation3();
        // Playback is still requested for the same station; only the toast is added.
        if (currentStation!=null) {
            String currentStationId = currentStation.getStationId();
            String selectedStationId = this.stationId;
            if (TextUtils.equals(selectedStationId , currentStationId)) {
                ToastHelper.showToast(MusicRadioApp.getAppContext(), R.string.mr_already_selected_station_tips,  Toast.LENGTH_SHORT);
            }
        }
        this.dialogFragment.deepLinkPlayStation(this.stationId, this.trackId, this.playable, this.pendingAdd);

        // Verify play status. A verifier still running asked for this replay: it goes on watching,
        // so the replay is made once and its 30 s limit holds.
        if (this.playVerifier != null && this.playVerifier.isAlive()) {
            this.handler.sendEmptyMessage(-999);
            return;
        }
        // A finished verifier that has not yet cleared the field is cancelled and dropped before a
        // new one is made.
        if (this.playVerifier != null) {
            this.playVerifier.cancel();
            this.playVerifier = null;
        }

        // No verifier is started for an empty station ID, as on the play-action path in execute
        // when the link has no stationid.
        if (!TextUtils.isEmpty(this.stationId)) {
            this.playVerifier = new PlayVerifyThread(this.context, this.stationId, this.trackId);
            this.playVerifier.start();
        }
        this.handler.sendEmptyMessage(-999);
    }

    // Verifies that the deep-linked station starts playing; shows a toast when another track plays
      private class PlayVerifyThread extends Thread {
      private Context context;
      private BroadcastReceiver trackReceiver;
      /**
       * Station and track the verifier waits for, copied at creation so later changes to the
       * command's fields do not alter the check.
       */
      private String targetStationId;
      private String targetTrackId;

      /**
       * Loop exit flag, set by the loop's own checks, by the broadcast receiver and by cancel.
       */
      private boolean done = false;
      /**
       * Set by the first broadcast other than an error report; while it is false, run asks for
       * play once more.
       */
      private boolean trackChanged = false;
      /**
       * Despite the Title names, these three hold the track IDs of the previous, next and current
       * tracks, captured when the verifier is created.
       */
      private String nextTrackTitle;
      private String previousTrackTitle;
      private String currentTrackTitle;
      /**
       * Registers for track-changed and error-report broadcasts on the calling thread before the
       * thread starts, only when a context is given, then records the surrounding track IDs; a
       * failure is printed and leaves them null.
       */
      public PlayVerifyThread(Context context, String stationId, String trackId) {
          this.context = context;
          this.done = false;
          this.trackChanged = false;
          this.targetStationId = stationId;
          this.targetTrackId = trackId;

          trackReceiver = new BroadcastReceiver() {

              @Override
              public void onReceive(Context arg0, Intent intent) {
                  if (intent != null && intent.getAction() != null) {
                      // A player error stops verification and sends -999.
                      if ("com.samsung.radio.service.player.error_report".equalsIgnoreCase(intent.getAction())) {
                          Logger.error(getLogTag(), "onReceive", "Playing error" );
                          PlayVerifyThread.this.done  = true;
                          handler.sendEmptyMessage(-999);
                      } else {
                          // Any other matching broadcast is a track change, which runs the check
                          // again.
                          PlayVerifyThread.this.trackChanged = true;
                          PlayVerifyThread.this.done  = checkTrackReceived();
                      }
                  } else {
                      Logger.debug(getLogTag(), "onReceive", "intent is empty");
                  }
              }
          };


          IntentFilter filter = new IntentFilter();
          filter.addAction("com.samsung.radio.service.player.track_changed");
          filter.addAction("com.samsung.radio.service.player.error_report");

          try {
              if (this.context != null)
                BroadcastHelper.registerReceiver(this.context, filter, this.trackReceiver);
              Track previousTrack = playbackClient.getPrevTrack();
              Track nextTrack = playbackClient.getNextTrack2();
              Track currentTrack = playbackClient.getCurrentTrack3();

              nextTrackTitle = null != nextTrack ? nextTrack.getTrackId() : null;
              previousTrackTitle = null != previousTrack ? previousTrack.getTrackId() : null;
              currentTrackTitle = null != currentTrack ? currentTrack.getTrackId() : null;

          } catch(Exception e) {
              e.printStackTrace();
          }

      }
      /**
       * Returns true once the player's current station ID matches the target, ignoring case. When
       * a target track was set and the current track's ID differs from it and from all three
       * recorded IDs, it also posts a share_error_play_station toast; e.g. target A with recorded
       * B, C, D: current E toasts, current C does not. A null current track returns false so
       * polling goes on; an exception sets done.
       */
      private boolean checkTrackReceived() {
    	      boolean isReceivedTrackInfo = false;

          try {
              Station station = playbackClient.getCurrentStation3();
              if(null!=station && station.getStationId().equalsIgnoreCase(this.targetStationId)){
                  isReceivedTrackInfo = true;
                  String latestTrackId = this.targetTrackId;
                  Logger.debug(getLogTag(), "isReceivedTrackInfo", "Target Track(" + this.targetTrackId
                          + ") Target Station(" + this.targetStationId + ")");
                  if (!TextUtils.isEmpty(latestTrackId)) {
                      Track track = playbackClient.getCurrentTrack3();
                      Logger.debug(getLogTag(), "isReceivedTrackInfo", "Current Track(" + (track != null ? track.getTrackId():"null") + ") CurrentStation(" + station.getStationId() +") ");
                      if (this.context != null && (track != null)
                              && (!track.getTrackId().equalsIgnoreCase(latestTrackId))
                              && (!track.getTrackId().equalsIgnoreCase(nextTrackTitle))
                              && (!track.getTrackId().equalsIgnoreCase(previousTrackTitle))
                              && (!track.getTrackId().equalsIgnoreCase(currentTrackTitle))){
                          // The toast is posted to the handler because this check can run on the
                          // verifier thread.
                          handler.post(new Runnable() {
                              public void run() {
                                  ToastHelper.showToast(PlayVerifyThread.this.context, R.string.share_error_play_station, Toast.LENGTH_SHORT);
                              }
                          });
                          isReceivedTrackInfo = true;
                      } else if (null == track){
                          isReceivedTrackInfo = false;
                      }
                  }
              }
          } catch (Exception e) {
              e.printStackTrace();
              this.done  = true;
          }

          return isReceivedTrackInfo;
      }

      /**
       * Polls every 500 ms for up to 60 rounds, 30 s, and stops early once done is set; the check
       * before the loop covers a station that is already playing.
       */
      public void run() {
          int count = 60; // checked every 500 ms
          this.done  = checkTrackReceived();
          while (count > 0 && !this.done) {
              --count;
              try {
                  Logger.debug(getLogTag(), "ForeDeepLinkPlayVerifyCmd", "isReceiveTrack(" + this.done + ")");
                  if (!this.trackChanged) { // No track change received yet... request play again
                      // count reaches 50 on the tenth round, after nine 500 ms sleeps, about 4.5
                      // s; with no track change by then it sends 1600 once, and playStation sees
                      // this thread alive and does not start another.
                      if (count == 50) {
                          Logger.debug(getLogTag(), "ForeDeepLinkPlayVerifyCmd", "Try again playstation (" + targetStationId + ") (" + targetTrackId + ")");
                          StationDeepLinkCommand.this.stationId = this.targetStationId;
                          StationDeepLinkCommand.this.trackId = this.targetTrackId;
                          StationDeepLinkCommand.this.handler.sendEmptyMessage(1600);
                      }
                  }
                  Thread.sleep(500);
              } catch (InterruptedException e) {
                  e.printStackTrace();
                  // An interrupt stops polling at once.
                  count = -1;
              }
          }

          // The receiver is unregistered only here, so it stays registered for the whole poll.
          try {
              if (this.context != null)
                BroadcastHelper.unregisterReceiver(context, this.trackReceiver);
          } catch(Exception e) {
              e.printStackTrace();
          }

          // Clearing the command's field lets the next playStation start a fresh verifier.
          StationDeepLinkCommand.this.playVerifier = null;
      }

      /**
       * Only sets done; the loop sees it at its next check, within one 500 ms sleep, and still
       * unregisters the receiver.
       */
      public void cancel() {
          this.done = true;
      }
    }

    /**
     * Empty hook that reset calls before the event is logged.
     */
    protected void addExtras(HashMap<String, String> extras) {
        // extends this class to put extra values
    }

    /**
     * Appended to the action inside the ShareDeepLinkCMD value; empty here.
     */
    protected String getShareSuffix() {
        return "";
    }
}
