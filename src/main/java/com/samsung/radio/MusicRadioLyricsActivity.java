/*
 * Displays the lyrics of the track that is playing, under a header with the station name and song
 * and artist titles that scroll as marquees. onCreate reads the track and station from the
 * launching intent, attaches a ViewLyricsNewFragment, asks the music service for lyrics when a
 * lyrics URL was passed, and registers a receiver for player broadcasts. The service callback and
 * the track-changed broadcast both push the current trackId into the fragment, so trackId and
 * stationId are shared state that the receiver rewrites for each new track. A touch no view
 * consumes, the back button or a finish broadcast closes the screen, and onDestroy unregisters the
 * receiver.
 */
package com.samsung.radio;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.ViewLyricsNewFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.synclyric.SyncLyricManager;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.widget.ScrollTextView;

import java.util.HashMap;

/**
 * Shows the lyrics of the current track.
 */
public class MusicRadioLyricsActivity extends MusicRadioBaseActivity {

    private final static String logTag = MusicRadioLyricsActivity.class.getSimpleName();

    private BroadcastReceiver receiver;

    private ViewLyricsNewFragment lyricsFragment;
    /**
     * Marquee listeners that hand the scrolling between the two labels; setTitles attaches them
     * only when both titles overflow.
     */
    private ScrollTextView songLabel, artistLabel;
    private TextView headerText;
    private ScrollTextView.MarqueeListener songListener, artistListener;

    /**
     * IDs of the track now shown; the receiver compares incoming IDs with them to skip repeated
     * track-changed broadcasts, and the service callback uses trackId to refresh the fragment.
     */
    private String stationId = null;
    private String trackId = null;
    
    /**
     * Handed to the base activity through getServiceResult; only request type 109 with a
     * responseType of 0 leads to a lyrics refresh.
     */
    private IMusicRadioRemoteServiceCallback serviceCallback = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int result, int requestType, final Intent data) {

            if (data == null) {
                Logger.error(logTag, "mMusicServiceResult", "Intent is empty");
                return;
            }

            // A missing responseType extra defaults to 1, so such an intent is dropped like any
            // other non-zero response.
            int responseType = data.getIntExtra("responseType", 1);

            Logger.debug(logTag, "mMusicServiceResult", "reqType : " + requestType);

            // Only a successful response is handled
            if (0 != responseType) {
                return;
            }

            // Callback messages sent by process their relative services
            switch (requestType) {
            case 109: // lyrics of a track
                Logger.debug(logTag, "onServiceResult", "onServiceResult RequestType.LYRICS_TRACK");
                // Uses the trackId field as it stands now, which the receiver may have replaced
                // since the lyrics were requested.
                lyricsFragment.updateLyrics(trackId);
                break;
            default:
                // do nothing
                break;
            }

        }
    };

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {

        return serviceCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // finish() only marks the activity to close; the setup below still runs, so the receiver
        // is registered here and removed again in onDestroy.
        if (savedInstanceState != null) {
            finish();
        }

        setContentView(R.layout.mr_lyrics_layout);

        // The shared header layout is reused with its drop-down tab hidden, leaving only the
        // station-name text.
        LinearLayout fakeView = (LinearLayout) findViewById(R.id.mr_fake_view);
        fakeView.setVisibility(View.VISIBLE);

        headerText = (TextView) fakeView.findViewById(R.id.mr_element_text);
        ImageView dropDown = (ImageView) fakeView.findViewById(R.id.mr_drop_down_tab);
        dropDown.setVisibility(View.GONE);

        songLabel = (ScrollTextView) findViewById(R.id.mr_song_label);
        artistLabel = (ScrollTextView) findViewById(R.id.mr_artist_label);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.mr_nav_drawer_icon);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Result code 2 marks a close through the back button; onDestroy also calls
                // setResult(1).
                setResult(2);
                finish();
            }
        });

        Intent intent = getIntent();

        String trackName = intent.getStringExtra("track_name");
        String artistName = intent.getStringExtra("artist_name");
        stationId = intent.getStringExtra("station_id");
        trackId = intent.getStringExtra("track_id");
        String url = null;

        // Without the extra, url stays null and no lyrics request is sent at startup.
        if (intent.hasExtra("lyric_url")) {
            url = intent.getStringExtra("lyric_url");
        }

        String stationName = intent.getStringExtra("station_name");

        headerText.setText(stationName);

        // Each listener selects the other label when its own marquee stops, so with a repeat limit
        // of 1 the song and artist scroll in turn.
        songListener = new ScrollTextView.MarqueeListener() {
            @Override
            public void onMarqueeStopped() {
                artistLabel.setSelected(true);

            }
        };

        artistListener = new ScrollTextView.MarqueeListener() {
            @Override
            public void onMarqueeStopped() {
                songLabel.setSelected(true);

            }
        };

        // Must come after both listeners are created, since setTitles may attach them.
        setTitles(trackName, artistName);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        lyricsFragment = new ViewLyricsNewFragment(trackId);
        fragmentTransaction.add(R.id.mr_lyrics_parent, lyricsFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the add now instead of on a later pass of the main loop, so the fragment is
        // attached before lyrics are requested and before the receiver can call into it.
        fragmentManager.executePendingTransactions();

        if (null != url)
            mMusicRadioServiceHelper.requestLyrics(mMusicServiceAppID, trackId, url);

        // send a play log for the current station and track
        if (mPlaybackServiceHelper != null) {
            sendTrackLog(mPlaybackServiceHelper.getCurrentStation3(), mPlaybackServiceHelper.getCurrentTrack3());
        }

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null) {
                    Logger.info(logTag, "onReceive", "Invailid Params intent is null");
                    return;
                }

                String action = intent.getAction();
                if (action == null) {
                    Logger.info(logTag, "onReceive", "Invailid Params intent.getAction() is null");
                    return;
                }

                // Actions are compared ignoring case; the state_changed action that the filter
                // also accepts matches neither branch and is ignored.
                if ("com.samsung.radio.action_finish_lyrics".equalsIgnoreCase(action)) {
                    finish();
                } else if ("com.samsung.radio.service.player.track_changed".equalsIgnoreCase(action)) {
                    if (mPlaybackServiceHelper == null) {
                        return;
                    }

                    Station station = mPlaybackServiceHelper.getCurrentStation3();
                    Track track = mPlaybackServiceHelper.getCurrentTrack3();

                    if (station == null || track == null) {
                        Logger.error(logTag, "onReceive", "(NULL) Station: " + station + ", Track: " + track);
                        return;
                    }

                    String newStationId = station.getStationId();
                    String newTrackId = track.getTrackId();

                    // Skips a broadcast for the track already shown; IDs match ignoring case, and
                    // a null stored ID never matches, so the screen then updates.
                    if (stationId != null && stationId.equalsIgnoreCase(newStationId) && trackId != null
                            && trackId.equalsIgnoreCase(newTrackId)) {
                        return;
                    }

                    stationId = newStationId;
                    trackId = newTrackId;

                    // The subtype picks the header: "103" shows the free playlist label, "102" the
                    // favourite songs label, and anything else, null included, the station title.
                    if ("103".equals(station.getSubType())) {
                        headerText.setText(getString(R.string.mr_playlist_free_playlist));
                    } else if ("102".equals(station.getSubType())) {
                        headerText.setText(getString(R.string.mr_playlist_favourite_songs));
                    } else {
                        headerText.setText(station.getStationTitle());
                    }
                    
                    String trackName = track.getTrackTitle();
                    String artistName = track.getFirstArtistName();
                    String url = track.getLyricsUrl();

                    // Without a lyrics URL the fragment just redraws for the new track; with one,
                    // lyrics are requested and the fragment is refreshed now and again when the
                    // service answers with type 109.
                    if (url == null || "".equals(url)) {
                        lyricsFragment.updateDisplay(trackId);
                    } else {
                        mMusicRadioServiceHelper.requestLyrics(mMusicServiceAppID, trackId, url);
                        lyricsFragment.updateLyrics(trackId);
                    }

                    setTitles(trackName, artistName);
                    sendTrackLog(station, track);
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.samsung.radio.service.player.state_changed");
        filter.addAction("com.samsung.radio.service.player.track_changed");
        filter.addAction("com.samsung.radio.action_finish_lyrics");
        BroadcastHelper.registerReceiver(this, filter, receiver);
    }

    /**
     * Logs a click event with the station's genre and identity and the track's identity, album,
     * first artist and provider, one map entry per field.
     */
    private void sendTrackLog(Station station, Track track) {
        if (station == null || track == null) {
            Logger.error(logTag, "logging", "can not send log because station or track is null!");
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        // If any getter throws, the exception is dropped and the event is still sent with the
        // entries put so far.
        try {
            param.put("GenreId", station.getGenreId());
            param.put("GenreName", station.getGenreName());

            param.put("StationID", station.getStationId());
            param.put("StationName", station.getStationTitle());
            param.put("StationType", station.getStationType());


            param.put("TrackID", track.getTrackId());
            param.put("TrackName", track.getTrackTitle());

            param.put("TrackAlbumID", track.getAlbumId());
            param.put("TrackAlbumName", track.getAlbumTitle());

            param.put("TrackArtistID", track.getFirstArtistId());
            param.put("TrackArtistName", track.getFirstArtistName());

            param.put("TrackProviderType", track.getProviderType());
        } catch (Exception e) {
            // Do Nothing.
        }

        AnalyticsLogger.getInstance(getApplicationContext()).logClickEvent("1000", "2127", param);
    }

    /**
     * Sets both labels and picks how they scroll: with both overflowing, each scrolls once and
     * hands off to the other through the listeners, starting with the song; with one overflowing,
     * that one scrolls without end and the listeners are cleared; with neither, selection is left
     * as it was and the listeners are cleared. A null song or artist sets the text and leaves
     * scrolling untouched.
     */
    private void setTitles(String song, String artist) {
        songLabel.setText(song);
        artistLabel.setText(artist);

        if (song == null || artist == null) {
            return;
        }

        boolean songScrolls = songLabel.needsScroll();
        boolean artistScrolls = artistLabel.needsScroll();

        if (songScrolls && artistScrolls) {
            songLabel.setSelected(true);
            artistLabel.setSelected(false);
            songLabel.setMarqueeRepeatLimit(1);
            artistLabel.setMarqueeRepeatLimit(1);
            songLabel.setListener(songListener);
            artistLabel.setListener(artistListener);

        } else {
            if (songScrolls) {
                songLabel.setSelected(true);
                artistLabel.setSelected(false);
                songLabel.setMarqueeRepeatLimit(-1); // -1 means infinitly
                                                     // marquee
            } else if (artistScrolls) {
                songLabel.setSelected(false);
                artistLabel.setSelected(true);
                artistLabel.setMarqueeRepeatLimit(-1);
            }

            songLabel.setListener(null);
            artistLabel.setListener(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The action is read before the superclass sees the event; any ACTION_DOWN that reaches
        // the activity, meaning no view consumed it, closes the screen and is reported as handled.
        int action = event.getAction();
        boolean result = super.onTouchEvent(event);

        if (action == MotionEvent.ACTION_DOWN) {
            finish();
            result = true;
        }

        return result;
    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration at the end of onCreate.
        BroadcastHelper.unregisterReceiver(this, receiver);

        this.setResult(1);
        
        // Sync lyric state is reset only where the CNSyncLyrics feature is supported.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CNSyncLyrics)) {
            SyncLyricManager.getInstance().reset();
        }
        
        super.onDestroy();
    }
}
