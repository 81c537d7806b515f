/*
 * Abstract player control bar that keeps a subclass's buttons and text views in step with the
 * shared PlaybackClient, and turns button clicks into playback calls. Subclasses give the layout
 * id and bind the views. They also return the prev, play/pause and next buttons and the text
 * views, any of which may be null. While attached, the view listens to player broadcasts, the
 * service binding, and feature, offline-mode and system changes; these post coalesced messages to
 * a handler. Each message re-reads track and station, then runs a nested chain: a metadata update
 * leads to a playing-state update, which ends in a button update.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.service.playback.PlaybackSystemChangeReceiver;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

import java.util.HashMap;

/**
 * "Skip", "pause/start", "go back" controllers
 */
abstract public class RadioPlayerView extends LinearLayout implements ServiceConnection,
        View.OnClickListener, FeatureListener, OfflineModeListener,
        PlaybackSystemChangeReceiver.SystemChangeListener {

    /**
     * Receives the outcome of each refresh: source and skip state after every button update,
     * metadata after every metadata update, and playing status after every playing-state update.
     */
    public static interface OnRadioPlayerChangedListener {
        public void onSkipableOrSourceChanged(Station station, Track track);

        public void onMetaChanged(Station station, Track track);

        public void onPlayingStatusChanged(boolean playing, boolean isBuffering);
    }

    /**
     * Notified only when the previous button's visibility flips. prevButtonVisible is the new
     * visibility of that button.
     */
    public static interface OnLayoutChangedListener {
        public void onButtonLayoutChanged(boolean prevButtonVisible);
    }

    private static final String LOG_TAG = RadioPlayerView.class.getSimpleName();

    /**
     * Shared client set in initView during construction; all playback queries, commands and the
     * service binding go through it.
     */
    protected PlaybackClient playbackController = null;

    /**
     * Caches for the playing track, the next track and the station. refreshMetadata overwrites
     * them at each handler message, and the getters fill them lazily while they are null.
     */
    private Track currentTrack = null;

    private Track nextTrack = null;

    private Track prevTrack = null;

    private Station currentStation = null;

    private Activity activity;

    private OnRadioPlayerChangedListener radioPlayerListener = null;

    private OnLayoutChangedListener layoutChangedListener = null;

    /**
     * Registered on attach and unregistered on detach, with this view as its listener.
     */
    private PlaybackSystemChangeReceiver systemChangeReceiver = new PlaybackSystemChangeReceiver(
            this);

    /**
     * Last computed visibility of the previous button. updateButtons compares against it so
     * dispatchButtonLayoutChanged fires only on a flip; since it starts false, the first update
     * that shows the button fires once.
     */
    private boolean prevButtonVisible = false;

    /**
     * While true and offline mode is off, dispatchEnableButton keeps both next and previous
     * disabled.
     */
    private boolean buttonForceDisabled = false;

    public RadioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an Activity; any other context makes this cast throw.
        activity=(Activity) context;
        initView(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only a loss of focus acts, asking the client to enable metadata updates; regaining focus
        // changes nothing here.
        if (playbackController != null && !hasWindowFocus) {
            playbackController.setEnableMetadataUpdate(true);
        }
    }

    /**
     * Runs before every handler message, so each refresh reads the client's latest track, next
     * track and station, nulls included, rather than the lazily cached values.
     */
    private void refreshMetadata() {
        currentTrack = playbackController.getCurrentTrack3();
        nextTrack = playbackController.getNextTrack2();
        currentStation = playbackController.getCurrentStation3();
    }

    public RadioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final void initView(Context context, AttributeSet attr) {
        // Order matters: the client is set first, then the subclass layout is inflated and bound,
        // so the button getters used by setButtonClickListener return bound views.
        playbackController = PlaybackClient.getInstance(context);
        View v = View.inflate(context, getLayoutId(), null);
        // Inflated without a parent and added at match-parent size so it fills this layout.
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bindViews(v);
 
        setButtonClickListener(this);
    }

    /**
     * Null buttons are skipped; passing null removes click handling from every provided button.
     */
    private final void setButtonClickListener(OnClickListener l) {
        View nextView = getNextButton();
        View playPauseView = getPlayPauseButton();
 
        View prevView = getPrevButton();

        if (nextView != null)
            nextView.setOnClickListener(l);

        if (playPauseView != null)
            playPauseView.setOnClickListener(l);

        if (prevView != null)
            prevView.setOnClickListener(l);
    }

    /**
     * Only detaches the click listener from the buttons; updates and listeners keep running, and
     * no method in this class attaches it again.
     */
    public void pause() {
        setButtonClickListener(null);
    }

    /**
     * Each registration here is undone in onDetachedFromWindow; after registering, a full refresh
     * is queued with the default 100 ms delay.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        registerPlayerReceiver();
        playbackController.bindService2(this);
        systemChangeReceiver.register(getContext());
        MusicRadioFeature.getInstance().addFeatureListener(this);
        OfflineManager.getInstance().addOfflineModeStateListener(this);

        postAllUpdates();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterPlayerReceiver();
        playbackController.unbindService2(this);
        systemChangeReceiver.unregister(getContext());
        MusicRadioFeature.getInstance().removeFeatureListener(this);
        OfflineManager.getInstance().removeOfflineModeStateListener(this);

        isBuffering();
    }

    /**
     * Should be called at one time
     */
    public void postAllUpdates() {
        // All three kinds go out with the same delay. The metadata message is handled first and
        // removes the other two, since its chain already covers playing state and buttons, so
        // normally one pass runs.
        postUpdate(UPDATE_METADATA, DELAY_REFRESH_INTERVAL);
        postUpdate(UPDATE_PLAYINGSTATE, DELAY_REFRESH_INTERVAL);
        postUpdate(UPDATE_BUTTON, DELAY_REFRESH_INTERVAL);
    }

    public void isBuffering() {
    }

    /**
     * Replaces any pending update of the same kind with a delayed one.
     * 
     * @param what
     * @param delay
     */
    protected void postUpdate(int what, long delay) {
        // Removing a pending message of the same code first makes bursts coalesce: two
        // state-changed broadcasts 50 ms apart yield one playing-state update, 100 ms after the
        // second. Different codes do not cancel each other here; the handler does that.
        Message msg = Message.obtain();
        msg.what = what;
        handler.removeMessages(what);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * @category BROADCAST RECEIVER
     */
    private void registerPlayerReceiver() {
        // These are the three actions onReceive maps to update codes. Registration goes through
        // BroadcastHelper on the application context, the same context unregisterPlayerReceiver
        // uses.
        IntentFilter mFilter = new IntentFilter("com.samsung.radio.service.player.state_changed");
        mFilter.addAction("com.samsung.radio.service.player.track_changed");
        mFilter.addAction("com.samsung.radio.service.player.source_updated");
        BroadcastHelper.registerReceiver(getContext().getApplicationContext(), mFilter,
                broadcastReceiver);
    }

    private void unregisterPlayerReceiver() {
        BroadcastHelper.unregisterReceiver(getContext().getApplicationContext(), broadcastReceiver);
    }

    protected void playPrevious() {
        PlaybackClient.getInstance(getContext()).onSystemVolumeChanged();
    }

    /**
     * Asks the client for the next track; onClick disables the next button before calling this.
     */
    protected void playNext() {
        PlaybackClient.getInstance(getContext()).playNext(false);
    }

    /**
     * Toggles playback first, then logs a click event with station and track details. The detail
     * map stays empty when either the station or the track is null. A getter that throws leaves
     * only the entries already added, and the event is logged in every case.
     */
    protected void togglePlaybackAndLog() {
        PlaybackClient.getInstance(getContext()).togglePlayback();
        HashMap<String, String> map = new HashMap<String, String>();

        try {
            if (playbackController.getCurrentStation3() != null
                    && playbackController.getCurrentTrack3() != null) {
                if (playbackController.getCurrentStation3() != null) {
                    map.put("GenreId", playbackController
                            .getCurrentStation3().getGenreId());
                    map.put("GenreName", playbackController
                            .getCurrentStation3().getGenreName());
                    map.put("StationID", playbackController
                            .getCurrentStation3().getStationId());
                    map.put("StationName", playbackController
                            .getCurrentStation3().getStationTitle());
                    map.put("StationType", playbackController
                            .getCurrentStation3().getStationType());
                }
                map.put("TrackID", playbackController.getCurrentTrack3()
                        .getTrackId());
                map.put("TrackName", playbackController.getCurrentTrack3()
                        .getTrackTitle());
                map.put("TrackAlbumID", playbackController
                        .getCurrentTrack3().getAlbumId());
                map.put("TrackAlbumName", playbackController
                        .getCurrentTrack3().getAlbumTitle());
                map.put("TrackArtistID", playbackController
                        .getCurrentTrack3().getFirstArtistId());
                map.put("TrackArtistName", playbackController
                        .getCurrentTrack3().getFirstArtistName());
                map.put("TrackProviderType", playbackController
                        .getCurrentTrack3().getProviderType());
            }
        } catch (Exception e) {
        }
        // The event code is chosen by isPlaying as read after the toggle call.
        if (playbackController.isPlaying()) {
            AnalyticsLogger.getInstance(getContext()).logClickEvent("1000", "2141", map);
        } else {
            AnalyticsLogger.getInstance(getContext()).logClickEvent("1000", "2142", map);
        }
    }

    /**
     * Update TrackViews([track], [artist]) that show string data
     * 
     * @param track
     */
    public void updateTrackViews(Track track) {
        // A null track leaves both views showing their previous text; either view may be absent.
        if (track != null) {
            TextView v = getSongTitleView();
            if (v != null)
                v.setText(track.getTrackTitle());
        }

        if (track != null) {
            TextView v = getArtistNameView();
            if (v != null)
                v.setText(track.getReadableArtists());
        }
    }

    private void updateAlbumTitle() {
        // getCurrentTrack falls back to the client when the cache is null, so this can show a
        // title before the first handler refresh.
        if (getCurrentTrack() != null) {
            TextView v = getAlbumTitleView();
            if (v != null)
                v.setText(getCurrentTrack().getAlbumTitle());
        }
    }

    /**
     * Hands the current track's ids and art URL to the onLoadAlbumArt hook. When no track is known
     * it only logs.
     */
    private void updateAlbumArt() {
        if (getCurrentTrack() != null) {
            onLoadAlbumArt(getCurrentTrack().getStationId(), getCurrentTrack().getTrackId(),
                    getCurrentTrack().getAlbumArtUrl());
        } else {
            Logger.info(LOG_TAG, "updateAlbumArt",
                    new StringBuilder().append("lockscreentest  mLastTrack is null").toString());
        }
    }

    /**
     * Message codes for the update handler below; the broadcast receiver posts them too.
     */
    private static final int UPDATE_METADATA = 1;

    private static final int UPDATE_PLAYINGSTATE = 2;

    private static final int UPDATE_BUTTON = 3;

    private void updateStationTitle() {
        // The station name comes straight from the client, not from the cached station.
        if (playbackController != null) {

            String name = playbackController.getStationName();
            TextView tv = getStationTitleView();
            if (tv != null) {
                tv.setText(name);
            }
        }
    }

    /**
     * Created on the constructing thread's looper. Handled updates nest: metadata runs
     * updateMetadata, which runs the playing-state chain, which ends with the button chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message kind, so even a button-only update reads fresh track and
            // station.
            refreshMetadata();

            switch (msg.what) {
                case UPDATE_METADATA:
                    // The metadata chain also refreshes playing state and buttons, so pending
                    // messages of those kinds are dropped, along with any duplicate metadata
                    // message.
                    removeMessages(UPDATE_BUTTON);
                    removeMessages(UPDATE_PLAYINGSTATE);
                    removeMessages(UPDATE_METADATA);

                    updateMetadata();
                    break;
                case UPDATE_PLAYINGSTATE:
                    // refreshPlayingState ends in updateButtons, which is the button update.
                    removeMessages(UPDATE_BUTTON);

                    refreshPlayingState();
                    break;
                case UPDATE_BUTTON:
                    // Buttons alone: visibility, enablement and the skip listener.
                    updateButtons();
                    break;
            }
        }
    };
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Example: a track-changed action posts UPDATE_METADATA after 300 ms and a
            // state-changed one posts UPDATE_PLAYINGSTATE after 100 ms. An unmatched action leaves
            // what at -1 and posts nothing.
            long delayMills = 100L;

            int what = -1;
            if ("com.samsung.radio.service.player.track_changed".equals(intent.getAction())) {
                what = UPDATE_METADATA;
                delayMills = 300L;
            } else if ("com.samsung.radio.service.player.state_changed".equals(intent.getAction())) {
                what = UPDATE_PLAYINGSTATE;
            } else if ("com.samsung.radio.service.player.source_updated".equals(intent.getAction())) {
                what = UPDATE_BUTTON;
            }

            if (what != -1) {
                postUpdate(what, delayMills);
            }
        }

    };

    /**
     * @category BUTTON
     */
    private void updateStationOrdinal() {
        // Station type "02" hides the ordinal view; any other type shows the ordinal as text, so
        // ordinal 3 shows "3". Nothing changes when the client or the view is null.
        if (playbackController != null) {
            int order = playbackController.getStationOrdinal();
            String type = playbackController.getStationType();
            TextView stationOrdinalView = getStationOrdinalView();
            if (stationOrdinalView != null) {
                if ("02".equals(type)) {
                    stationOrdinalView.setVisibility(View.GONE);
                } else {
                    stationOrdinalView.setVisibility(View.VISIBLE);
                    stationOrdinalView.setText(String.valueOf(order));
                }

            }
        }
    }

    /**
     * Subclass view getters, each of which may return null. Callers here skip absent views, except
     * setButtonForceDisabled, which needs a play/pause button.
     */
    public abstract View getPrevButton();

    public abstract TextView getSongTitleView();
    public abstract TextView getStationTitleView();
    public abstract TextView getArtistNameView();

    public abstract TextView getAlbumTitleView();

    public abstract View getPlayPauseButton();

    public abstract View getNextButton();
    public abstract  TextView getStationOrdinalView() ;
 
    /**
     * The previous button's visibility follows isSupportPrevious; its enablement is set separately
     * in dispatchEnableButton. Example: with stored visibility false and isSupportPrevious true,
     * the button is shown and a layout change with true is dispatched, while a second call with
     * true dispatches nothing.
     */
    protected void updateButtons() {
        if (playbackController != null) {
            final boolean isBackSkipable = playbackController.isSupportPrevious();

            View v = getPrevButton();
            if (v != null) {
                v.setVisibility(isBackSkipable ? View.VISIBLE : View.GONE);

                if (prevButtonVisible != isBackSkipable) {
                    dispatchButtonLayoutChanged(isBackSkipable);
                }
            }
            // Stored even when there is no previous button, without dispatching anything.
            prevButtonVisible = isBackSkipable;

            // refresh enablers
            dispatchEnableButton();

            // Called on every button update, not only when something changed.
            if (radioPlayerListener != null) {
                radioPlayerListener.onSkipableOrSourceChanged(getCurrentStation(),
                        getCurrentTrack());
            }
        }
    }

    /**
     * Update Button status (enabled or disabled)
     * 
     * @category BUTTON
     */
    protected void dispatchEnableButton() {
        // Next button rules, in order: offline mode enables it; a forced disable disables it;
        // otherwise it is enabled only if the client allows skipping and the network is up. The
        // skip count reaches onNextButtonUpdated only in that last case, and only when it is zero
        // or more.
        int count = playbackController.getSkipCount();
        final boolean skipableOnline = playbackController.isSkipable()
                && (NetworkUtils.isNetworkAvailable() || OfflineManager.getInstance()
                        .isOfflineMode());
        
        // Previous-button enablement uses isBackSkipable, a different query from the
        // isSupportPrevious that sets its visibility.
        final boolean prevableOnline = playbackController.isBackSkipable()
                && (NetworkUtils.isNetworkAvailable() || OfflineManager.getInstance()
                        .isOfflineMode());

        boolean skipableOffline = OfflineManager.getInstance().isOfflineMode();

        boolean isMetadataEnabled = playbackController.getMetadataEnabled();

        View v = getNextButton();
        if (v != null) {
        	if (skipableOffline) { // always allow skipping in offline mode
                v.setEnabled(true);
            } else if (getButtonForceDisabled()) {
                v.setEnabled(false);
            } else {
                v.setEnabled(skipableOnline);

                if (count >= 0){try {
                // Ids are passed when both station and track are known. Otherwise, or if a getter
                // throws a NullPointerException, the hook gets nulls with the same enabled flag
                // and count.
                if(!(playbackController.getCurrentStation3() == null
                        || playbackController.getCurrentTrack3() == null)){
                onNextButtonUpdated(playbackController.getCurrentStation3().getStationId(),
                        playbackController.getCurrentTrack3().getTrackId(), v.isEnabled(), count);}
                else{
                onNextButtonUpdated(null, null, v.isEnabled(), count);}
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    onNextButtonUpdated(null, null, v.isEnabled(), count);
                }
                }
            }
        }
        
        View v1 = getPrevButton();
        if (v1 != null) {

            // Previous button rules, in order: enabled metadata updates disable it; offline mode
            // enables it; a forced disable disables it; otherwise it follows prevableOnline.
            if (isMetadataEnabled) {
                v1.setEnabled(false);
            } else {
                if (skipableOffline) { // always allow going back in offline mode
                    v1.setEnabled(true);
                } else if (getButtonForceDisabled()) {
                    Logger.info(LOG_TAG, "dispatchEnableButton", "prev enable");
                    v1.setEnabled(false);
                } else {
                    boolean isEnabledBefore = v1.isEnabled();
                    v1.setEnabled(prevableOnline);

                    // The hook fires only when enablement flips; for example, a button that was
                    // enabled and now gets false calls setEnableMetadataUpdate(false).
                    if (isEnabledBefore != prevableOnline) {
                        setEnableMetadataUpdate(prevableOnline);
                    }
                }
            }
        }
    }

    /**
     * Sets play/pause directly, so a play/pause button must exist, then recomputes next and
     * previous enablement with the new flag.
     */
    public void setButtonForceDisabled(boolean disabled) {
        buttonForceDisabled = disabled;
        getPlayPauseButton().setEnabled(!disabled);

        dispatchEnableButton();
    }

    public boolean getButtonForceDisabled() {
        return buttonForceDisabled;
    }

    /**
     * The base versions of these two hooks do nothing. onNextButtonUpdated is called from the
     * online branch of dispatchEnableButton, and setEnableMetadataUpdate when the previous
     * button's enablement flips.
     */
    public void onNextButtonUpdated(String stationId, String trackId, boolean userIsAllowedToSkip, int skipsRemaining) {
    }

    public void setEnableMetadataUpdate(boolean maybe) {
    }

    /**
     * Called by updateAlbumArt with the current track's station id, track id and art URL; does
     * nothing here.
     */
    protected void onLoadAlbumArt(String stationId, String trackId, String trackAlbumArtUrl) {

    }

    /**
     * Sets only the accessibility descriptions. The play/pause one names
     * the action a tap would take: pause while playing, play otherwise.
     */
    protected void updateContentDescriptions() {

        View prevButton = getPrevButton();
        View nextButton = getNextButton();
        View playPauseButton = getPlayPauseButton();

        if (prevButton != null) {
            prevButton.setContentDescription(new StringBuffer().append(
                    getResources().getString(R.string.mr_accessibility_prev)).toString());
        }

        if (nextButton != null) {
            nextButton.setContentDescription(new StringBuffer().append(
                    getResources().getString(R.string.mr_accessibility_next)).toString());
        }

        if (playPauseButton != null) {
            StringBuffer contentDescription = new StringBuffer();
            if (playbackController.isPlaying()) {
                contentDescription
                        .append(getResources().getString(R.string.mr_accessibility_pause));
            } else {
                contentDescription.append(getResources().getString(R.string.mr_accessibility_play));
            }
            playPauseButton.setContentDescription(contentDescription.toString());
        }
    }

    /**
     * update metadata when track is changed
     */
    protected void updateMetadata() {

        // update metadata
        updateTrackViews(getCurrentTrack());
        // Reads go through the getters, which return the values refreshMetadata just stored, or
        // ask the client when those are null.
        updateAlbumTitle();
        updateAlbumArt();

        updateStationTitle();

        updateStationOrdinal();

        // The metadata views are filled first. This call then refreshes playing state and, through
        // it, the buttons, so the listener and onMetaChanged below run after every view is
        // current.
        refreshPlayingState();

        if (radioPlayerListener != null) {
            radioPlayerListener.onMetaChanged(getCurrentStation(), getCurrentTrack());
        }

        onMetaChanged(getCurrentStation(), getCurrentTrack());

    }

    /**
     * Hook run last in each metadata update; the base version only logs.
     */
    protected void onMetaChanged(Station station, Track track) {
        Logger.info(LOG_TAG, "onMetaChanged", new StringBuilder()
                .append(new StringBuilder().append("station - ").append(station)
                        .append(", track - ").append(track).toString()).toString());
    }

    /**
     * Refreshes the playing state and accessibility text. Through updatePlayingState this also ends
     * in the button update.
     */
    protected void refreshPlayingState() {
        updatePlayingState();
        updateContentDescriptions();
    }

    /**
     * Update playing state (playing or pause)
     * 
     * @category PLAY
     */
    public void updatePlayingState() {
        // The flags stay false when there is no client; updateButtons still runs and does nothing
        // in that case.
        boolean isPlaying = false;
        boolean isBuffering = false;
        boolean isPauseable = false;

        if (playbackController != null) {

            isPlaying = playbackController.isPlaying();
            isBuffering = playbackController.isBuffering();
            isPauseable = playbackController.isPauseable();

            Logger.info(
                    LOG_TAG,
                    "updatePlayingState",
                    new StringBuilder()
                            .append(new StringBuilder().append("playing - ").append(isPlaying)
                                    .append(", buffering - ").append(isBuffering)
                                    .append(", pauseable - ").append(isPauseable).toString())
                            .toString());

            // a playing source that cannot be paused keeps the button disabled
            View v = getPlayPauseButton();
            if (v != null) {
                // When paused the button is enabled whatever isPauseable says, so play stays
                // available.
                if (isPlaying && !isPauseable) {
                    v.setEnabled(false);
                } else {
                    v.setEnabled(true);
                }
            }

            // The subclass draws play and buffering state from the same values the listener
            // receives.
            updatePlayingUi(isPlaying, isBuffering);

            if (radioPlayerListener != null) {
                radioPlayerListener.onPlayingStatusChanged(isPlaying, isBuffering);
            }

        }
        updateButtons();
    }

    /**
     * OnClickListener interface method
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Clicks are matched by equality with the current getter results. The next button is
        // disabled before skipping, so repeated taps are not delivered until dispatchEnableButton
        // enables it again.
        if (v.equals(getNextButton())) {
            getNextButton().setEnabled(false);
            playNext();
            AppboyManager.getHandler().logCustomEvent(getContext().getApplicationContext(),
                    "Skip Count");
        } else if (v.equals(getPlayPauseButton())) {
        	togglePlaybackAndLog();
        } else if (v.equals(getPrevButton())) {
        	playPrevious();
        }
    }

    /**
     * @category BUTTON
     * 
     * @param visible
     */
    public void dispatchButtonLayoutChanged(boolean visible) {
        // The subclass hook runs first, then the registered listener, both with the new
        // visibility.
        onButtonLayoutChanged(visible);

        if (layoutChangedListener != null) {
            layoutChangedListener.onButtonLayoutChanged(visible);
        }
    }

    protected void onButtonLayoutChanged(boolean buttonExist) {
    }

    /**
     * ServiceConnection interface method
     * 
     * @param name
     * @param binder
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

        Logger.info(LOG_TAG, "onServiceConnected", "");
        // Called directly, not through the handler, so refreshMetadata does not run first: views
        // use the cached values, or the client's where a cache is still null.
        updateMetadata();
    }

    /**
     * ServiceConnection interface method
     * 
     * @param name
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(LOG_TAG, "onServiceDisconnected", "");

    }

    /**
     * @category SETTER/GETTER
     * 
     * @return
     */
    public Track getCurrentTrack() {
        // A null from the client is not remembered, so the next call asks again; a non-null value
        // stays until refreshMetadata replaces it. getNextTrack and getCurrentStation follow the
        // same rule.
        if (currentTrack == null) {
            currentTrack = playbackController.getCurrentTrack3();
        }

        return currentTrack;
    }

    public Track getNextTrack() {
        if (nextTrack == null) {
            nextTrack = playbackController.getNextTrack2();
        }

        return nextTrack;
    }

    public Track getPrevtrack() {
        return prevTrack;
    }

    public Station getCurrentStation() {
        if (currentStation == null) {
            currentStation = playbackController.getCurrentStation3();
        }

        return currentStation;
    }

    @Override
    public void onModeChanged(boolean offlineMode, Station station) {
        Logger.info(LOG_TAG, "onModeChanged", "update button");
        // Posted, so a burst of mode changes causes one button update.
        postUpdate(UPDATE_BUTTON, DELAY_REFRESH_INTERVAL);
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state) {
        // Unlike the mode and feature callbacks, this runs updateButtons at once instead of
        // posting.
        updateButtons();
    }

    /**
     * FeatureListener interface method
     * 
     * @param featureCommand
     */
    @Override
    public void onFeatureChanged(Bundle featureCommand) {
        // Any feature change refreshes the buttons; the bundle is not read.
        postUpdate(UPDATE_BUTTON, DELAY_REFRESH_INTERVAL);
    }

    @Override
    public void onShutdown() {
    }

    @Override
    public void onSystemVolumeChanged() {
    }

    @Override
    public void onBecomingNoisy() {
    }

    public void setOnRadioPlayerChangedListener(OnRadioPlayerChangedListener l) {
        // One listener at a time; setting replaces the previous one and null removes it.
        radioPlayerListener = l;
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener l) {
        layoutChangedListener = l;
    }

    /**
     * getLayoutId and bindViews are called from the constructor through initView, before the
     * subclass constructor body runs, so they cannot rely on state that body sets.
     */
    protected abstract int getLayoutId();

    protected abstract void bindViews(View parent);

    /**
     * Called on every playing-state update with the client's values.
     */
    protected abstract void updatePlayingUi(boolean isPlaying, boolean isBuffering);

    /**
     * Default delay in milliseconds for posted updates; track-changed broadcasts use 300 ms
     * instead.
     */
    private static final long DELAY_REFRESH_INTERVAL = 100L;

}
