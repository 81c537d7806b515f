/*
 * Runs the main radio screen. It connects a rotary station dial, a station spinner, a cover-art
 * wallpaper, a player bar and, on tablets, a vertical volume slider to the playback and music
 * services. Four cursor loaders feed station and track rows to both the dial and the spinner. A
 * feature listener or the offline toggle restarts the two station loaders when playlist display,
 * subscription or offline state changes. Player metadata callbacks store the latest station and
 * track, then post a delayed MSG_UPDATE to the main-thread handler, which turns the dial to match
 * unless the user is touching it. Broadcasts and asynchronous service results become toasts,
 * dialogs, playback requests or drawer navigation, and each song ban waits five seconds behind an
 * undo toast before it reaches the server.
 */
package com.samsung.radio.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.EventSync;
import com.samsung.radio.FloatingBannerActivity;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants.Banner;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.fragment.dialog.ConfirmRemoveMyStationDialog;
import com.samsung.radio.fragment.dialog.ErrorDialog;
import com.samsung.radio.fragment.dialog.ExpiredPersonalStationDialog;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.dialog.NoticeDialog;
import com.samsung.radio.fragment.dialog.SpotlightStationAddedDialog;
import com.samsung.radio.fragment.dialog.SpotlightStationAddedDialog.SpotlightAddedDialogListener;
import com.samsung.radio.fragment.dialog.StreamingAlreadyUsedDialog;
import com.samsung.radio.fragment.dialog.offline.DownloadedStationsGuideDialog;
import com.samsung.radio.fragment.dialog.offline.NoStationsDownloadedDialog;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.loader.callback.CreateStationCallbacks;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.SearchSeed;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.broadcast.KeyboardCoveredCompat;
import com.samsung.radio.util.ContentQueries;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.CoverArtCache.LoadingListener;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.util.TopActivityChecker;
import com.samsung.radio.view.widget.CoverArtWallpaperView;
import com.samsung.radio.view.widget.CoverArtWallpaperView.WallpaperActionListener;
import com.samsung.radio.view.widget.DefaultRadioPlayerView;
import com.samsung.radio.view.widget.FloatingBannerView;
import com.samsung.radio.view.widget.MenuListPopup;
import com.samsung.radio.view.widget.RadioDialView;
import com.samsung.radio.view.widget.RadioPlayerView.OnRadioPlayerChangedListener;
import com.samsung.radio.view.widget.RadioSlidingUpPanelLayout.PanelState;
import com.samsung.radio.view.widget.StationMenuController;
import com.samsung.radio.view.widget.StationSpinner;
import com.samsung.radio.view.widget.StationSpinner.SpinnerListener;
import com.samsung.radio.view.widget.VerticalSeekBar;

import java.util.HashMap;

/**
 * Implements the dial, spinner, wallpaper and feature callbacks itself, so each child view created
 * in onCreateView reports straight back to this fragment. Both host-activity interfaces are
 * checked by casting in onAttach and onCreate.
 */
public class RadioDialFragment extends MusicRadioBaseFragment implements IRadioDialFragment,
        RadioDialView.DialListener, SpinnerListener, WallpaperActionListener, FeatureListener,
        ISearchFragment {
    private static final String LOG_TAG = "RadioDialFragment";

    /**
     * System volume-change broadcast action. The receiver listens for it so the tablet volume
     * slider and icon follow hardware key presses and other volume changes.
     */
    private static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    /**
     * Shared lock for the player metadata callbacks and the MSG_UPDATE handler.
     * mLastChangedStation and mLastChangedTrack are always written and read as a pair under it.
     */
    private static final Object DIAL_POSITION_UPDATE = new Object();

    /**
     * Handler message that turns the dial to the playing station. Its value must stay different
     * from LOADER_UPDATE, because both go to the same handler and an unknown value throws.
     */
    private static final int MSG_UPDATE = 2;
    /**
     * Debounce delay for dial jumps. Every metadata change removes any pending MSG_UPDATE before
     * posting a new one, so three changes 100 ms apart cause one jump, 300 ms after the last
     * change.
     */
    private static final int DELAY_UPDATE_POSITION = 300;

    /**
     * Undo window for a ban. delayBanSong posts the ban runnable with this delay, and tapping undo
     * inside it cancels the server request.
     */
    private static final long BAN_SONG_DELAY = 5000; // 5 sec
    /**
     * Timeout handed to showLoading while the station prefetch has not finished, so the loading
     * state cannot last forever if prefetching stalls.
     */
    private static final long PREFETCH_TIMEOUT = 50000; // 50 sec
    /**
     * How long the tablet volume slider stays visible after the last button press, key press or
     * drag ends before mVolumeCtrlRunnable hides it.
     */
    private static final long VOLUME_DISAPPEAR_TIME = 2000;

    /**
     * Broadcast action sent when the maximum number of playlists has been reached.
     */
    public static final String ACTION_MAXIMUN_PLAYLIST_REACHED = "com.samsung.radio.action.playlist_maximum_reached";

    /**
     * Message posted by onFeatureChanged. The handler answers it with setFeatures on the main
     * thread, so loader restarts never happen on the listener's calling thread.
     */
    private static final int LOADER_UPDATE = 1;

    /**
     * Full-screen cover-art background. It is added at child index 0 of the root layout, so it
     * draws behind the dial and the controls.
     */
    protected CoverArtWallpaperView mWallPaperView;
    protected ViewGroup mDialCtrContainerView;
    /**
     * Rotary station selector. It holds the same station cursors as the spinner and reports
     * touches and play requests back through the DialListener methods.
     */
    protected RadioDialView mDialView;
    protected View mVolumeButton;
    /**
     * Tablet-only slider container, shown and hidden by setVolumeCtrlVisibility. On phones it
     * stays null, so every volume path checks misTablet or null first.
     */
    protected View mVolumeController;

    /**
     * Application context taken in onCreate. The receiver, resources and toasts use it, so they do
     * not depend on the activity instance, which can be recreated.
     */
    private Context mContext;
    /**
     * Callbacks shared by the song- and artist-station loaders. Service response 207 is also
     * forwarded to them from onServiceResult.
     */
    private CreateStationCallbacks mCreateStationLoaderCallbacks;
    private ImageView mVolumeIcon;
    private VerticalSeekBar mVolumeSeekBar;
    private StationSpinner mSpinnerView;
    /**
     * Host activity cast in onAttach. It opens drawer menus and reports whether the menus drawer
     * is visible, which several popups check before showing.
     */
    private OnJumpToDrawerMenuListener mCallback;
    private ViewGroup mControlsContent;
    private CoverArtCache mImageLoader;
    /**
     * Main-looper handler for MSG_UPDATE, LOADER_UPDATE and every delayed runnable here (deep
     * links, station retries, loading timeout). It is emptied in both onDestroyView and onDestroy.
     */
    private Handler mUIThreadHandler;
    private ContentResolver mContentResolver;
    private ContentObserver mContentObserver;
    private BroadcastReceiver mBroadcastReceiver;

    private FloatingBannerView mFloatingBanner;
    /**
     * Separate handler for the pending ban runnable, so undo and onDestroy can cancel bans without
     * touching dial-update messages.
     */
    private Handler mStartBanSongHandler;
    private Handler mVolumeCtrlHandler;
    private Runnable mVolumeCtrlRunnable;
    /**
     * The single pending ban. It is non-null only between delayBanSong and either the ban running
     * or undo cancelling it; a new ban commits the old one first.
     */
    private Runnable mPrevBanSongAction;
    /**
     * Retry loop started after a station is added to My Stations (response 212). A new add cancels
     * the old loop before starting its own.
     */
    private Runnable mPlayStationRunnable;
    private TextView mUndoButton;
    private View mUndoToast;
    private View mOptionsButton;
    private StationMenuController mMainOptionMenu;
    private View mPrevButton;
    private View mNavDrawerAnchor;
    private DefaultRadioPlayerView mPlayerView;
    private OnMyStationsModifiedListener mMyStationCallback;
    private View mOverlayLayer;
    /**
     * Last controls-slide animator. slideAllControls ends it before starting another, so only one
     * animator writes the controls' translationX at a time.
     */
    private ValueAnimator mPrevAnim = null;
    private AudioManager mAudioManager = null;
    /**
     * Offline-mode indicator. Tapping it leaves offline mode, and setFeatures shows or hides it as
     * the offline state changes.
     */
    private LinearLayout mOfflineMode;
    /**
     * The possible slide transition types.
     */
    public enum ControlsSlide {
        /**
         * The "intermediate" off-screen slide transition. The controls slide partially off-screen.
         */
        SLIDE_OFF_INTERMEDIATE(0.8f),

        /**
         * The "classic" off-screen slide transition. The controls slide almost completely
         * off-screen.
         */
        SLIDE_OFF_FULL(0.9f),

        /**
         * Send the controls on-screen.
         */
        SLIDE_ON(0.0f);

        /**
         * Fraction of the controls' width to shift right. For a 1000 px wide panel,
         * SLIDE_OFF_INTERMEDIATE gives 800 px, SLIDE_OFF_FULL 900 px and SLIDE_ON 0 px.
         */
        private final float mTranslateX;

        private ControlsSlide(float translateXFraction) {
            this.mTranslateX = translateXFraction;
        }

        float getTranslationXFraction() {
            return mTranslateX;
        }
    }

    /**
     * Last changed the station in MetaChanged event
     */
    private Station mLastChangedStation = null;
    /**
     * Track from the latest accepted metadata change. It may be null when the station type is not
     * "01", and the MSG_UPDATE handler has a separate branch for that case.
     */
    private Track mLastChangedTrack = null;

    /**
     * Currently selected station id
     */
    private String mCurrentStationId;
    /**
     * Cover URL most recently requested by setWallPaper. A finished image load whose URL differs
     * from it is dropped instead of shown.
     */
    private String mCurrentCoverUrl;
    /**
     * Whether the dial's current selection is a My Station. The MSG_UPDATE handler compares it
     * with station status 1 to decide whether the dial already matches the player.
     */
    private boolean mCurrentMyStation;

    /**
     * Currently selected track id
     */
    private String mCurrentTrackId;
    /**
     * Orientation last seen. onConfigurationChanged relays out the spinner and gradient only when
     * the new configuration differs from it.
     */
    private int mOrientation;
    /**
     * Bitmap supplied through setInitCoverArtImage before the view exists. It is handed to the
     * wallpaper view at creation and recycled in onDestroy.
     */
    private Bitmap mInitCoverArtImage;

    /**
     * Deep Linked Station Information
     */
    private String mDeepLinkStationId;
    /**
     * Track half of the in-flight deep link. Together with the station id and type, it blocks
     * onPlayRequest from overriding the deep link until MSG_UPDATE sees matching metadata and
     * clears all three.
     */
    private String mDeepLinkTrackId;
    /**
     * Deep Linked Station Type: 2 for my station, 1 otherwise.
     */
    private int mDeepLinkStationtype;
    /**
     * Self-reposting runnable that waits for the left drawer to close before opening the
     * deep-linked menu. Only one exists at a time.
     */
    private Runnable deeplinkGotToSpecialMenu;

    private ProgressBar mRainbowProgress = null;
    /**
     * Posted 45 s after buffering starts. If buffering has not ended by then, it raises a timeout
     * error and pauses playback.
     */
    private Runnable mLoadingTimeoutRunnable;
    /**
     * True while mLoadingTimeoutRunnable is posted, so a restart removes the old post before
     * adding a new one.
     */
    private boolean bLoadingTimeoutSet = false;

    /**
     * True between onResume and onPause. Feature changes and dial fade animations are skipped
     * while it is false.
     */
    private boolean mIsFragmentVisible = false;

    /**
     * Read once in onCreate. It decides whether the volume controls exist, how undo-toast margins
     * follow orientation, and whether off-screen slides move the controls fully off.
     */
    private boolean misTablet = false;
    private boolean mIsPremiumUser = false;

    /**
     * Cached feature and offline flags. onCreateLoader reads them to build the station queries,
     * and setFeatures compares them with live values to decide on a loader restart.
     */
    private boolean mIsDisplaylist = false;
    private boolean shouldNotifyFreeSong = false;
    private boolean mIsOfflineMode = false;

    /**
     * Map of request IDs to song titles to keep track of removals from playlist. When a removal is
     * done, its request id is used to look up the title that was removed so that a proper message
     * can be presented to the user.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> mRemoveSongRequestMap = new HashMap<Integer, String>();

    /**
     * Keyboard-cover state from the compat helper, kept so onConfigurationChanged forwards only
     * real changes to the dial.
     */
    private int mMobileKeboardCovered = 0;

    /**
     * Set when the station-only loader delivers. With mIsTrackLoadfinished and a ready dial, it
     * gates deepLinkPlayStation.
     */
    private boolean mIsStationLoadfinished = false;
    /**
     * Set when the station-with-track loader delivers. It is reset only in onCreate, so a loader
     * restart does not clear it.
     */
    private boolean mIsTrackLoadfinished = false;

    /**
     * Last custom toast from showRadioCancelToast. It is cancelled before a new one shows, so
     * these toasts replace each other instead of queuing.
     */
    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is attached by now, so getActivity() is non-null for the rest of this
        // method.
        super.onCreate(savedInstanceState);
        // Application context is used from here on so the receiver and resources outlive any
        // single activity instance.
        mContext = getActivity().getApplicationContext();

        mOrientation = mContext.getResources().getConfiguration().orientation;

        // Track the mobile keyboard cover state where it is supported
        if (KeyboardCoveredCompat.isKeyboardCovered()) {
            // Only on devices where the compat helper reports support; elsewhere the value stays
            // 0.
            mMobileKeboardCovered = KeyboardCoveredCompat.getKeyboardCovered(mContext.getResources().getConfiguration());
        }

        // All dial-position work runs on the main looper, since it touches views directly.
        mUIThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        // Takes the same lock as onMetaChanged, so the stored station and track
                        // cannot change midway through the checks below.
                        synchronized (DIAL_POSITION_UPDATE) {
                            // Rebuilds an open options menu so its items match the newly playing
                            // track before the dial moves.
                            if (mMainOptionMenu != null && mMainOptionMenu.isMenuShowing()) {
                                // Update menu items
                                mMainOptionMenu.showMenu();
                            }

                            // Make sure the dial shows the station that is playing
                            if (null == mLastChangedStation) {
                                Logger.error(LOG_TAG, "handleMessage",
                                        "station is null. maybe didn't get onMetaChanged callback");
                                // Each break here leaves the switch early; the dial is not moved.
                                break;
                            } else if (!"01".equals(mLastChangedStation.getStationType())
                                    && mLastChangedTrack == null) {
                                // A non-"01" station with no track cannot be compared by track id,
                                // so the dial jumps by station id alone and the deep-link check
                                // below is skipped.
                                Logger.error(LOG_TAG, "handleMessage",
                                        "may be track null case. station - "
                                        + mLastChangedStation.getStationType());
                                jumpToRadioStationFromPlayer(mLastChangedStation.getStationId());
                                break;
                            } else if (mLastChangedTrack == null) {
                                Logger.error(LOG_TAG, "handleMessage",
                                        "track is null. maybe didn't get onMetaChanged callback");
                                break;
                            } else if (mCurrentStationId != null
                                    && mCurrentTrackId != null
                                    && mCurrentStationId.equalsIgnoreCase(mLastChangedStation
                                            .getStationId())
                                    && mCurrentTrackId.equalsIgnoreCase(mLastChangedTrack
                                            .getTrackId())
                                    && mCurrentMyStation == (mLastChangedStation.getStatus() == 1 ? true
                                            : false)) {
                                Logger.error(LOG_TAG, "handleMessage",
                                        "same track updated!! so ignore it.");
                                break;
                            }

                            Logger.warn(LOG_TAG, "call jumpTo", " mCurrentStationId = "
                                    + mCurrentStationId + ", mLastChangedTrackId = "
                                    + mLastChangedTrack.getTrackId());

                            // The return value is not checked. If the station is not in the dial's
                            // cursor, nothing moves and the deep-link state below is still
                            // compared.
                            jumpToRadioStationFromPlayer(mLastChangedStation.getStationId());
                            // if deep link is completed
                            if (!TextUtils.isEmpty(mDeepLinkStationId)
                                    && !TextUtils.isEmpty(mDeepLinkTrackId)
                                    && mDeepLinkStationId.equalsIgnoreCase(mLastChangedStation
                                            .getStationId())
                                    && mDeepLinkTrackId.equalsIgnoreCase(mLastChangedTrack
                                            .getTrackId())
                                    && (mLastChangedStation.getStatus() == 1 && 2 == mDeepLinkStationtype ||
                                            mLastChangedStation
                                                    .getStatus() != 1 && 1 == mDeepLinkStationtype)) {
                                Logger.warn(LOG_TAG, "handleMessage",
                                        "DeepLink UI Update is completed");
                                mDeepLinkStationId = null;
                                mDeepLinkTrackId = null;
                                mDeepLinkStationtype = -1;
                            }
                        }
                        break;

                    case LOADER_UPDATE:
                        // Posted by onFeatureChanged; re-reads the features and restarts loaders
                        // only if something changed.
                        setFeatures();
                        break;

                    default:
                        // Any other message value is a programming error, so it fails loudly
                        // instead of being dropped.
                        throw new IllegalArgumentException("Unrecognized Message.what value: "
                                + msg.what);
                }
            }
        };
        // Holds only the ban runnable, so removeCallbacks on it cannot cancel dial updates.
        mStartBanSongHandler = new Handler(Looper.getMainLooper());
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Hides the volume controller after a delay.
        mVolumeCtrlHandler = new Handler(Looper.getMainLooper());
        // Hides the tablet slider when the auto-hide delay runs out. It is posted and removed by
        // the button, key and seek-bar handlers.
        mVolumeCtrlRunnable = new Runnable() {

            @Override
            public void run() {
                if (mVolumeController != null)
                    setVolumeCtrlVisibility(false);
            }
        };

        // Shared cover-art cache. Its memory cache is cleared in onStop.
        mImageLoader = CoverArtCache.getInstance(mContext);

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Every registered action is matched by string below; unmatched actions do
                // nothing.
                String action = intent.getAction();
                Logger.info(LOG_TAG, "onReceive", "onReceive intent: " + action);

                try {
                    // The player's error report carries no error code extra, so 0 is passed and
                    // the error number alone picks the message.
                    if ("com.samsung.radio.service.player.error_report".equals(action)) {

                        int errorNo = intent.getIntExtra("ext_error_reportno", 0);
                        String errorMsg = intent.getStringExtra("ext_error_msg");

                        handleRadioServerAPIError(errorNo, errorMsg, 0);

                    } else if ("com.samsung.radio.service.error_report".equals(action)) {

                        int errorNo = intent.getIntExtra("com.samsung.radio.service.errorNo", 0);
                        String errorMsg = intent.getStringExtra("com.samsung.radio.service.errorMsg");
                        int errorCode = intent
                                .getIntExtra("com.samsung.radio.service.errorCode", 0);

                        handleRadioServerAPIError(errorNo, errorMsg, errorCode);
                    } else if (action.equals(ACTION_MAXIMUN_PLAYLIST_REACHED)) {
                        if (MusicRadioFeature.getInstance().isFeatureSupported(
                                RadioFeature.SubscriptionUser)) {
                            viewPlaylist();
                        } else {
                            viewSubscriptionDetail();
                        }
                    } else if (action.equals("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED")) {
                        // Closes an open options menu once offline station sync completes.
                        if (mMainOptionMenu.isMenuShowing()) {
                            mMainOptionMenu.dismissMenu();
                        }
                    } else if (action
                            .equals("com.samsung.radio.fragment.dialog.ConfirmRemoveMyStationDialog")) {
                        // The id was stored in preferences before the confirm dialog was shown. It
                        // is removed from the service and then cleared, so a repeated broadcast
                        // finds it empty and only logs.
                        String removeStationId = PreferencesHelper.getString(
                                "com.samsung.radio.remove.stationid", null);
                        if (!TextUtils.isEmpty(removeStationId)) {
                            mMusicRadioServiceHelper.removeFromMyStations(mMusicServiceAppID, removeStationId);
                            PreferencesHelper.putString(
                                    "com.samsung.radio.remove.stationid", null);
                        } else {
                            Logger.error(LOG_TAG, "onReceive",
                                    "Remove Station ID Error - Station ID is empty");
                        }
                    } else if (action.equals("action_banner_hiding")) {
                        if (mFloatingBanner != null) {
                            mFloatingBanner.setVisibility(View.GONE);
                        }
                    } else if (action.equals("action_banner_showing")) {
                        if (mFloatingBanner != null) {
                            mFloatingBanner.setVisibility(View.VISIBLE);
                        }
                    } else if (action.equals(ACTION_VOLUME_CHANGED)) {
                        Logger.debug(LOG_TAG, "onReceive", "Volume changed");
                        // Keeps the tablet slider in step with the system volume. Both checks fail
                        // on phones, where the slider and audio manager are never set.
                        if (mVolumeSeekBar != null && mAudioManager != null) {
                            mVolumeSeekBar
                                    .setProgress(mAudioManager
                                            .getStreamVolume(AudioManager.STREAM_MUSIC));

                            // Shows the mute icon only at volume 0; any higher level shows the
                            // normal icon.
                            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                                mVolumeIcon.setImageDrawable(getResources().getDrawable(
                                        R.drawable.ic_controls_volume_mute));
                            } else {
                                mVolumeIcon.setImageDrawable(getResources().getDrawable(
                                        R.drawable.mr_btn_volume));
                            }
                            mVolumeSeekBar.refreshSize();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Verify that the host activity implements the callback interface
        try {
            // The host must implement this interface. The cast fails here, at creation, rather
            // than later when a station is created.
            mMyStationCallback = (OnMyStationsModifiedListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }

        // Setup intent filters
        IntentFilter filter = new IntentFilter();
        // Every action handled in onReceive must be added here, or that branch never runs.
        filter.addAction("com.samsung.radio.service.player.error_report");
        filter.addAction("com.samsung.radio.service.error_report");
        filter.addAction(ACTION_MAXIMUN_PLAYLIST_REACHED);
        filter.addAction("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED");
        filter.addAction("com.samsung.radio.fragment.dialog.ConfirmRemoveMyStationDialog");
        filter.addAction("action_banner_hiding");
        filter.addAction("action_banner_showing");
        filter.addAction(ACTION_VOLUME_CHANGED);
        // Registered with the application context and unregistered in onDestroy, so the
        // registration lasts as long as this fragment instance.
        BroadcastHelper.registerReceiver(mContext, filter, mBroadcastReceiver);

        // Callbacks for the create station loaders
        mCreateStationLoaderCallbacks = new CreateStationCallbacks(mContext, this,
                mMusicRadioServiceHelper);
        // The dial is not ready for deep links until both station loaders report in again.
        mIsStationLoadfinished = false;
        mIsTrackLoadfinished = false;

        misTablet = MusicRadioFeature.getInstance().shouldHaveTabletFeature();

        // -1 marks "no deep link"; the real types are 1 and 2.
        mDeepLinkStationId = null;
        mDeepLinkTrackId = null;
        mDeepLinkStationtype = -1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement the drawer-menu interface; the failure is rethrown with the
            // activity name in the message.
            mCallback = (OnJumpToDrawerMenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + OnJumpToDrawerMenuListener.class.getSimpleName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(LOG_TAG, "onConfigurationChanged", "onConfigurationChanged");
        // Keep track of changes to the keyboard status that may occur
        if (KeyboardCoveredCompat.isKeyboardCovered()) {
            // Forwards the keyboard state only when it changed, and stores it for the next
            // comparison.
            if (mMobileKeboardCovered != KeyboardCoveredCompat.getKeyboardCovered(newConfig)) {
                mMobileKeboardCovered = KeyboardCoveredCompat.getKeyboardCovered(newConfig);
                mDialView.setMobileKeyboardCovered(mMobileKeboardCovered);
            }
        }

        // On rotation the spinner relays out and the wallpaper gradient is recomputed for the new
        // size.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mSpinnerView.updateLayout();
            mWallPaperView.refreshGradient();
        }

        if (misTablet) {
            // Tablet only: the undo toast's bottom margin follows orientation. Both objects are
            // existing layout params changed in place.
            LayoutParams params = (LayoutParams) mUndoToast.getLayoutParams();
            LayoutParams params1 = (LayoutParams) mFloatingBanner.getLayoutParams();

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.mr_undo_margin_top);
                params1.topMargin = (int) getResources().getDimension(
                        R.dimen.mr_floating_banner_layout_margin_top);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.mr_undo_margin_top_land);
                params1.topMargin = (int) getResources().getDimension(
                        R.dimen.mr_floating_banner_layout_margin_top);
            }
            mUndoToast.setLayoutParams(params);

            // With the menus drawer open, the controls are pushed off by the full screen width in
            // pixels. Example: 800 dp at density 2.0 gives a translation of 1600 px.
            if (((MusicRadioMainActivity) getActivity()).isMenusDrawerVisible()) {
                int i = (int) (newConfig.screenWidthDp * getResources().getDisplayMetrics().density);
                mControlsContent.setTranslationX(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These flags must be set before initLoader below, because onCreateLoader reads them to
        // build the station queries.
        mIsDisplaylist = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.DisplayPlaylist);
        mIsPremiumUser = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.SubscriptionUser);
        mIsOfflineMode = OfflineManager.getInstance().isOfflineMode();

        // onCreateView runs first, so mOfflineMode already exists here.
        if (mIsOfflineMode) {
            mOfflineMode.setVisibility(View.VISIBLE);
        } else {
            mOfflineMode.setVisibility(View.GONE);
        }

        // All four loaders share one callback object, which tells them apart by loader id.
        getLoaderManager().initLoader(R.id.mr_all_stations_loader, null, mLoaderCallback);
        getLoaderManager().initLoader(R.id.mr_all_stations_track_loader, null, mLoaderCallback);
        getLoaderManager().initLoader(R.id.mr_visible_genres_loader, null, mLoaderCallback);
        getLoaderManager().initLoader(R.id.mr_basic_promotion_loader, null, mLoaderCallback);

        // Paired with removeFeatureListener in onDestroyView, so feature changes are not delivered
        // to a fragment without a view.
        MusicRadioFeature.getInstance().addFeatureListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the request code used when the floating banner opens its activity. On return,
        // the activity is told again if its banner is still showing.
        if (requestCode == 1111) {

            if (((MusicRadioMainActivity) getActivity()).isBannerShown()) {
                ((MusicRadioMainActivity) getActivity()).onBannerShown();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment, skipping attachment to container
        final View V = inflater.inflate(R.layout.mr_fragment_radio_dial, container, false);

        mControlsContent = (ViewGroup) V.findViewById(R.id.mr_controls_content);
        // Inserted at index 0 of the controls panel, so it sits behind the panel's other children.
        mSpinnerView = new StationSpinner(mContext, getActivity(), this, mCallback);
        mControlsContent.addView(mSpinnerView, 0);

        // The dial gets the whole root view, plus this fragment as its listener.
        mDialView = new RadioDialView(mContext, getActivity(), V, this);
        mDialCtrContainerView = (ViewGroup) V.findViewById(R.id.mr_dial_ctr_container);
        mDialCtrContainerView.addView(mDialView, 0);

        // Added at index 0 of the root, so the wallpaper draws behind everything. It receives the
        // initial cover bitmap, which is why setInitCoverArtImage must be called before this runs.
        mWallPaperView = new CoverArtWallpaperView(mContext, getActivity(), this, mDialView,
                mControlsContent, mCallback, mOrientation, mInitCoverArtImage);
        ((ViewGroup) V).addView(mWallPaperView, 0);

        mFloatingBanner = (FloatingBannerView) V.findViewById(R.id.mr_floating_banner);
        mFloatingBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(LOG_TAG, "mFloatingBanner onClick", "Start FloatingBannerActivity");
                // Passes the index of the banner currently shown, so the full-screen banner
                // activity opens at the same item.
                Intent i = new Intent(mContext, FloatingBannerActivity.class);
                i.putExtra("key_banner_index", mFloatingBanner.getIndex());
                // Matched by the 1111 check in onActivityResult.
                startActivityForResult(i, 1111);
                // Zero animations make the banner activity appear with no transition.
                getActivity().overridePendingTransition(0, 0);
                ((MusicRadioMainActivity) getActivity()).dismissBanner();

                AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logClickEvent(
                        "1000", "2114", null);
            }
        });

        // Default to caching station data from the prefetch manager during init load
        mDialView.setPrefetch(true);
        // Sends the keyboard state read in onCreate, since the dial did not exist then.
        mDialView.setMobileKeyboardCovered(mMobileKeboardCovered);
        mRainbowProgress = (ProgressBar) V.findViewById(R.id.mr_rainbow_progress_bar);

        // Tapping the indicator leaves offline mode. The flag is cleared before the restarts
        // because onCreateLoader reads it to build the queries.
        mOfflineMode = (LinearLayout) V.findViewById(R.id.mr_offline_icon);
        mOfflineMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOfflineMode.setVisibility(View.GONE);
                mIsOfflineMode = false;
                OfflineManager.getInstance().setOfflineMode(false, null);

                getLoaderManager().restartLoader(R.id.mr_all_stations_loader, null, mLoaderCallback);
                getLoaderManager().restartLoader(R.id.mr_all_stations_track_loader, null,
                        mLoaderCallback);
            }
        });

        // Player
        mPlayerView = (DefaultRadioPlayerView) V.findViewById(R.id.mr_radio_player_view);
        mOptionsButton = mPlayerView.getOptionsMenuView();
        // The options button starts disabled.
        mOptionsButton.setEnabled(false);
        // The menu controller anchors its popup to the options button and uses the playback helper
        // to build its items.
        mMainOptionMenu = new StationMenuController(getActivity(), this, mOptionsButton,
                mPlaybackServiceHelper);
        mPrevButton = mPlayerView.getPrevButton();

        if (misTablet) {
            mVolumeButton = V.findViewById(R.id.mr_volume_btn_container);
            mVolumeButton.setVisibility(View.VISIBLE);

            mVolumeIcon = (ImageView) V.findViewById(R.id.mr_btn_volume_icon);
            mVolumeController = V.findViewById(R.id.mr_volume_ctrl_container);
            mVolumeSeekBar = (VerticalSeekBar) V.findViewById(R.id.mr_seekbar_volume);

            // Toggles the slider. Hiding cancels the pending auto-hide; showing schedules one for
            // VOLUME_DISAPPEAR_TIME later.
            mVolumeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mVolumeController.getVisibility() == View.VISIBLE) {
                        mVolumeCtrlHandler.removeCallbacks(mVolumeCtrlRunnable);
                        setVolumeCtrlVisibility(false);
                    } else {
                        setVolumeCtrlVisibility(true);
                        mVolumeCtrlHandler.postDelayed(mVolumeCtrlRunnable, VOLUME_DISAPPEAR_TIME);
                    }
                }
            });

            // Runs only on tablets, where the slider views were just found.
            initVolumeControl();
        }
        mPlayerView.setOnRadioPlayerChangedListener(new OnRadioPlayerChangedListener() {

            @Override
            public void onSkipableOrSourceChanged(Station station, Track track) {
                // Both objects are needed for the track comparison below, so a partial callback is
                // ignored.
                if (null == station || null == track) {
                    Logger.error(LOG_TAG, "onSkipableOrSourceChanged", "station == null || track == null");
                    return;
                }

                synchronized (DIAL_POSITION_UPDATE) {
                    // A free-song notice is due when the new track is purchasable type "2" and
                    // differs from the last metadata track. It shows only with the PartnerApp
                    // feature and the app in front; while the dial is touched it is deferred to
                    // touch-up through shouldNotifyFreeSong.
                    if ("2".equals(track.getPurchasable())
                            && null != mLastChangedTrack
                            && !mLastChangedTrack.getTrackId().equals(track.getTrackId())) {

                        if (MusicRadioFeature.getInstance().isFeatureSupported(
                                RadioFeature.PartnerApp)
                                && TopActivityChecker.isAppOnTop(mContext)) {
                            if (!isDialing()) {
                                ToastHelper.showResourceToast(getActivity(),
                                        R.string.mr_free_song_notify_msg, Toast.LENGTH_LONG);
                            } else {
                                shouldNotifyFreeSong = true;
                            }
                        }
                    }

                    if (null != track) {
                        Logger.warn(LOG_TAG, "onSkipableOrSourceChanged",
                                "track lyrics url: " + track.getLyricsUrl());
                        Logger.warn(LOG_TAG, "onSkipableOrSourceChanged", "trackId : "
                                + track.getTrackId() + " mCurrTrackId : " + mCurrentTrackId);

                        // Lets the spinner show or hide its lyrics label for the new track id.
                        mSpinnerView.showLyricsLabel(track.getTrackId());
                    }

                    // Refreshes an open options menu so its items match the new track.
                    if (null != mMainOptionMenu && mMainOptionMenu.isMenuShowing()) {

                        mMainOptionMenu.showMenu();
                    }
                }

            }

            @Override
            public void onMetaChanged(Station station, Track track) {
                Logger.warn(LOG_TAG, "onMetaChanged", "current Station Id: " + mCurrentStationId
                        + ", station - " + station +
                        "IsMyStation - " + (station != null ? station.getStatus() : "null"));

                Logger.warn(LOG_TAG, "onMetaChanged", "current track Id: " + mCurrentTrackId
                        + ", track - " + track);

                synchronized (DIAL_POSITION_UPDATE) {
                    // A null station, or a type "01" station without a track, is rejected before
                    // any state changes.
                    if (null == station) {
                        Logger.error(LOG_TAG, "onMetaChanged", "station is null");
                        return;
                    } else if ("01".equals(station
                            .getStationType()) && null == track) {
                        Logger.error(LOG_TAG, "onMetaChanged", "track can't be null in genre");
                        return;
                    } else {
                        // Stored before the dialing check, so the latest metadata is kept even
                        // when no jump is scheduled.
                        mLastChangedStation = station;
                        mLastChangedTrack = track;
                        // Cancel pending job
                        mUIThreadHandler.removeMessages(MSG_UPDATE);

                        // Because the pending message was just removed and none is posted here, a
                        // later touch-up finds nothing to re-post; the dial stays where the user
                        // left it.
                        if (isDialing()) {
                            Logger.warn(LOG_TAG, "onMetaChanged", "it is Dialing. so skip!!");
                            return;
                        }

                        if (null != track) {
                            Logger.warn(LOG_TAG, "onMetaChanged", "track: " + track.getTrackId()
                                    + ", track.getType() " + track.getTrackType());
                            // Promotion or ad track types lock parts of the UI, and other types
                            // unlock them.
                            checkIsInterruption(track);
                        }

                        Activity activity = getActivity();
                        if (activity instanceof MusicRadioMainActivity) {
                            ((MusicRadioMainActivity) activity).resetFinetunePanel();
                        }

                        // Add new pending job
                        Message msg = Message.obtain();
                        msg.what = MSG_UPDATE;

                        mUIThreadHandler.sendMessageDelayed(msg, DELAY_UPDATE_POSITION);
                    }
                }
            }

            @Override
            public void onPlayingStatusChanged(boolean isPlaying, boolean isBuffering) {
                Logger.error(LOG_TAG, "onPlayingStatusChanged", "isPlaying : " + isPlaying
                        + ", isBuffering : " + isBuffering);
                // The rainbow progress shows only while playback is both requested and buffering;
                // any other state hides it and cancels its timeout.
                if (isPlaying && isBuffering) {
                    showBufferingProgress();
                } else {
                    hideBufferingProgress();
                }
            }
        });

        // Setup overlay listeners
        mOverlayLayer = V.findViewById(R.id.mr_transparent_panel);
        // The undo toast belongs to the activity's layout, not this fragment's view, so it is
        // looked up on the activity.
        mUndoToast = getActivity().findViewById(R.id.mr_undo_toast_panel);
        mUndoButton = (TextView) mUndoToast.findViewById(R.id.mr_undo_button);
        mNavDrawerAnchor = V.findViewById(R.id.mr_nav_drawer_icon);
        setupListeners();

        // When the prefetch flag is missing it counts as not done, which shows the loading state.
        boolean prefetchComplete = PreferencesHelper.getBoolean(
                "com.samsung.radio.prefetch.manager.prefetch_stations_fetched", false);
        if (!prefetchComplete) {
            // if prefetch hasn't been complete, show loading. the timeout
            // handler needs to be set in case something is preventing prefetching
            showLoading(true, PREFETCH_TIMEOUT);
            ((MusicRadioMainActivity) getActivity()).mIsLoadingStations = true;
        }

        // Posted 45 s after buffering starts. It broadcasts error number 3 with no code, which the
        // receiver turns into a server-timeout toast, then pauses playback and hides the progress.
        mLoadingTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent("com.samsung.radio.service.error_report");
                i.putExtra("com.samsung.radio.service.errorNo", 3);
                if (mContext != null) {
                    BroadcastHelper.sendWithFlags(mContext, i);
                }
                mPlaybackServiceHelper.pause();
                hideBufferingProgress();
            }
        };
        mContentResolver = MusicRadioApp.getAppContext().getContentResolver();
        // Any change under the settings provider URI sets a "settings loaded" preference flag to
        // true.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                PreferencesHelper.putBoolean("com.samsung.radio.settings.loaded", true);
            }
        };
        // false means only the exact root URI notifies, not its descendants.
        mContentResolver.registerContentObserver(
                Uri.parse("content://com.samsung.radio.settings/"), false,
                mContentObserver);

        return V;
    }

    private void checkIsInterruption(Track track) {
        // Does nothing if the fragment is detached, since every step needs the activity.
        MusicRadioMainActivity activity = (MusicRadioMainActivity) getActivity();
        if (activity != null) {
            View financeTunePanel = activity.findViewById(R.id.fine_tuning_container);
            // Track types "1" and "2" lock the UI: the options menu and spinner popup close, the
            // spinner is disabled, the drawer lock and exhibition slide are turned off, and the
            // fine-tuning panel is hidden.
            if ("1".equals(track.getTrackType()) ||
                    "2".equals(track.getTrackType())) {
                if (null != mMainOptionMenu && mMainOptionMenu.isMenuShowing()) {
                    mMainOptionMenu.dismissMenu();
                }
                mSpinnerView.setEnableSpinner(false);
                mSpinnerView.dismissPopup();
                activity.setDrawerLockEnabled(false);
                activity.setExhibitionSlideEnabled(false, true);

                if (financeTunePanel != null) {
                    financeTunePanel.setVisibility(View.GONE);
                }
            } else {
                // Any other track type re-enables the spinner and drawer lock; the fine-tuning
                // panel reappears only if it was hidden.
                mSpinnerView.setEnableSpinner(true);
                activity.setDrawerLockEnabled(true);

                // The exhibition slide needs both network access and online mode.
                boolean exhibitionEnabled = NetworkUtils.isNetworkAvailable() && !OfflineManager
                        .getInstance().isOfflineMode();
                activity.setExhibitionSlideEnabled(exhibitionEnabled, false);

                if (financeTunePanel != null && financeTunePanel.getVisibility() == View.GONE) {
                    financeTunePanel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns on the fragment-visible gate used by onFeatureChanged and the dial fade animation.
        mIsFragmentVisible = true;

        // The wallpaper's sensor is registered only while resumed; onPause unregisters it.
        mWallPaperView.registerSensor();
        // Feature changes are ignored while not visible, so they are picked up here on return.
        setFeatures();

        // Re-applies the lock state for whatever track is playing now, since it may have changed
        // while paused.
        Track track = mPlaybackServiceHelper.getCurrentTrack3();
        if (null != track) {
            Logger.warn(LOG_TAG, "onResume", "track: " + track.getTrackId() + ", track.getType() "
                    + track.getTrackType());
            checkIsInterruption(track);
        }

        ((MusicRadioMainActivity) getActivity()).setDrawerOpenBlocked(false);

        Logger.warn(LOG_TAG, "onResume", "onResume()");
    }

    /**
     * Get the current supported features and determine if the loaders need to be
     * restarted. Restart all loaders only if there is a change in any of the features.
     */
    private void setFeatures() {
        // check whether we need to reset loaders
        final boolean displayPlaylist = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.DisplayPlaylist);
        final boolean premiumUser = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.SubscriptionUser);
        final boolean offlineMode = OfflineManager.getInstance().isOfflineMode();

        // Restarts loaders only on a real change. Example: offline true→false hides the icon,
        // stores the new flag and restarts both station loaders; the genre and promotion loaders
        // stay as they are.
        if (mIsDisplaylist != displayPlaylist ||
                mIsPremiumUser != premiumUser ||
                mIsOfflineMode != offlineMode) {

            if (mIsOfflineMode != offlineMode) {
                if (offlineMode) {
                    mOfflineMode.setVisibility(View.VISIBLE);
                } else {
                    mOfflineMode.setVisibility(View.GONE);
                }

                mIsOfflineMode = offlineMode;
            }

            // Updated before the restarts because onCreateLoader reads these fields when building
            // the new queries.
            mIsDisplaylist = displayPlaylist;
            mIsPremiumUser = premiumUser;

            Logger.warn(LOG_TAG, "setFeatures",
                    "restart loader because displaylist or premiumuser status is changed");

            getLoaderManager().restartLoader(R.id.mr_all_stations_loader, null, mLoaderCallback);
            getLoaderManager().restartLoader(R.id.mr_all_stations_track_loader, null,
                    mLoaderCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off the fragment-visible gate, so the dial fade animation and feature-change
        // handling are skipped until onResume.
        mIsFragmentVisible = false;
        mWallPaperView.unregisterSensor();
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.debug(LOG_TAG, "onStop", "Clear Image memory cache!!");
        if (null != mImageLoader) {
            // Frees the cover-art memory cache when the fragment is no longer visible; images are
            // loaded again on demand.
            mImageLoader.clearCache();
        }
    }

    @Override
    public void onDestroy() {
        // Run any outstanding ban song action before going away.
        if (mPrevBanSongAction != null) {
            // Commits a pending ban at once, before the handler is cleared below, so a ban the
            // user did not undo still reaches the server.
            mPrevBanSongAction.run();
        }

        super.onDestroy();
        // Drops any pending dial updates and delayed runnables so none run against a destroyed
        // fragment.
        mUIThreadHandler.removeCallbacksAndMessages(null);
        mStartBanSongHandler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(mContext, mBroadcastReceiver);

        // The removal map is cleared and released here; nothing looks results up after
        // destruction.
        mRemoveSongRequestMap.clear();
        mRemoveSongRequestMap = null;

        // Unregisters the settings observer added in onCreateView; the resolver is nulled so this
        // runs once.
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mContentObserver);
            mContentResolver = null;
        }
        if (mFloatingBanner != null) {
            // Frees the banner's bitmaps and drops the view reference.
            mFloatingBanner.releaseBitmaps();
            mFloatingBanner = null;
        }
        if (mInitCoverArtImage != null) {
            // The wallpaper is switched to its default before the initial bitmap it was given is
            // recycled.
            if (mWallPaperView != null) {
                mWallPaperView.setDefaultWallpaper();
            }
            mInitCoverArtImage.recycle();
            mInitCoverArtImage = null;
        }
    }

    public void setInitCoverArtImage(Bitmap coverArtImage) {
        // Takes effect only before onCreateView, which passes the bitmap to the wallpaper view.
        // This fragment takes ownership and recycles it in onDestroy.
        mInitCoverArtImage = coverArtImage;
    }

    /**
     * Setup panel event listeners
     */
    private void setupListeners() {
        // The anchor consumes ACTION_DOWN so that the matching ACTION_UP is delivered to this
        // listener.
        mNavDrawerAnchor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:

                        // With no current track the type stays null, which counts as an ordinary
                        // track and lets the drawer open.
                        Track track = mPlaybackServiceHelper.getCurrentTrack3();
                        String trackType = null;

                        if (null != track) {
                            trackType = track.getTrackType();
                        }

                        // The drawer can't be opened during promotions or advertisements.
                        if ("1".equals(trackType) || "2".equals(trackType)) {
                            ToastHelper.showResourceToastWithDelay(mContext,
                                    R.string.mr_interruption_disable_msg, 1000);
                        } else {
                            ((MusicRadioMainActivity) getActivity()).setDrawerOpen(true);
                        }

                        // The click sound plays whether or not the drawer opened.
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        return true;
                }

                return false;
            }
        });

        // Show the overflow menu on click or on layout. We call show
        // not only when the view is clicked but also when the view's dimensions change
        // because the menu may already be showing and its position must be adjusted
        mOptionsButton.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Adjust the menu position
                int width = right - left;
                int buttonSizeOn3 = (int) getResources().getDimension(
                        R.dimen.mr_player_button_size_3_button);
                int buttonSizeOn4 = (int) getResources().getDimension(
                        R.dimen.mr_player_button_size_4_button);

                if (mMainOptionMenu != null && mMainOptionMenu.isMenuShowing()) {
                    // The button's width tells which player layout is in use: a width equal to the
                    // 3-button size gets the 3-button menu margin, any other width gets the
                    // 4-button margin.
                    if (width == buttonSizeOn3) {
                        mMainOptionMenu.getMenu().setHorizontalOffset(
                                (int) getResources().getDimension(
                                        R.dimen.mr_options_horizontal_margin_3_button));

                        Logger.debug(LOG_TAG, "onLayoutChange", "width: " + width
                                + " buttonSizeOn3: " + buttonSizeOn3);

                    } else {
                        mMainOptionMenu.getMenu().setHorizontalOffset(
                                (int) getResources().getDimension(
                                        R.dimen.mr_options_horizontal_margin_4_button));

                        Logger.debug(LOG_TAG, "onLayoutChange", "width: " + width
                                + " buttonSizeOn4: " + buttonSizeOn4);

                    }

                    // Only show the popup menu while the drawer is closed
                    if (!mCallback.isMenusDrawerVisible()) {
                        mMainOptionMenu.showMenu();
                        // Closes the spinner popup so it and the options menu are never open
                        // together.
                        if (mSpinnerView != null) {
                            mSpinnerView.dismissPopup();
                        }
                    }
                }
            }
        });
        mOptionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only show the popup menu while the drawer is closed
                if (!mCallback.isMenusDrawerVisible()) {
                    // Ignore rapid repeated clicks
                    if (EventSync.getInstance().debounceClick(500)) {
                        return;
                    }

                    // Offsets are set on every click because the button width can differ between
                    // the 3- and 4-button layouts.
                    MenuListPopup popup = mMainOptionMenu.getMenu();
                    popup.setVerticalOffset((int) getResources().getDimension(
                            R.dimen.mr_options_vertical_margin));
                    if (mOptionsButton.getWidth() == (int) getResources().getDimension(
                            R.dimen.mr_player_button_size_3_button)) {
                        popup.setHorizontalOffset((int) getResources().getDimension(
                                R.dimen.mr_options_horizontal_margin_3_button));
                    } else {
                        popup.setHorizontalOffset((int) getResources().getDimension(
                                R.dimen.mr_options_horizontal_margin_4_button));
                    }

                    // Closes the spinner popup first, so only one popup is open at a time.
                    if (mSpinnerView.isPopupShowing()) {
                        mSpinnerView.dismissPopup();
                    }

                    mMainOptionMenu.showMenu();

                }
            }
        });

        mUndoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the scheduled ban and forgets it, so neither onDestroy nor the overlay
                // touch commits it later.
                if (null != mPrevBanSongAction) {
                    mStartBanSongHandler.removeCallbacks(mPrevBanSongAction);
                    mPrevBanSongAction = null;
                }

                // Recover my stations.
                if (v.getTag() instanceof Track) {
                    removeBanSongList((Track) (v.getTag()),
                            mPlaybackServiceHelper.getCurrentStation3());
                }

                showUndoToast(false, null);

                // Reverses the metadata and previous-button changes made by delayBanSong.
                mPlaybackServiceHelper.setMetadataEnabled(false);
                mPrevButton.setEnabled(true);

                ToastHelper
                        .showToast(getActivity(), R.string.mr_ban_cancelled, Toast.LENGTH_SHORT);
            }
        });

        mOverlayLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch anywhere on the overlay commits a pending ban at once instead of
                        // waiting for the delay.
                        if (null != mPrevBanSongAction) {
                            mPrevBanSongAction.run();
                        }

                        MusicRadioMainActivity mainActivity = (MusicRadioMainActivity) getActivity();
                        // Returns whether the fine-tune panel handled the collapse, which decides
                        // whether the touch is consumed.
                        return mainActivity.setFinetunePanelExpanded(false);
                }

                return false;
            }
        });
    }

    /**
     * Dismisses the options menu.
     */
    public void closeOptionsPopupMenu() {
        // Safe to call before the view exists, since the menu controller is created in
        // onCreateView.
        if (mMainOptionMenu != null) {
            mMainOptionMenu.dismissMenu();
        }
    }

    public void CloseSpinner() {
        // Closes the spinner popup if the spinner has been created.
        if (mSpinnerView != null) {
            mSpinnerView.dismissPopup();
        }
    }

    public void displayDrawerAnchor() {

        // Animates the anchor from its current offset back to 0, whatever that offset is.
        final float oldTranslation = mNavDrawerAnchor.getTranslationX();
        // Records SLIDE_ON as the current slide, so a later slideAllControls(SLIDE_ON) returns at
        // once instead of animating again.
        mNavDrawerAnchor.setTag(R.id.mr_previous_slide, ControlsSlide.SLIDE_ON);
        Logger.debug(LOG_TAG, "slideAllControls", "onDrawerxxx displayDrawerAnchor");

        // An overshoot tension of 1.45 makes the anchor bounce slightly past 0 before settling.
        final OvershootInterpolator interpolator = new OvershootInterpolator(1.45f);

        final ValueAnimator slideAnim = ValueAnimator.ofFloat(oldTranslation, 0);
        slideAnim.setInterpolator(interpolator);

        // Duration is the platform's long animation time, read from system resources.
        final int longAnimDuration = getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime);
        slideAnim.setDuration(longAnimDuration);

        slideAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator slideAnim) {
                final Float translation = (Float) slideAnim.getAnimatedValue();
                mNavDrawerAnchor.setTranslationX(translation);
            }
        });

        slideAnim.start();
    }

    public void slideAllControls(ControlsSlide newSlide) {
        // A width of 0 means the panel is not laid out yet. The method returns before the new
        // slide is recorded, so the next call compares against the older state.
        if (null == mControlsContent || mControlsContent.getWidth() == 0) {
            return;
        }

        // The last slide is kept as a tag on the anchor. It is null until the first call or
        // displayAnchor, so the first call always animates.
        final ControlsSlide prevSlide = (ControlsSlide) mNavDrawerAnchor
                .getTag(R.id.mr_previous_slide);
        mNavDrawerAnchor.setTag(R.id.mr_previous_slide, newSlide);

        if (newSlide == prevSlide) {
            Logger.debug(LOG_TAG, "slideAllControls", "onDrawerxxx slide == prevSlide");

            return;
        }

        BaseInterpolator interpolator;
        int duration;
        final float oldTranslation = mControlsContent.getTranslationX();
        final float translationFraction = newSlide.getTranslationXFraction();
        // On tablets any off-screen slide moves the controls fully off-screen
        final float newTranslation = misTablet
                ? (translationFraction > 0 ? 1.0f : translationFraction) * mControlsContent.getWidth()
                : translationFraction * mControlsContent.getWidth();

        // duration holds a platform resource id here; it is turned into milliseconds by getInteger
        // further down.
        switch (newSlide) {
            case SLIDE_ON:
                // The dial may auto-hide again only when the controls are back on screen; a full
                // slide-off turns auto-hide off.
                mDialView.enableAutoHide();
                interpolator = new OvershootInterpolator(1.45f);
                duration = android.R.integer.config_longAnimTime;
                break;
            case SLIDE_OFF_FULL:
                mDialView.disableAutoHide();
                // Sliding off from on-screen takes the long time; moving between off-screen
                // positions takes the short one.
                if (oldTranslation == 0) {
                    interpolator = new DecelerateInterpolator();
                    duration = android.R.integer.config_longAnimTime;
                } else {
                    interpolator = new DecelerateInterpolator();
                    duration = android.R.integer.config_shortAnimTime;
                }
                break;
            case SLIDE_OFF_INTERMEDIATE:
                if (oldTranslation == 0) {
                    interpolator = new DecelerateInterpolator();
                    duration = android.R.integer.config_longAnimTime;
                } else {
                    // Moving between off-screen positions to the intermediate one uses a strong
                    // overshoot at medium speed.
                    interpolator = new OvershootInterpolator(3.5f);
                    duration = android.R.integer.config_mediumAnimTime;
                }
                break;
            default:
                throw new IllegalArgumentException("slide enum not recognized: " + newSlide);
        }

        if (null != mPrevAnim) {
            Logger.debug(LOG_TAG, "slideAllControls", "onDrawerxxx mPrevAnim.end()");
            // Ends the previous slide, so only the new animator writes translationX.
            mPrevAnim.end();
        }

        final ValueAnimator slideAnim = ValueAnimator.ofFloat(oldTranslation, newTranslation);

        // Kept so the next call can end this animator before starting its own.
        mPrevAnim = slideAnim;

        slideAnim.setInterpolator(interpolator);
        final int animationDuration = getActivity().getResources().getInteger(duration);
        slideAnim.setDuration(animationDuration);

        slideAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator slideAnim) {
                final Float translationX = (Float) slideAnim.getAnimatedValue();
                Logger.debug(LOG_TAG, "slideAllControls", "onDrawerxxx translationX: "
                        + translationX);
                mControlsContent.setTranslationX(translationX);
            }
        });

        slideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug(LOG_TAG, "slideAllControls", "onDrawerxxx Final translationX");
            }
        });

        slideAnim.start();

        if ((newSlide == ControlsSlide.SLIDE_OFF_FULL && prevSlide == ControlsSlide.SLIDE_OFF_INTERMEDIATE)
                ||
                (newSlide == ControlsSlide.SLIDE_OFF_INTERMEDIATE && prevSlide == ControlsSlide.SLIDE_OFF_FULL)) {
            // no need to re-animate the anchor, it's slid away for both
            // off states
            return;
        }

        final DecelerateInterpolator anchorInterpolator = new DecelerateInterpolator();

        float oldNavigationAnchorTranslation = 0f;
        float newNavigationAnchorTranslation = 0f;

        // The anchor slides left by its own width when the controls go off, and back to 0 when
        // they come on.
        if (newSlide != ControlsSlide.SLIDE_ON) {
            oldNavigationAnchorTranslation = 0f;
            newNavigationAnchorTranslation = mNavDrawerAnchor.getWidth() * -1;
        } else {
            oldNavigationAnchorTranslation = mNavDrawerAnchor.getWidth() * -1;
            newNavigationAnchorTranslation = 0f;
        }

        final ValueAnimator navigationAnchorSlide = ValueAnimator.ofFloat(
                oldNavigationAnchorTranslation, newNavigationAnchorTranslation);

        navigationAnchorSlide.setInterpolator(anchorInterpolator);
        final int slidingAnimDuration = getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime);
        navigationAnchorSlide.setDuration(slidingAnimDuration);
        navigationAnchorSlide.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator slideAnim) {
                final Float translationX = (Float) slideAnim.getAnimatedValue();
                mNavDrawerAnchor.setTranslationX(translationX);

                Logger.debug(LOG_TAG, "slideAllControls", "slideAllControls translationX: "
                        + translationX);
            }
        });

        navigationAnchorSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the anchor finishes, the controls are pulled back on if the drawer is
                // marked open but not visible, or is only partly open, so they are not left off
                // screen with no drawer showing.
                Activity activity = getActivity();
                if (activity instanceof MusicRadioMainActivity) {
                    if (!((MusicRadioMainActivity) activity).isLeftDrawerVisible() &&
                            ((MusicRadioMainActivity) activity).isLeftDrawerOpen()) {
                        Logger.debug(LOG_TAG, "onAnimationEnd", "open but not visible");
                        slideAllControls(ControlsSlide.SLIDE_ON);
                        // Cover-art panning restarts only in the "open but not visible" case.
                        mWallPaperView.resumeCoverArtPanning();
                    } else if (((MusicRadioMainActivity) activity).isDrawerPartiallyOpen()) {
                        Logger.debug(LOG_TAG, "onAnimationEnd", "RightAbnormal");
                        slideAllControls(ControlsSlide.SLIDE_ON);
                    }
                }
            }
        });

        navigationAnchorSlide.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels view-bound work (dial updates, deep-link and retry runnables) now that the views
        // are going away.
        mUIThreadHandler.removeCallbacksAndMessages(null);

        // Unregister feature listener
        MusicRadioFeature.getInstance().removeFeatureListener(this);
    }

    public boolean isLoadFinished() {
        // Deep links need both station loaders to have delivered and the dial to report itself
        // ready.
        if (mIsStationLoadfinished && mIsTrackLoadfinished && mDialView != null
                && mDialView.isReady()) {
            return true;
        }
        return false;
    }

    public void deepLinkPlayStation(String stationId, String trackId, boolean needToStartPlay,
            boolean needToSkipPreviousStation) {
        // Requests that arrive before loading finishes are dropped, not queued.
        if (isLoadFinished() == false) {
            Logger.debug(LOG_TAG, "deepLinkPlayStation", "Loading is not completed");
            return;
        }

        Logger.debug(LOG_TAG, "deepLinkPlayStation", "stationId: " + stationId);

        // The playback helper takes manual start as an int: 1 when play must start, otherwise 0.
        int isManualStart = 0;
        if (needToStartPlay) {
            isManualStart = 1;
        }

        if (TextUtils.isEmpty(stationId)) { // no station requested
            Logger.error(LOG_TAG, "deepLinkPlayStation", "Play current Station");
            // An empty station id resumes the current station at once, if it is paused.
            deepLinkPlayCurrentStation(0);
            return;
        }

        // The default type is 2. It becomes 1 only when the previous station is kept and the
        // service reports the requested station as not visible.
        int stationType = 2;
        if (!needToSkipPreviousStation && !mMusicRadioServiceHelper.isVisibleStation(mMusicServiceAppID,
                stationId)) {
            stationType = 1;
        }

        Station current = mPlaybackServiceHelper.getCurrentStation3();
        Track currentTrack = mPlaybackServiceHelper.getCurrentTrack3();

        if (TextUtils.isEmpty(trackId)) { // request is for a station
            Station tmpStation = mMusicRadioServiceHelper.getStationById(mMusicServiceAppID, stationId);
            // A station-only request needs the station in the service's store; otherwise the
            // progress is hidden and nothing plays.
            if (tmpStation == null || TextUtils.isEmpty(stationId)) {
                Logger.error(LOG_TAG, "deepLinkPlayStation", "station(" + stationId
                        + ") is not existed");
                hideBufferingProgress();
                return;
            }

            // With no current station, a current status-1 station, or the previous station kept,
            // play starts unless the requested station is already current. Otherwise playback
            // always restarts on the requested station.
            if (current == null || current.getStatus() == 1 || !needToSkipPreviousStation) {
                if (current == null
                        || TextUtils.isEmpty(current.getStationId())
                        || !current.getStationId().equalsIgnoreCase(stationId)) {
                    deepLinkStartPlay(tmpStation.getStationId(), tmpStation.getTrackId(),
                            isManualStart, stationType);
                } else {
                    hideBufferingProgress();
                    // The same station is already selected: play resumes only when a start was
                    // asked for and playback is paused.
                    if (isManualStart != 0 && !mPlaybackServiceHelper.isPlaying()) {
                        mPlaybackServiceHelper.togglePlayback();
                    } else {
                        Logger.debug(LOG_TAG, "deepLinkPlayStation", "station(" + stationId
                                + ") is aleady located");
                    }
                }

            } else {
                deepLinkStartPlay(tmpStation.getStationId(), tmpStation.getTrackId(), isManualStart,
                        stationType);
            }

        } else { // request is for a track
            // A track request restarts playback unless the exact station and track, compared
            // without case, are already current.
            if (current == null
                    || currentTrack == null
                    || TextUtils.isEmpty(currentTrack.getTrackId())
                    ||
                    TextUtils.isEmpty(current.getStationId())
                    ||
                    TextUtils.isEmpty(stationId)
                    ||
                    (!current.getStationId().equalsIgnoreCase(stationId) || !currentTrack
                            .getTrackId().equalsIgnoreCase(trackId))) {
                deepLinkStartPlay(stationId, trackId, isManualStart, stationType);

            } else {
                hideBufferingProgress();
                // Even when it matches, a current station whose status is not 1 is replaced if the
                // previous station is to be skipped.
                if (current.getStatus() != 1 && needToSkipPreviousStation) {
                    deepLinkStartPlay(stationId, trackId, isManualStart, stationType);

                } else {
                    if (needToStartPlay && !mPlaybackServiceHelper.isPlaying()) { // just resume
                        mPlaybackServiceHelper.togglePlayback();
                    } else {
                        Logger.debug(LOG_TAG, "deepLinkPlayStation", "station(" + stationId
                                + ") Track(" + trackId + ") is aleady located");
                    }
                }
            }
        }
    }

    private void deepLinkStartPlay(final String stationId, final String trackId,
            final int isManualStart, final int stationType) {
        // Plays after 500 ms. The deep-link fields are set only then, so onPlayRequest is blocked
        // from that moment until MSG_UPDATE sees matching metadata.
        mUIThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Logger.error(LOG_TAG, "deepLinkStartPlay", "station(" + stationId + ")  Track("
                        + trackId + ") will be stated and finish buffering");
                hideBufferingProgress();
                mPlaybackServiceHelper.playStation(stationId, trackId, isManualStart,
                        stationType, null);

                // record deep link station information
                mDeepLinkStationId = stationId;
                mDeepLinkTrackId = trackId;
                mDeepLinkStationtype = stationType;
            }
        }, 500);

        Logger.error(LOG_TAG, "deepLinkStartPlay", "station(" + stationId + ")  Track(" + trackId
                + ") Start Buffering");
        // Shows the progress at once, which also starts the 45 s buffering timeout.
        showBufferingProgress();
    }

    public void deepLinkPlayCurrentStation(long delay) {
        // After the given delay, playback is toggled only if it is paused; if it is already
        // playing, nothing changes.
        mUIThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mPlaybackServiceHelper.isPlaying()) { // just resume
                    mPlaybackServiceHelper.togglePlayback();
                }
            }
        }, delay);
    }

    public void deepLinkOpenExhibitionMenu() {
        ((MusicRadioMainActivity) getActivity()).expandExhibition();
    }

    public void deepLinkMoveToMenu(final OnJumpToDrawerMenuListener.DrawerMenu menu,
            final String detailId) {
        // Asks the left drawer to close first, since the menu opens only once it is fully gone.
        if (((MusicRadioMainActivity) getActivity()).isLeftDrawerOpen() ||
                ((MusicRadioMainActivity) getActivity()).isLeftDrawerVisible()) {
            ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
        }

        // Cancels an earlier pending menu jump, so only the latest deep link navigates.
        if (deeplinkGotToSpecialMenu != null)
            mUIThreadHandler.removeCallbacks(deeplinkGotToSpecialMenu);

        deeplinkGotToSpecialMenu = new Runnable() {

            @Override
            public void run() {
                if (((MusicRadioMainActivity) getActivity()).isLeftDrawerOpen() ||
                        ((MusicRadioMainActivity) getActivity()).isLeftDrawerVisible()) {

                    // Polls every 500 ms until the drawer is neither open nor visible.
                    mUIThreadHandler.postDelayed(deeplinkGotToSpecialMenu, 500);

                } else {
                    // The detail id always goes in under "detail_id", and menus are opened without
                    // the global menu first.
                    Bundle extras = new Bundle();
                    extras.putString("detail_id", detailId);
                    if (menu == OnJumpToDrawerMenuListener.DrawerMenu.EDIT_STATION && !TextUtils.isEmpty(detailId))
                        extras.putString("STATION_ID_KEY", detailId); // Edit station reads the link's station id here
                    extras.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);

                    mCallback.onJumpToDrawerMenuRequested(menu, extras);
                }
            }
        };

        mUIThreadHandler.post(deeplinkGotToSpecialMenu);
    }

    /**
     * Uses command from remote to jump to station
     */
    public boolean jumpToRadioStationFromPlayer(String stationId) {
        boolean result = false;
        Logger.warn(LOG_TAG, "jumpToRadioStationFromPlayer", "stationId: " + stationId);
        // The dial maps the station id to its row in the current cursor; a negative index means
        // the station is not on the dial.
        int position = mDialView.getStationCursorIndex(stationId);
        Logger.warn(LOG_TAG, "jumpToRadioStationFromPlayer", "position: " + position);

        if (position >= 0) {
            // Only moves when the station is found, and returns true in that case.
            mDialView.jumpToRadioStation(position, false);
            result = true;
        }

        return result;
    }

    /** Handles the IPC result for async music service calls. */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int requestId, int responseFor, Intent responseData) {
            onServiceResult(requestId, responseFor, responseData);
        }
    };

    /**
     * Returns the service result callback required by the child class.
     *
     * @return service result
     */
    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    /**
     * Handle a IPC result for async music service calls
     *
     * @param requestId Id provided by the service
     * @param responseFor Command for which the response is being sent
     * @param responseData Intent containing data specific to the result
     */
    public void onServiceResult(int requestId, int responseFor, Intent responseData) {
        int responseType = -1;

        // Every reply, including a null one, first hides the loading indicator.
        showLoading(false);

        if (responseData == null) {
            Logger.error(LOG_TAG, "onServiceResult", "object is null!!");
            return;
        } else {
            // responseType 0 means success in every case below. A missing extra gives -1, which is
            // handled as failure.
            responseType = responseData.getIntExtra("responseType", -1);
        }

        switch (responseFor) {
            case 103:
            // Favourite-song responses share one success toast and one failure toast.
            case 807:
                if (responseType == 0) {
                    ToastHelper.showResourceToast(getActivity(),
                            R.string.mr_added_favorite_songs, Toast.LENGTH_LONG);
                } else {
                    ToastHelper.showResourceToast(getActivity(),
                            R.string.mr_unableto_favorite_song, Toast.LENGTH_LONG);
                }
                break;
            case 105:
                // Check the map of pending track removals for this request. If
                // it was successful, notify the user that the track was removed.
                // If it wasn't, notify them that there was an error removing
                // the track from the list
            case 808:
                // The map entry is removed as it is read. A request id not in the map is handled
                // as a favourite removal rather than a playlist removal.
                String songName = mRemoveSongRequestMap.remove(Integer.valueOf(requestId));
                if (songName != null) {
                    if (responseType == 0) {
                        ToastHelper.makeCustomToast(getActivity(), String
                                .format(mContext.getString(R.string.mr_removed_from_playlist),
                                        songName), Toast.LENGTH_LONG);
                    } else {
                        ToastHelper.showResourceToast(getActivity(), R.string.mr_failed_remove_song,
                                Toast.LENGTH_LONG);
                    }
                } else {
                    if (responseType == 0) {
                        ToastHelper.showResourceToast(getActivity(), R.string.mr_removed_favorite_songs,
                                Toast.LENGTH_LONG);
                    } else {
                        ToastHelper.showResourceToast(getActivity(), R.string.mr_unableto_unfavorite_song,
                                Toast.LENGTH_LONG);
                    }
                }
                break;
            case 207:
                // Station-creation replies are handled by the creation callbacks.
                if (mCreateStationLoaderCallbacks != null) {
                    mCreateStationLoaderCallbacks.onServiceResult(requestId, responseFor,
                            responseData);
                }
                break;
            case 210: {
                final String stationID = responseData.getStringExtra("responseData4");
                if (responseType == 0) {
                    // A success with no station id ends here without playing anything.
                    if (null == stationID || stationID.isEmpty()) {
                        break;
                    }
                    final String trackID = responseData.getStringExtra("responseData2");
                    final boolean needToPlay = responseData.getBooleanExtra("responseData3", false);

                    Logger.debug(LOG_TAG, "onServiceResult", "update station (id: " + stationID
                            + ",  to DB was successful.");

                    final int isManualStart = needToPlay ? 1 : 0;
                    // With a track id, play starts after 1000 ms as station type 2. Without one,
                    // the stored station's own track is played at once.
                    if (trackID != null && !trackID.isEmpty()) {

                        mUIThreadHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mPlaybackServiceHelper.playStation(stationID, trackID,
                                        isManualStart, 2, null);
                            }
                        }, 1000);

                    } else {
                        final Station station = mMusicRadioServiceHelper.getStationById(mMusicServiceAppID,
                                stationID);
                        if (null != station) {
                            mPlaybackServiceHelper.playStation(stationID, station.getTrackId(),
                                    isManualStart, 2, null);

                        } else {
                            Logger.error(LOG_TAG, "onServiceResult", "station is null");
                        }
                    }
                }

            }
                break;

            case 212: {

                Station station = (Station) responseData.getParcelableExtra("responseData");
                String trackID = responseData.getStringExtra("responseData2");
                boolean needToPlay = responseData.getBooleanExtra("responseData3", false);

                if (responseType == 0) {
                    ToastHelper
                            .showToast(getActivity(), R.string.mr_added_my_stations,
                                    Toast.LENGTH_LONG);

                    // The track from the reply wins; an empty one falls back to the station's
                    // track id.
                    int isManualStart = needToPlay ? 1 : 0;

                    final String tempstationId = station.getStationId();
                    final String tempTrackId = TextUtils.isEmpty(trackID) ? station.getTrackId()
                            : trackID;
                    final int tempPlay = isManualStart;

                    // Only one post-add retry loop runs at a time.
                    if (mPlayStationRunnable != null) {
                        mUIThreadHandler.removeCallbacks(mPlayStationRunnable);
                        mPlayStationRunnable = null;
                    }

                    mPlayStationRunnable = new Runnable() {

                        @Override
                        public void run() {
                            showLoading(false);
                            Station currentStation = mPlaybackServiceHelper
                                    .getCurrentStation3();

                            // Plays the added station and re-checks every 500 ms while another
                            // station is current or playback is stopped. The loop ends once the
                            // added station plays, or when there is no current station.
                            if (currentStation != null
                                    && (!TextUtils.equals(currentStation.getStationId(),
                                            tempstationId) || !mPlaybackServiceHelper
                                    .isPlaying())) {

                                Logger.debug(LOG_TAG,
                                        "PlayStationRunnable", "Try Play after adding to station");
                                mPlaybackServiceHelper.playStation(tempstationId, tempTrackId,
                                        tempPlay, 2, null);

                                mUIThreadHandler.postDelayed(mPlayStationRunnable, 500);
                            }
                        }
                    };

                    // The first check runs after 1000 ms, with the loading indicator shown until
                    // then.
                    mUIThreadHandler.postDelayed(mPlayStationRunnable, 1000);
                    showLoading(true);
                    showRadioDialView();

                    // Show the sign-in tip when login is required.
                    if (ToastHelper.isSigninRequired()) {
                        // Type "02" and "01" stations get different sign-in tips, each delayed
                        // 5000 ms; other types get none.
                        if ("02".equals(station.getStationType())) {
                            Logger.debug(LOG_TAG, "onServiceResult", "showBanner is called!! personal");
                            showMandatorySigninBanner(
                                    Banner.CREATE_PERSONAL_STATION_SIGNIN_TIP, 5000);

                        } else if ("01".equals(station.getStationType())) {
                            Logger.debug(LOG_TAG, "onServiceResult", "showBanner is called!! favorite");
                            showMandatorySigninBanner(
                                    Banner.ADD_FAVORITE_STATION_SIGNIN_TIP, 5000);
                        }
                    }
                } else if (4 == responseType) {
                    Logger.error(LOG_TAG, "addToMyStations", "Exceed Max Station");
                    // Response type 4 shows the limit dialog, but only if one is not already
                    // showing under its tag.
                    if (null != getFragmentManager()
                            && getFragmentManager().findFragmentByTag(
                                    "MaximumMyStationsReachedDialog") == null) {
                        ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
                        new MaximumMyStationsReachedDialog()
                                .show(getFragmentManager(), "MaximumMyStationsReachedDialog");
                    } else {
                        Logger.error(LOG_TAG, "addToMyStations",
                                "Exceed Max Station popup is already showing");
                    }
                } else {
                    ToastHelper.showResourceToast(getActivity(),
                            R.string.mr_unableto_add_to_mystation, Toast.LENGTH_LONG);
                    if (station != null) {
                        Logger.error(LOG_TAG, "onServiceResult", "Adding station (id: "
                                + station.getStationId() + ", name: " + station.getStationTitle()
                                + ") to DB was unsuccessful.");
                    }
                }
            }
                break;

            case 213: {
                String id = responseData.getStringExtra("responseData");
                if (responseType == 0) {
                    ToastHelper
                            .showToast(getActivity(), R.string.mr_removed_my_stations,
                                    Toast.LENGTH_LONG);
                    // When the removed id was stored as the first station, that preference is
                    // cleared.
                    if (id.equals(PreferencesHelper
                            .getString("com.samsung.radio.fragment.first_station_id", null))) {
                        PreferencesHelper.putString(
                                "com.samsung.radio.fragment.first_station_id", null);
                    }
                } else {
                    ToastHelper.showResourceToast(getActivity(),
                            R.string.mr_unableto_remove_from_mystation, Toast.LENGTH_LONG);
                    Logger.error(LOG_TAG, "removeFromMyStationsWorker",
                            "Removing station (id: " + id + ") from DB was unsuccessful.");
                }
            }
                break;

            case 214: {
                Station station = (Station) responseData.getParcelableExtra("responseData");
                // Response 214 is only logged, and only when the station is present.
                if (station != null) {
                    Logger.debug(LOG_TAG, "onServiceResult", "update station (id: "
                            + station.getStationId() + ", name: " + station.getStationTitle()
                            + ") to DB was successful.");
                }
            }
                break;

            case 219:
                if (responseType == 0) {
                    Station station = (Station) responseData.getParcelableExtra("responseData");
                    Logger.debug(LOG_TAG, "onServiceResult", "update station (id: "
                            + station.getStationId() + ", name: " + station.getStationTitle()
                            + ") to DB was successful.");

                    // A successful ban tells the playback service through a service intent.
                    notifyToPlaybackService();

                } else {
                    ToastHelper.showResourceToast(getActivity(), R.string.mr_unable_to_block_track,
                            Toast.LENGTH_LONG);
                }

                // Success or failure, this reverses the metadata flag and previous-button state
                // that delayBanSong set.
                mPlaybackServiceHelper.setMetadataEnabled(false);
                mPrevButton.setEnabled(true);
                break;

            case 220:
                if (responseType == 0) {
                    Station station = (Station) responseData.getParcelableExtra("responseData");
                    boolean needToPlay = responseData.getBooleanExtra("responseData2", false);

                    ((MusicRadioMainActivity) getActivity()).playStation(station, false,
                            needToPlay);
                } else {
                    ToastHelper.showResourceToast(getActivity(),
                            R.string.mr_deep_link_station_expired, Toast.LENGTH_LONG);
                }
                break;

            case 1101:
                if (responseType == 0) {
                    ToastHelper.showResourceToast(mContext, R.string.mr_downloading,
                            Toast.LENGTH_SHORT);
                }
                break;

            case 1102:
                if (responseType == 0) {
                    ToastHelper.showResourceToast(mContext,
                            R.string.mr_remove_downloaded_stations_toast,
                            Toast.LENGTH_SHORT);

                    // After downloaded stations are removed in offline mode, a dialog shows if
                    // none remain; otherwise playback skips on when the current station is no
                    // longer downloaded.
                    if (OfflineManager.getInstance().isOfflineMode()) {
                        final int syncedStationCount = RadioContract.OfflineStations
                                .getSyncedStationCount(mContext);

                        if (syncedStationCount == 0) {
                            new NoStationsDownloadedDialog()
                                    .show(getFragmentManager(), "");
                        } else {
                            if (OfflineStationTable.getInstance().findStation(
                                    mPlaybackServiceHelper.getCurrentStation3().getStationId()) == null) {
                                mPlaybackServiceHelper.playNextStation();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void notifyToPlaybackService() {
        // Sends the ban notice to the playback service as a started-service intent with its own
        // action, not as a broadcast.
        Intent service = new Intent(MusicRadioApp.getAppContext().getApplicationContext(),
                PlaybackService.class);
        service.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NOTIFY_BAN_SONG");
        MusicRadioApp.getAppContext().getApplicationContext().startService(service);
    }

    protected void setVolumeCtrlVisibility(boolean visible) {
        // A null controller means a phone layout, so the call does nothing there.
        if (mVolumeController != null) {
            mVolumeController.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ban the current playing track.
     */
    @Override
    public void delayBanSong(final Track track, final Station station) {
        // A ban still pending is committed at once, so only one ban waits at a time.
        if (mPrevBanSongAction != null) {
            mStartBanSongHandler.removeCallbacks(mPrevBanSongAction);
            mPrevBanSongAction.run();
        }
        mPrevBanSongAction = new Runnable() {
            @Override
            public void run() {
                // The runnable clears its own field first, so undo or onDestroy will not run it
                // again afterwards.
                mPrevBanSongAction = null;
                showUndoToast(false, null);
                banCurrentSong(track, station);
            }
        };

        Logger.debug(LOG_TAG, "delayBanSong", station.getStationTitle() + "("
                + track.getTrackTitle() + "_" + track.getTrackId() + ")");

        // Mark the song as banned right away and disable the previous button.
        addBanSongList(track, station);
        // Metadata stays enabled until undo or response 219 turns it off again.
        mPlaybackServiceHelper.setMetadataEnabled(true);
        mPrevButton.setEnabled(false);

        // Request song ban after 5 sec. if user doesn't press 'undo' button.
        mStartBanSongHandler.postDelayed(mPrevBanSongAction, BAN_SONG_DELAY);
        // The track is stored on the undo button's tag, so undo knows which ban to reverse.
        showUndoToast(true, track);

        // Skips to the next track at once, while the server request waits for the undo window.
        mPlaybackServiceHelper.playNext(true);
    }

    private void addBanSongList(Track track, Station station) {
        if (track != null && station != null) {
            // Adds the track id only if it is missing, so repeated bans keep one entry.
            if (!station.getBanSongs().contains(track.getTrackId())) {
                station.addBanTrack(track.getTrackId());
            }
        }
    }

    private void removeBanSongList(Track track, Station station) {
        if (track != null && station != null) {
            // Removes the id only when present; a null track or station is ignored.
            if (station.getBanSongs().contains(track.getTrackId())) {
                Logger.debug(LOG_TAG, "removeBanSongList", "Remove from ban song list. "
                        + track.getTrackTitle() + "/" + station.getStationTitle());
                station.removeBanTrack(track.getTrackId());
            }
        }
    }

    /**
     * Ban current song.
     */
    private void banCurrentSong(Track track, Station station) {
        if (track != null && station != null) {
            // Adds the id again in case undo or a refresh removed it, then sends the station's
            // whole blocked list to the server.
            addBanSongList(track, station);
            mMusicRadioServiceHelper.updateBlockedTracksToServer(mMusicServiceAppID, station);
        }
    }

    private void showUndoToast(boolean isShow, Track track) {

        // The tag is set before any visibility change; hiding stores null.
        mUndoButton.setTag(track);

        if (!isShow) {
            // The visibility checks stop a visible toast from fading in again, or a hidden one
            // from fading out again.
            if (mUndoToast.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out);
                mUndoToast.startAnimation(anim);
                mUndoToast.setVisibility(View.GONE);
            }
        }

        else {
            if (mUndoToast.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in);
                mUndoToast.startAnimation(anim);
                mUndoToast.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Create station from selected song
     */
    @Override
    public void createSongStation(Track item) {
        // At or over the My Stations limit, no station is created. The dialog is posted with zero
        // delay, so it shows after the current call finishes.
        if (mMusicRadioServiceHelper.getMyStationCount(mMusicServiceAppID) >= MaximumMyStationsReachedDialog
                .getMyStationLimit()) {
            mUIThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stop the loading indicator since the station can't be created
                    showLoading(false);
                    ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
                    new MaximumMyStationsReachedDialog().show(getFragmentManager(),
                            "MaximumMyStationsReachedDialog");
                }
            }, 0);
        } else {
            LoaderManager lm = getLoaderManager();
            Bundle seedBundle = new Bundle();
            seedBundle.putParcelable("SONG_SEED_KEY", new SearchSeed(item));
            // restartLoader replaces any song-station creation already running with this seed.
            lm.restartLoader(R.id.mr_create_song_station_loader,
                    seedBundle, mCreateStationLoaderCallbacks);
        }
    }

    /**
     * Create a station based on an artist
     *
     * @param artist artist to base the station on
     */
    @Override
    public void createArtistStation(Artist artist) {
        // Same limit check as createSongStation, using the artist seed and its own loader id.
        if (mMusicRadioServiceHelper.getMyStationCount(mMusicServiceAppID) >= MaximumMyStationsReachedDialog
                .getMyStationLimit()) {
            mUIThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading(false);

                    ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
                    new MaximumMyStationsReachedDialog().show(getFragmentManager(),
                            "MaximumMyStationsReachedDialog");
                }
            }, 0);
        } else {
            LoaderManager lm = getLoaderManager();
            Bundle seedBundle = new Bundle();
            seedBundle.putParcelable("ARTIST_SEED_KEY",
                    new SearchSeed(artist));
            lm.restartLoader(R.id.mr_create_artist_station_loader,
                    seedBundle, mCreateStationLoaderCallbacks);
        }
    }

    /**
     * Uses the global menu to navigate to the station details.
     */
    @Override
    public void viewStationDetails(String stationID, String type, String playlistName,
            String subType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
        bundle.putBoolean("SHOW_DRAWER_ONE_SHOT", true);
        // Station type "02" opens the station editor; "03" with subtype "102" opens favourite
        // songs; other "03" entries open playlist details by id and title; every other type opens
        // station details.
        if (type.equals("02")) {
            bundle.putString("STATION_ID_KEY", stationID);
            mCallback.onJumpToDrawerMenuRequested(OnJumpToDrawerMenuListener.DrawerMenu.EDIT_STATION,
                    bundle);

        } else if (type.equals("03")) {
            if ("102".equals(subType)) {
                bundle.putString("STATION_ID_KEY", stationID);
                mCallback.onJumpToDrawerMenuRequested(
                        OnJumpToDrawerMenuListener.DrawerMenu.VIEW_FAVORITE_SONGS, bundle);
            } else {
                bundle.putString("PLAYLIST_ID_KEY", stationID);
                bundle.putString("PLAYLIST_TITLE_KEY", playlistName);
                mCallback.onJumpToDrawerMenuRequested(
                        OnJumpToDrawerMenuListener.DrawerMenu.VIEW_PLAYLIST_DETAIL, bundle);
            }
        } else {
            bundle.putString("extra_key_station_id", stationID);
            mCallback.onJumpToDrawerMenuRequested(
                    OnJumpToDrawerMenuListener.DrawerMenu.VIEW_STATION_DETAILS, bundle);
        }
    }

    /**
     * Uses global menu to navigate to the playlist
     */
    public void viewPlaylist() {
        MusicRadioMainActivity mainActivity = (MusicRadioMainActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);

        // A detached fragment does nothing. With the drawer closed, navigation goes through the
        // callback as a one-shot; with it open, the global menu fragment is told directly.
        if (mainActivity != null) {
            boolean isDrawerOpen = mainActivity.isDrawerOpen(Gravity.START);

            if (!isDrawerOpen) {
                bundle.putBoolean("SHOW_DRAWER_ONE_SHOT", true);
                mCallback
                        .onJumpToDrawerMenuRequested(OnJumpToDrawerMenuListener.DrawerMenu.VIEW_PLAYLIST,
                                bundle);
            } else {
                bundle.putBoolean("SHOW_DRAWER_ONE_SHOT", false);
                GlobalMenuFragment fragment = (GlobalMenuFragment) getFragmentManager()
                        .findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG");
                fragment.showViewPlaylist(bundle);
            }
        }
    }

    /**
     * Uses global menu to navigate to the subscription details
     */
    public void viewSubscriptionDetail() {
        MusicRadioMainActivity mainActivity = (MusicRadioMainActivity) getActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);

        // Same routing as viewPlaylist, but for subscription details.
        if (mainActivity != null) {
            boolean isDrawerOpen = mainActivity.isDrawerOpen(Gravity.START);

            if (!isDrawerOpen) {
                bundle.putBoolean("SHOW_DRAWER_ONE_SHOT", true);
                mCallback.onJumpToDrawerMenuRequested(
                        OnJumpToDrawerMenuListener.DrawerMenu.VIEW_SUBSCRIPTION_DETAIL, bundle);
            } else {
                bundle.putBoolean("SHOW_DRAWER_ONE_SHOT", false);

                GlobalMenuFragment fragment = (GlobalMenuFragment) getFragmentManager()
                        .findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG");
                fragment.showSubscriptionDetail(bundle);
            }
        }
    }

    /**
     * Removes a station from My Stations. When the confirmation is skipped for the station
     * type, it is removed right away; otherwise a confirmation popup is shown.
     */
    @Override
    public void removeFromMyStations(final String stationId, final String stationType,
            final OnStationRemovedListener ... removedListeners) {

        // Types that pass the helper check are removed without a dialog. If that station is
        // current, its current track is first replayed as station type 1 with no manual start.
        if (ToastHelper.isStationType01(stationType)) {

            Station currentStation = mPlaybackServiceHelper.getCurrentStation3();
            if (currentStation != null && currentStation.getStationId() != null
                    && currentStation.getStationId().equalsIgnoreCase(stationId)) {
                final Track current = mPlaybackServiceHelper.getCurrentTrack3();
                if (current != null) {
                    mPlaybackServiceHelper.playStation(stationId, current.getTrackId(), 0,
                            1, null);
                }
            }
            mMusicRadioServiceHelper.removeFromMyStations(mMusicServiceAppID, stationId);

        } else {
            // Other types ask first. The id is also stored in preferences, where the confirm
            // broadcast and the expired-station error path read it.
            ConfirmRemoveMyStationDialog dialog = new ConfirmRemoveMyStationDialog();
            dialog.setConfirmRemoveMyStationDialogListener(
                    new ConfirmRemoveMyStationDialog.ConfirmRemoveMyStationDialogListener() {
                        @Override
                        public void onDialogPositiveClick() {
                            mMusicRadioServiceHelper.removeFromMyStations(mMusicServiceAppID,
                                    stationId);
                            PreferencesHelper.putString(
                                    "com.samsung.radio.remove.stationid", null);
                        }
                    });
            dialog.show(getFragmentManager(), "ConfirmRemoveMyStationDialog");
            PreferencesHelper.putString("com.samsung.radio.remove.stationid",
                    stationId);
        }
    }

    @Override
    public void addToMyStations(final Station station, final String trackId,
            final boolean playPostAdd) {

        // The limit is checked locally before calling the service; the service's answer arrives as
        // response 212.
        if (mMusicRadioServiceHelper.getMyStationCount(mMusicServiceAppID) >= MaximumMyStationsReachedDialog
                .getMyStationLimit()) {
            mUIThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stop the loading indicator since the station can't be added
                    showLoading(false);

                    new MaximumMyStationsReachedDialog().show(
                            getFragmentManager(),
                            "MaximumMyStationsReachedDialog");
                }
            }, 0);
        } else if ("2".equals(station.getGenreType())
                && SpotlightStationAddedDialog.shouldShow()) {

            // Genre type "2" stations show a dialog first when it says so, and are added only on
            // the positive button.
            SpotlightStationAddedDialog dialog = new SpotlightStationAddedDialog();
            dialog.setSpotlightAddedDialogListener(
                    new SpotlightAddedDialogListener() {
                        @Override
                        public void onDialogPositiveClick(SpotlightStationAddedDialog dialog) {
                            mMusicRadioServiceHelper.addToMyStations(mMusicServiceAppID, station,
                                    trackId, playPostAdd);
                        }
                    });
            dialog.show(getFragmentManager(), null);
        } else {
            mMusicRadioServiceHelper.addToMyStations(mMusicServiceAppID, station, trackId, playPostAdd);
        }

    }

    /**
     * handle current station info for calculate genre clicking count
     */
    @Override
    public void onSpinnerItemSelected(int pos, String stationId, String stationType,
            String trackId,
            String stationName, String genreName, boolean ismystation) {
        Logger.warn(LOG_TAG, "onSpinnerItemSelected", "track id: " + trackId);

        // Records the spinner's choice as the current selection, which MSG_UPDATE and the
        // deep-link check compare against.
        mCurrentStationId = stationId;
        mCurrentTrackId = trackId;
        mCurrentMyStation = ismystation;

        // Moves the dial to the spinner's position so both views agree.
        mDialView.setDialViewFromSpinner(pos);

        // The genre id comes from the playing station, not the selected one, and stays empty when
        // nothing plays.
        String strGenreId = "";

        Station currSta = null;
        if (mPlaybackServiceHelper != null) {
            currSta = mPlaybackServiceHelper.getCurrentStation3();
            if (currSta != null) {
                strGenreId = currSta.getGenreId();
            }
        }

        // The analytics event carries these six fields under fixed keys.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("TrackID", trackId);
        data.put("GenreId", strGenreId);
        data.put("GenreName", genreName);
        data.put("StationID", stationId);
        data.put("StationName", stationName);
        data.put("StationType", stationType);

        AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logClickEvent(
                "1000", "2110", data);
    }

    @Override
    public void onSpinnerOpened() {
        if (null != mMainOptionMenu) {
            // Closes the options menu when the spinner opens.
            mMainOptionMenu.dismissMenu();
        }
    }

    @Override
    public void onLyricsOpened() {
        Logger.warn(LOG_TAG, "onLyricsOpened", "");
        // Lyrics take the whole screen: controls and dial panel hide, panning stops, the wallpaper
        // blurs, and the drawer is closed and blocked.
        mControlsContent.setVisibility(View.INVISIBLE);
        mDialView.setDialPanelVisibility(View.INVISIBLE);
        mWallPaperView.setCoverArtPanningEnabled(false);
        mWallPaperView.setLyricsStatus(true);
        setWallpaperBlur(true);
        ((MusicRadioMainActivity) getActivity()).dismissBanner();
        ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
        ((MusicRadioMainActivity) getActivity()).setDrawerOpenBlocked(true);
        ((MusicRadioMainActivity) getActivity()).setPanelBottomVisible(false);
    }

    public void lyricsClosed() {
        Logger.warn(LOG_TAG, "lyricsClosed", "");
        // Shows the controls again, unblurs and resumes panning, and unblocks the drawer; the dial
        // panel's visibility is not changed here.
        mControlsContent.setVisibility(View.VISIBLE);
        mWallPaperView.setLyricsStatus(false);
        mWallPaperView.setCoverArtPanningEnabled(true);
        setWallpaperBlur(false);

        ((MusicRadioMainActivity) getActivity()).setDrawerOpenBlocked(false);
        ((MusicRadioMainActivity) getActivity()).setPanelBottomVisible(true);
    }

    @Override
    public void setWallPaper(String trackId, String coverArtUrl) {

        // Set before the load starts, so a slower earlier load can be told apart from the latest
        // request.
        mCurrentCoverUrl = coverArtUrl;
        mImageLoader.getCoverAndBlurImage(LOG_TAG, trackId, coverArtUrl, new LoadingListener() {

            @Override
            public void onLoadingComplete(String url, Bitmap coverArtBitmap) {

            }

            @Override
            public void onLoadingComplete(String url, Bitmap originBitmap, Bitmap blurredBitmap) {
                Logger.info(LOG_TAG, "onLoadingComplete", "cover loaded");

                // A load for an older URL is skipped. Example: request A, then B; when A finishes,
                // the current URL is B, so A is not shown. With no URL stored, any result is
                // shown.
                if (mCurrentCoverUrl != null && (null == mCurrentCoverUrl ||
                        !mCurrentCoverUrl.equals(url))) {
                    Logger.error(LOG_TAG, "onLoadingComplete", "url is different. so skip it.");
                } else {
                    mWallPaperView.fadeInFullScreen(originBitmap, blurredBitmap);
                }

                // Blur is applied again while lyrics are open.
                if (mWallPaperView.getLyricsStatus()) {
                    Logger.debug(LOG_TAG, "onLoadingComplete", "need blurred image");
                    setWallpaperBlur(true);
                }
            }
        });
    }

    @Override
    public void onPlayRequest(int pos, String stationId, String stationType, String trackId,
            boolean ismystation, boolean playnow) {
        int stationStatus = 2;
        Track currTrack = null;

        Logger.error(LOG_TAG, "onPlayRequest", "updateOptionsMenu Enter");

        Logger.warn(LOG_TAG, "onPlayRequest", "position - " + pos + ", stationId - " + stationId + ", trackId: "
                + trackId + ", isMyStation - " + ismystation);

        // if deep link is working, request is blocked.
        if (!TextUtils.isEmpty(mDeepLinkStationId)
                && !TextUtils.isEmpty(mDeepLinkTrackId)
                && mDeepLinkStationId.equalsIgnoreCase(stationId)
                && mDeepLinkTrackId.equalsIgnoreCase(trackId)) {

            if (!(ismystation && 2 == mDeepLinkStationtype) &&
                    !(!ismystation && 1 == mDeepLinkStationtype)) {
                Logger.warn(LOG_TAG, "onPlayRequest",
                        "DeepLink is working so Request play is blocked");
                return;
            } else {
                Logger.warn(LOG_TAG, "onPlayRequest", "DeepLink is completed");
            }
        }

        // Cancels a pending dial jump, since the user has just chosen a station.
        mUIThreadHandler.removeMessages(MSG_UPDATE);

        mCurrentStationId = stationId;
        mCurrentTrackId = trackId;
        mCurrentMyStation = ismystation;

        // Playback status: My Stations use 2, stations passing the type-04 helper use 3, and all
        // others use 1.
        if (ismystation) {
            stationStatus = 2;
        } else {
            if (ToastHelper.isStationType04(stationType)) {
                stationStatus = 3;
            } else {
                stationStatus = 1;
            }
        }

        // Start this station from current if there's no station set
        if (mPlaybackServiceHelper != null) {
            final Station currStation = mPlaybackServiceHelper.getCurrentStation3();

            // A delayed play with no track lets the service choose the track for this station.
            mPlaybackServiceHelper.playStationDelayed(mCurrentStationId, null, 0, 0,
                    stationStatus, null);

            // The Next button is disabled while switching to a different station.
            if (currStation != null && !currStation.getStationId().equals(mCurrentStationId)) {
                Logger.info(LOG_TAG, "onPlayRequest", "station is different. so disable skip");
                mPlayerView.getNextButton().setEnabled(false);
            }

            currTrack = mPlaybackServiceHelper.getCurrentTrack3();
        }

        // Refreshes an open options menu only when a current track exists.
        if (null == currTrack) {
            Logger.error(LOG_TAG, "updateOptionsMenu", "updateOptionsMenu_track track == null");
        } else {
            if (null != mMainOptionMenu && mMainOptionMenu.isMenuShowing()) {
                mMainOptionMenu.showMenu();
            }
        }
    }

    @Override
    public void setSpinnerInfo(int pos, String stationId, String trackId, boolean ismystation) {

        Logger.warn(LOG_TAG, "setSpinnerInfo", "position - " + pos);
        Logger.warn(LOG_TAG, "setSpinnerInfo", "stationId - " + stationId + ", trackId - "
                + trackId + ", isMyStation - " + ismystation);

        // Records the dial's position as the current selection, then syncs the spinner to the same
        // position.
        mCurrentStationId = stationId;
        mCurrentTrackId = trackId;
        mCurrentMyStation = ismystation;

        mSpinnerView.setSpinnerInfo(pos);
    }

    @Override
    public void onDialTouchEVT(MotionEvent event) {
        // Only logs the touch action; it changes no state.
        final int action = event.getActionMasked();

        Logger.debug(LOG_TAG, "onDialTouchEVT", "is called");
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug(LOG_TAG, "onDialTouchEVT", "ricky - action down");

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                Logger.debug(LOG_TAG, "onDialTouchEVT", "ricky - action pointer");

                break;
            case MotionEvent.ACTION_MOVE:
                Logger.debug(LOG_TAG, "onDialTouchEVT", "ricky - action move");

                break;
        }
    }

    /* from RadioDialView listener */

    @Override
    public void onDialTouchDown() {

        // While the dial is held, pending jumps are cancelled and metadata updates paused, so the
        // player cannot turn the dial under the user's finger.
        mUIThreadHandler.removeMessages(MSG_UPDATE);
        mPlaybackServiceHelper.setEnableMetadataUpdate(false);

        mSpinnerView.animatePressDown();
    }

    @Override
    public void onDialTouchUp(String currentStationId, String currentTrackId) {
        Logger.warn(LOG_TAG, "setSpinnerInfo", "stationId - " + currentStationId + ", trackId - "
                + currentTrackId);

        // Takes the station and track under the dial when released as the current selection.
        mCurrentStationId = currentStationId;
        mCurrentTrackId = currentTrackId;

        mSpinnerView.animatePressUp();

        // Re-posts only a message that is already pending; since onMetaChanged posts none while
        // dialing, this usually finds nothing.
        if (mUIThreadHandler.hasMessages(MSG_UPDATE)) {
            mUIThreadHandler.removeMessages(MSG_UPDATE);
            mUIThreadHandler.sendEmptyMessageDelayed(MSG_UPDATE, DELAY_UPDATE_POSITION);
        }

        // Turns metadata updates back on after the drag.
        mPlaybackServiceHelper.setEnableMetadataUpdate(true);

        // Shows the free-song notice deferred during the drag, once.
        if (shouldNotifyFreeSong) {
            ToastHelper.showResourceToast(getActivity(),
                    R.string.mr_free_song_notify_msg, Toast.LENGTH_LONG);
            shouldNotifyFreeSong = false;
        }
    }

    /**
     * Called when the user stops touching the dial.
     */
    @Override
    public void onDialTouchUp() {
        // Same release handling without an id update, so the current selection stays unchanged.
        mSpinnerView.animatePressUp();

        if (mUIThreadHandler.hasMessages(MSG_UPDATE)) {
            mUIThreadHandler.removeMessages(MSG_UPDATE);
            mUIThreadHandler.sendEmptyMessageDelayed(MSG_UPDATE, DELAY_UPDATE_POSITION);
        }

        mPlaybackServiceHelper.setEnableMetadataUpdate(true);

        if (shouldNotifyFreeSong) {
            ToastHelper.showResourceToast(getActivity(),
                    R.string.mr_free_song_notify_msg, Toast.LENGTH_LONG);
            shouldNotifyFreeSong = false;
        }
    }

    /* from SlidingPanel listener */

    public void onDrawerOpenning() {
        // The dial drops any touch in progress as the drawer begins to open.
        mDialView.releaseIfTouching();
    }

    public void onDrawerOpened() {
        // Closes both popups and pauses panning while the drawer covers the screen.
        if (mMainOptionMenu != null) {
            mMainOptionMenu.dismissMenu();
        }

        if (mSpinnerView != null) {
            mSpinnerView.dismissPopup();
        }

        if (mWallPaperView != null) {
            mWallPaperView.pauseCoverArtPanning();
        }
    }

    public void onDrawerClosed() {
        // Panning restarts once the drawer is closed.
        if (null != mWallPaperView) {
            mWallPaperView.resumeCoverArtPanning();
        }
    }

    public void onExhibitionOpened() {
        if (mWallPaperView != null) {
            // Wallpaper fading is suspended while the exhibition panel is open and resumed when it
            // closes.
            mWallPaperView.suspendFade();
        }
    }

    public void onExhibitionClosed() {
        if (mWallPaperView != null) {
            mWallPaperView.resumeFade();
        }
    }

    @Override
    public void onBlurAnimation(int type) {
        Animation anim = null;
        Animation.AnimationListener animListener = null;
        // Blur starts as the drawer's visibility and is changed only in the fade-in case.
        boolean needBlur = mCallback.isMenusDrawerVisible();
        MusicRadioMainActivity activity = (MusicRadioMainActivity) getActivity();

        if (activity == null) {
            return;
        }

        // Type 0 fades the dial controls in with panning off and blur on. Any other type fades
        // them out with panning on, unless the wallpaper is idle.
        if (type == 0) {
            // On tablets the controls are snapped back on screen before fading in.
            if (misTablet && (mControlsContent.getTranslationX() != 0)) {
                Logger.warn(LOG_TAG, "onBlurAnimation",
                        "mControlsContent.getTranslationX() != 0");
                mControlsContent.setTranslationX(0);
            }

            anim = AnimationUtils.loadAnimation(activity, R.anim.mr_fade_in_dial_ctrls);
            if (null != anim) {
                animListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mDialView.setDialCtrlAnim(true);
                        mWallPaperView.setCoverArtPanningEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mDialView.setDialCtrlAnim(false);
                    }
                };
                anim.setAnimationListener(animListener);
            }
            needBlur = true;
        } else {
            if (mWallPaperView.isWallpaperIdle()) {
                return;
            }

            anim = AnimationUtils.loadAnimation(activity, R.anim.mr_fade_out_dial_ctrls);
            if (null != anim) {
                animListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mDialView.setDialCtrlAnim(true);
                        mWallPaperView.setCoverArtPanningEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mDialView.setDialCtrlAnim(false);
                    }
                };
                anim.setAnimationListener(animListener);
            }
        }

        // The animation runs only while the fragment is visible; the blur is set either way.
        if (mIsFragmentVisible && null != anim) {
            mDialView.startDialAnimation(anim);
        }

        mWallPaperView.setWallpaperBlur(needBlur);
    }

    public void setWallpaperBlur(boolean isBlur) {
        // Guarded so callers can use it before the view exists.
        if (mWallPaperView != null) {
            mWallPaperView.setWallpaperBlur(isBlur);
        }
    }

    public void hideDialAndWallpaerBlur(boolean isFullScreenMode) {
        if (mWallPaperView != null) {
            // Hide dial player controls.
            mControlsContent.setVisibility(isFullScreenMode ? View.INVISIBLE : View.VISIBLE);
            mDialView.setDialPanelVisibility(View.INVISIBLE);

            // Stop wallpaper animation
            mWallPaperView.setCoverArtPanningEnabled(!isFullScreenMode);

            // Enable blur effect of background.
            mWallPaperView.setWallpaperBlur(isFullScreenMode ? true : false);
        }
    }

    private void handleRadioServerAPIError(int errorNo, String errorMsg, int errorCode) {

        final FragmentManager fm = getFragmentManager();
        final Bundle b = new Bundle();

        // The error number goes in every dialog bundle; the lyrics-finish intent is sent before
        // any dialog shows.
        b.putInt("com.samsung.radio.service.errorNo", errorNo);
        final Intent finishLyrics = new Intent("com.samsung.radio.action_finish_lyrics");
        // The loading indicator is hidden for every error.
        showLoading(false);

        Logger.info(LOG_TAG, "handleRadioServerAPIError", "ErrorCode : " + errorNo);

        // Each known error number maps to a toast, popup or dialog. With server codes visible,
        // most messages end in the code in brackets, e.g. "… (503)".
        switch (errorNo) {

            case 0:
                showErrorPopup(R.string.mr_weak_connection_try_later, errorNo, errorCode);
                break;

            case 3:
                // Number 3 is also what mLoadingTimeoutRunnable sends; it carries no code, so the
                // bracketed code would read 0.
                String errMsgTimeOut = mContext.getString(R.string.mr_error_server_timeout);

                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errMsgTimeOut = mContext.getString(R.string.mr_error_server_timeout) + " ("
                            + errorCode + ")";
                }

                ToastHelper.makeCustomToast(getActivity(), errMsgTimeOut, Toast.LENGTH_SHORT);
                break;

            case 5001:
                showErrorPopup(R.string.mr_server_error_try_later, errorNo, errorCode);
                break;

            case -9997:
                String errMsgAddSeed = mContext.getString(R.string.mr_unable_to_add_seed);

                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errMsgAddSeed = mContext.getString(R.string.mr_unable_to_add_seed) + " ("
                            + errorCode + ")";
                }

                ToastHelper.makeCustomToast(getActivity(), errMsgAddSeed, Toast.LENGTH_SHORT);
                break;

            case -9998:
                String errMsgDeleteSeed = mContext.getString(R.string.mr_unable_to_delete_seed);

                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errMsgDeleteSeed = mContext.getString(R.string.mr_unable_to_delete_seed) + " ("
                            + errorCode + ")";
                }

                ToastHelper.makeCustomToast(getActivity(), errMsgDeleteSeed, Toast.LENGTH_SHORT);
                break;

            case -9999:
                String errMsgStationCreation = mContext
                        .getString(R.string.mr_error_creating_station);

                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errMsgStationCreation = mContext.getString(R.string.mr_error_creating_station)
                            + " (" + errorCode + ")";
                }

                // Without a fragment manager a toast is shown; otherwise a non-cancelable error
                // dialog titled with the app name.
                if (null == fm) {
                    ToastHelper.makeCustomToast(getActivity(), errMsgStationCreation, Toast.LENGTH_SHORT);
                } else {
                    b.putInt("ERROR_TITLE_RES_ID_KEY",
                            MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
                    b.putInt("ERROR_MESSAGE_RES_ID_KEY",
                            R.string.mr_error_creating_station);
                    b.putBoolean("DIALOG_CANCELABLE_KEY", false);

                    if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                        b.putInt("ERROR_MESSAGE_CODE", errorCode);
                    }
                    BroadcastHelper.sendWithFlags(mContext, finishLyrics);
                    ErrorDialog.show(b, fm);
                }
                break;

            case 4101:
                String errMsgSeed = mContext.getString(R.string.mr_error_not_available_seed);

                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errMsgSeed = mContext.getString(R.string.mr_error_not_available_seed) + " ("
                            + errorCode + ")";
                }

                ToastHelper.makeCustomToast(getActivity(), errMsgSeed, Toast.LENGTH_SHORT);
                break;

            case 4102: {
                // A server-supplied message is used as is; only a missing one falls back to the
                // local text and code.
                if (null == errorMsg) {
                    errorMsg = mContext.getString(R.string.mr_error_not_available_seed);
                    if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                        errorMsg = mContext.getString(R.string.mr_error_not_available_seed) + " ("
                                + errorCode + ")";
                    }
                }
                ToastHelper.makeCustomToast(getActivity(), errorMsg, Toast.LENGTH_SHORT);
            }

                break;
            case 5004: {
                showNoticePopup(R.string.mr_error_bad_seed_track_not_enough,
                        errorNo, errorCode);
            }
                break;

            case 4100: {
                ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);

                // The limit message is formatted with the station limit when no fragment manager
                // exists; otherwise the limit dialog shows.
                if (null == fm) {
                    String errMsg = String.format(
                            mContext.getString(R.string.mr_max_my_station_dialog_message),
                            MaximumMyStationsReachedDialog.getMyStationLimit());

                    if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                        errMsg = String.format(
                                mContext.getString(R.string.mr_max_my_station_dialog_message),
                                MaximumMyStationsReachedDialog.getMyStationLimit())
                                + " (" + errorCode + ")";
                    }

                    ToastHelper.makeCustomToast(getActivity(), errMsg, Toast.LENGTH_SHORT);

                } else {
                    BroadcastHelper.sendWithFlags(mContext, finishLyrics);
                    new MaximumMyStationsReachedDialog()
                            .show(fm, "MaximumMyStationsReachedDialog");
                }
            }
                break;

            case 5100: {
                String errMsgNotAvailable = mContext
                        .getString(R.string.mr_station_not_available_try_again);

                // This case appends the error number rather than the code.
                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errMsgNotAvailable = mContext
                            .getString(R.string.mr_station_not_available_try_again)
                            + " (" + errorNo + ")";
                }

                ToastHelper.makeCustomToast(getActivity(), errMsgNotAvailable, Toast.LENGTH_SHORT);
            }
                break;
            case 5101:
                showRadioCancelToast(mContext
                        .getString(R.string.mr_this_station_cannot_be_downloaded));
                break;

            case 5003:
                // The licensor error message is formatted with the server's text.
                showRadioCancelToast(String.format(mContext.getString(R.string.mr_cp_licensor_error),
                        errorMsg));
                break;

            case 10012:
                Logger.error(LOG_TAG, "handleRadioServerAPIError",
                        "[Downloaded Stations] Not Enough Memory");
                ToastHelper.makeCustomToast(getActivity(),
                        mContext.getString(R.string.mr_station_not_enough_memory_download),
                        Toast.LENGTH_SHORT);
                break;

            case 5002:
                // While dialing only a toast shows. Otherwise playback pauses and the dialog is
                // added once, found by its tag.
                if (mDialView != null && mDialView.isDialTouching()) {
                    String errMsgAlreadyUsed = mContext
                            .getString(R.string.mr_streaming_already_used_msg);

                    if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                        errMsgAlreadyUsed = mContext
                                .getString(R.string.mr_streaming_already_used_msg)
                                + " (" + errorNo + ")";
                    }
                    ToastHelper.makeCustomToast(getActivity(), errMsgAlreadyUsed, Toast.LENGTH_SHORT);
                } else {
                    mPlaybackServiceHelper.pause();

                    if ((DialogFragment) fm.findFragmentByTag("STREAMING_ALREADY_USED_DIALOG_FRAGMENT_TAG") == null) {
                        BroadcastHelper.sendWithFlags(mContext, finishLyrics);
                        StreamingAlreadyUsedDialog mStreamingErrDialog = new StreamingAlreadyUsedDialog();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(mStreamingErrDialog,
                                "STREAMING_ALREADY_USED_DIALOG_FRAGMENT_TAG");
                        // Allowing state loss lets the dialog be added even after the activity's
                        // state was saved.
                        ft.commitAllowingStateLoss();
                        Logger.info(LOG_TAG, "ServerError",
                                "CANNOT_ISSUE_STREAMING_URL_ERROR pop-up");
                    }
                }
                break;

            case 5005: {

                // Needs the station id stored in preferences. The dialog removes it, clears the
                // preference and, when offline playback exists, unmarks it as downloaded.
                final String removeStationId = PreferencesHelper.getString(
                        "com.samsung.radio.remove.stationid", null);
                if (!TextUtils.isEmpty(removeStationId)) {
                    ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);

                    ExpiredPersonalStationDialog dialog = new ExpiredPersonalStationDialog();
                    dialog.setExpiredPersonalStationDialogListener(
                            new ExpiredPersonalStationDialog.ExpiredPersonalStationDialogListener() {
                                @Override
                                public void onDialogPositiveClick() {

                                    mMusicRadioServiceHelper.removeFromMyStations(mMusicServiceAppID,
                                            removeStationId);
                                    PreferencesHelper.putString(
                                            "com.samsung.radio.remove.stationid", null);
                                    if (OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
                                        mMusicRadioServiceHelper.unmarkOfflineStation(mMusicServiceAppID,
                                                new String[] {
                                                    removeStationId
                                                });
                                    }
                                }
                            });
                    dialog.show(getFragmentManager(), null);
                    // Stores the same id again, so the dialog's positive button can find it.
                    PreferencesHelper.putString("com.samsung.radio.remove.stationid",
                            removeStationId);
                } else {
                    Logger.error(LOG_TAG, "handleRadioServerAPIError",
                            "Remove Station ID Error - Station ID is empty");
                }
            }
                break;

            default:
                // Unknown numbers show a toast while dialing or without a fragment manager, and an
                // error dialog otherwise.
                if (mDialView != null && mDialView.isDialTouching()) {
                    String errMsgUnknown = mContext.getString(R.string.mr_server_error_try_later);

                    if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                        errMsgUnknown = mContext.getString(R.string.mr_server_error_try_later)
                                + " (" + errorCode + ")";
                    }
                    ToastHelper.makeCustomToast(getActivity(), errMsgUnknown, Toast.LENGTH_SHORT);
                } else {
                    if (null == fm) {
                        String errMsgUnknown = mContext
                                .getString(R.string.mr_server_error_try_later);

                        if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                            errMsgUnknown = mContext.getString(R.string.mr_server_error_try_later)
                                    + " (" + errorCode + ")";
                        }

                        ToastHelper.makeCustomToast(getActivity(), errMsgUnknown, Toast.LENGTH_SHORT);

                    } else {
                        b.putInt("ERROR_MESSAGE_RES_ID_KEY",
                                R.string.mr_server_error_try_later);
                        if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                            b.putInt("ERROR_MESSAGE_CODE", errorCode);
                        }
                        BroadcastHelper.sendWithFlags(mContext, finishLyrics);
                        ErrorDialog.show(b, fm);
                    }
                }
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void showRadioCancelToast(String errMsgUnknown) {
        // Cancels the previous toast, so these messages replace each other.
        if (null != mToast) {
            mToast.cancel();
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.mr_toast_custom, null);
        // The inflated layout may itself be the text view, or contain it.
        TextView textView = (layout.getId() == R.id.mr_toast_txt) ? (TextView) layout : ((TextView) layout
                .findViewById(R.id.mr_toast_txt));
        textView.setText(errMsgUnknown);
        mToast = new Toast(mContext);
        // Centred at the bottom, lifted by the toast offset dimension.
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                mContext.getResources().getDimensionPixelSize(R.dimen.mr_toast_bottom_offset));
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }

    public void startRainbowTimeoutCounter(boolean start) {
        if (start) {
            // Restarting removes the earlier post first, so only one timeout is pending.
            if (bLoadingTimeoutSet) {
                mUIThreadHandler.removeCallbacks(mLoadingTimeoutRunnable);
            }
            // Fires 45 s after buffering starts unless hideBufferingProgress cancels it.
            mUIThreadHandler.postDelayed(mLoadingTimeoutRunnable, 45000L);
        } else {
            mUIThreadHandler.removeCallbacks(mLoadingTimeoutRunnable);
        }
        bLoadingTimeoutSet = start;
    }

    public void showBufferingProgress() {
        // Acts only on a real hidden-to-visible change, so repeated calls do not restart the
        // timeout.
        if (mRainbowProgress != null && mRainbowProgress.getVisibility() != View.VISIBLE) {
            Logger.info(LOG_TAG, "showBufferingProgress", "");
            mRainbowProgress.setVisibility(View.VISIBLE);
            startRainbowTimeoutCounter(true);
        }
    }

    public void hideBufferingProgress() {
        // Acts only when visible, cancelling the timeout as the progress hides.
        if (mRainbowProgress != null && mRainbowProgress.getVisibility() == View.VISIBLE) {
            Logger.info(LOG_TAG, "hideBufferingProgress", "");
            mRainbowProgress.setVisibility(View.GONE);
            startRainbowTimeoutCounter(false);
        }
    }

    @Override
    public void startTimeoutCounter(boolean start) {
    }

    @Override
    public boolean isWaitingForStationPlayback() {
        return false;
    }

    public void prepareForGenreVisibilityToggle() {
        // The dial keeps its current station before genres are shown or hidden, and
        // onGenreVisibilityToggleCanceled drops it.
        mDialView.cacheCurrentStation();
    }

    public void showDialControls() {
        mDialView.showDialControls();
    }

    public void showPartnerLinkIcons() {
    }

    public void onGenreVisibilityToggleCanceled() {
        mDialView.clearCachedStation();
    }

    public boolean isDialing() {
        // True while the user is touching the dial; several error and metadata paths defer UI
        // while it holds.
        return mDialView.isDialTouching();
    }

    private void hideShowDialTips() {
        ((MusicRadioMainActivity) getActivity()).closeDialTip();
    }

    public void changeDialAlign(int align) {
    }

    public void showRadioDialView() {
        // Refreshes the dial only when its panel is not already visible.
        if (mDialView.getDialPanelVisibility() != View.VISIBLE) {
            mDialView.refreshControlsVisibility();
        }
    }

    public void displayVolumeSeekWithKeycode(int keyCode) {
        Logger.debug(LOG_TAG, "displayVolumeSeekWithKeycode", "onKey keyCode:" + keyCode);

        // Tablet only: each key press shows the slider and restarts its 2 s hide timer.
        if (misTablet) {
            if (mVolumeController.getVisibility() != View.VISIBLE) {
                setVolumeCtrlVisibility(true);
                mVolumeCtrlHandler.removeCallbacks(mVolumeCtrlRunnable);
                mVolumeCtrlHandler.postDelayed(mVolumeCtrlRunnable, VOLUME_DISAPPEAR_TIME);
            } else {
                mVolumeCtrlHandler.removeCallbacks(mVolumeCtrlRunnable);
                mVolumeCtrlHandler.postDelayed(mVolumeCtrlRunnable, VOLUME_DISAPPEAR_TIME);
            }

            // Volume moves one step per key press; flag 0 shows no system volume UI. Example: 7
            // becomes 8 on volume up.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
            }
        }
    }

    private void initVolumeControl() {
        try {
            // Reads the music stream's range and level into the slider and icon.
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mVolumeSeekBar.setMax(maxVolume);

            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(currentVolume == 0){
                mVolumeIcon.setImageResource(R.drawable.ic_controls_volume_mute);
            }else{
                mVolumeIcon.setImageResource(R.drawable.ic_controls_volume);
            }

            mVolumeSeekBar.setProgress(currentVolume);

            // Also fires for setProgress calls from the receiver, writing back the same level it
            // just read.
            mVolumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progVolume, boolean fromTouch) {
                    if(progVolume == 0){
                        mVolumeIcon.setImageResource(R.drawable.ic_controls_volume_mute);
                    }else{
                        mVolumeIcon.setImageResource(R.drawable.ic_controls_volume);
                    }

                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progVolume, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The slider stays visible while dragged, and its hide timer restarts when the
                    // drag ends.
                    mVolumeCtrlHandler.removeCallbacks(mVolumeCtrlRunnable);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mVolumeCtrlHandler.postDelayed(mVolumeCtrlRunnable, VOLUME_DISAPPEAR_TIME);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewMyStationCreated(Station station, boolean autoDismissRedirect) {
        // Forwards the new station to the host activity.
        mMyStationCallback.onNewMyStationCreated(station, autoDismissRedirect);

    }

    @Override
    public int getAppID() {
        // Returns the service app id, which every service call here sends.
        return mMusicServiceAppID;
    }

    @Override
    public void showBanner(Banner bannerToShow) {
        ((MusicRadioMainActivity) getActivity()).showBanner(bannerToShow);
    }

    @Override
    public void modifyGuideView(View guideDialogView) {
        // Nothing to do here.
    }

    /**
     * Show banner mandatory sign in service.
     */
    public void showMandatorySigninBanner(Banner bannerToShow) {
        ((MusicRadioMainActivity) getActivity())
                .showMandatorySigninBanner(bannerToShow);
    }

    /**
     * Shows the banner after the given delay.
     */
    public void showMandatorySigninBanner(Banner bannerToShow, int delaymillis) {
        ((MusicRadioMainActivity) getActivity())
                .showBannerDelayed(bannerToShow, delaymillis);
    }

    @Override
    public String getCurrentStationId() {

        // Returns the id last set by the spinner, the dial or a play request.
        return mCurrentStationId;
    }

    public PanelState getCurrentStationType() {
        // DISABLED_STATE when nothing plays, for genre type "2" or station type "02";
        // ENABLED_STATE for any other current station.
        PanelState isCurrOfflineStation = PanelState.DISABLED_STATE;

        if (mPlaybackServiceHelper != null) {
            Station currStation = mPlaybackServiceHelper.getCurrentStation3();
            if (currStation != null) {
                if ("2".equals(currStation.getGenreType())
                        || "02".equals(currStation.getStationType())) {
                    isCurrOfflineStation = PanelState.DISABLED_STATE;
                } else {
                    isCurrOfflineStation = PanelState.ENABLED_STATE;
                }
            }
        }

        return isCurrOfflineStation;
    }

    private Loader<Cursor> createVisibleGenresLoader() {
        // Selects visible genres with a non-null genre type other than 2, sorted by genre_ordinal.
        return new CursorLoader(getActivity(), RadioContract.Genre.getUri(),
                null,
                "genre_type NOT NULL AND genre_type != 2 AND genre_is_visible = 1",
                null,
                "genre_ordinal");
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;

            if (id == R.id.mr_all_stations_loader) {
                Logger.info(LOG_TAG, "onCreateLoader", "mr_all_stations_loader: mIsDisplaylist: "
                        + mIsDisplaylist + ", mIsPremiumUser: " + mIsPremiumUser);

                // Both station loaders use the feature flags as they are at creation, so
                // setFeatures must update them before restarting.
                loader = ContentQueries.createLoader(getActivity(),
                        RadioContract.Stations.getOnlyUri(), mIsDisplaylist, mIsPremiumUser,
                        mIsOfflineMode
                        );

            } else if (id == R.id.mr_all_stations_track_loader) {
                Logger.info(LOG_TAG, "onCreateLoader",
                        "mr_all_stations_track_loader: mIsDisplaylist: " + mIsDisplaylist
                        + ", mIsPremiumUser: " + mIsPremiumUser);
                loader = ContentQueries.createLoader(getActivity(),
                        RadioContract.Stations.getAllUri(),
                        mIsDisplaylist, mIsPremiumUser,
                        mIsOfflineMode
                        );
            } else if (id == R.id.mr_visible_genres_loader) {
                loader = createVisibleGenresLoader();
            } else if (id == R.id.mr_basic_promotion_loader) {
                loader = RadioContract.BasicPromotion.createLoader(
                        MusicRadioApp.getAppContext(),
                        null, null, null, "basic_promotion_ordinal");
            } else {
                // Any unlisted id fails loudly rather than returning no loader.
                throw new IllegalArgumentException("loader id not recognized: " + id);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            int id = loader.getId();

            if (id == R.id.mr_all_stations_loader) {
                Logger.info(LOG_TAG, "onLoadFinished", "query complete station only.");
                // An empty station list resets the wallpaper, but the cursor is still handed on.
                if (cursor == null || cursor.getCount() <= 0) {
                    Logger.info(LOG_TAG, "onLoadFinished", "cursor is null or count is 0");
                    mWallPaperView.resetWallpaper();
                }

                mSpinnerView.setCursor(id, cursor, mIsOfflineMode);

                // Both views get the same cursor and flags, so they list the same stations.
                mDialView.setCursor(id, cursor, mIsDisplaylist, mIsOfflineMode);
                mIsStationLoadfinished = true;

            } else if (id == R.id.mr_all_stations_track_loader) {
                Logger.info(LOG_TAG, "onLoadFinished",
                        "query complete station including track change.");
                mSpinnerView.setCursor(id, cursor, mIsOfflineMode);
                mDialView.setCursor(id, cursor, mIsDisplaylist, mIsOfflineMode);
                mIsTrackLoadfinished = true;

            } else if (id == R.id.mr_visible_genres_loader) {
                // Genre results only trigger an analytics event; the cursor itself is not used.
                AppboyManager.getHandler().logEvent(getActivity(), 1);
            } else if (id == R.id.mr_basic_promotion_loader) {
                Logger.info(LOG_TAG, "onLoadFinished",
                        "Floating banner cursor count : " + cursor.getCount());
                // The banner gets the promotion cursor only while its view exists.
                if (mFloatingBanner != null) {
                    mFloatingBanner.setDataCursor(cursor);
                }
            }

            // Hide the loading indicator once data has arrived.
            if (id != R.id.mr_visible_genres_loader &&
                    id != R.id.mr_basic_promotion_loader) {
                if (null != cursor && cursor.getCount() > 0) {

                    MusicRadioMainActivity activity = (MusicRadioMainActivity) getActivity();
                    if (null != activity) {
                        activity.mIsLoadingStations = false;
                        showLoading(false);
                    }

                    // Prefetching stops once the prefetch request flag is false; a missing flag
                    // counts as still requesting.
                    if (!PreferencesHelper.getBoolean(
                            "com.samsung.radio.prefetch.manager.prefetch_is_requesting", true)
                            && null != mDialView) {
                        mDialView.setPrefetch(false);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            int id = loader.getId();

            if (id == R.id.mr_all_stations_loader) {
                Logger.info(LOG_TAG, "onLoaderReset", "reset loader station only.");
            } else if (id == R.id.mr_all_stations_track_loader) {
                // Only the track loader's reset clears the dial and spinner; the station-only
                // reset just logs.
                mDialView.clearCursor();
                mSpinnerView.clearCursor();
                Logger.info(LOG_TAG, "onLoaderReset", "reset loader station including track change.");
            }
        }
    };

    @Override
    public void wallPaperActionUp() {

        // Remove next banner when you switch over the dial view by touch event
        if (((MusicRadioMainActivity) getActivity()).isBannerShown()
                && mDialView.getDialPanelVisibility() != View.VISIBLE) {
            hideShowDialTips();
        }

        // Showing dial concept
        mDialView.refreshControlsVisibility();

    }

    @Override
    public void handleHandednessFling(float vel) {
    }

    @Override
    public void onFeatureChanged(Bundle extras) {
        Logger.warn(LOG_TAG, "onFeatureChanged", "mIsFragmentVisible: " + mIsFragmentVisible);

        // While visible, many changes collapse into one LOADER_UPDATE; while hidden they are
        // dropped until onResume.
        if (mIsFragmentVisible) {
            mUIThreadHandler.removeMessages(LOADER_UPDATE);
            Message msg = Message.obtain();
            msg.what = LOADER_UPDATE;
            mUIThreadHandler.sendMessage(msg);
        }
    }

    @Override
    public int getServiceAppId() {
        return mMusicServiceAppID;
    }

    @Override
    public String getCurrentTrackId() {
        return mCurrentTrackId;
    }

    @Override
    public String getCurrentCoverArtUrl() {
        return mCurrentCoverUrl;
    }

    @Override
    public void removeSongFromPlaylist(String stationId, String[] trackIds, String subTitle) {
        // The request id is mapped to the song title, so response 105/808 can name the removed
        // song.
        int requestId = mMusicRadioServiceHelper.removePlaylistSongs(mMusicServiceAppID, stationId, trackIds);
        mRemoveSongRequestMap.put(requestId, subTitle);
    }

    @Override
    public void markOfflineStation(String[] stationIds) {
        // At 25 or more downloaded stations only a toast shows; otherwise the guide dialog shows
        // and the stations are marked.
        if (OfflineStationManager.getInstance().getOfflineStationCount() >= 25) {
            ToastHelper.makeCustomToast(mContext,
                    getString(R.string.mr_maximum_stations_downloaded_popup_msg),
                    Toast.LENGTH_SHORT);
        } else {
            new DownloadedStationsGuideDialog().show(getFragmentManager(), null);
            MusicRadioRemoteClient.getInstance(mContext)
                    .markOfflineStation(mMusicServiceAppID, stationIds);
        }

    }

    @Override
    public void unmarkOfflineStation(String[] stationIds) {
        // Unmarks the stations through the remote client, with no dialog or limit check.
        MusicRadioRemoteClient.getInstance(mContext)
                .unmarkOfflineStation(mMusicServiceAppID, stationIds);
    }

    @Override
    public boolean isPremiumUser() {
        // Returns the cached flag, which changes only in onActivityCreated and setFeatures.
        return mIsPremiumUser;
    }

    public String getCurrentTrackType() {
        String trackType = null;
        Track currentTrack = null;

        if (mPlaybackServiceHelper != null) {
            // Returns null when no track plays.
            currentTrack = mPlaybackServiceHelper.getCurrentTrack3();
            if (currentTrack != null) {
                trackType = currentTrack.getTrackType();
            }
        }

        return trackType;
    }

    /**
     * Shows a toast while dialing or without a fragment manager, otherwise an error dialog tagged
     * with the error number.
     */
    private void showErrorPopup(int messageId, int errorNo, int errorCode) {
        final FragmentManager fm = getFragmentManager();
        final Bundle b = new Bundle();

        final Intent finishLyrics = new Intent("com.samsung.radio.action_finish_lyrics");
        b.putInt("com.samsung.radio.service.errorNo", errorNo);

        if (mDialView != null && mDialView.isDialTouching()) {
            String errMsg = mContext.getString(messageId);

            if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                // The code shown is errorCode only when errorNo is 0 and errorCode is not.
                // Example: 0 and 503 → "(503)"; 5001 and 503 → "(5001)".
                errorCode = ((errorNo == 0) && (errorCode != 0)) ? errorCode : errorNo;
                errMsg = mContext.getString(messageId) + " (" + errorCode + ")";
            }

            ToastHelper.makeCustomToast(getActivity(), errMsg, Toast.LENGTH_SHORT);

        } else {
            if (null == fm) {
                String errMsg = mContext.getString(messageId);
                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errorCode = ((errorNo == 0) && (errorCode != 0)) ? errorCode : errorNo;
                    errMsg = mContext.getString(messageId) + " (" + errorCode + ")";

                }

                ToastHelper.makeCustomToast(getActivity(), errMsg, Toast.LENGTH_SHORT);

            } else {
                b.putInt("ERROR_MESSAGE_RES_ID_KEY", messageId);

                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    // The same choice is applied to errorNo, which then also becomes the dialog's
                    // tag.
                    if ((errorNo == 0) && (errorCode != 0)) {
                        errorNo = errorCode;
                    }
                    b.putInt("ERROR_MESSAGE_CODE", errorNo);

                }

                BroadcastHelper.sendWithFlags(mContext, finishLyrics);

                ErrorDialog.show(b, fm, String.valueOf(errorNo));
            }
        }
    }

    /**
     * Same three paths as showErrorPopup, but it shows a notice dialog.
     */
    private void showNoticePopup(int messageId, int errorNo, int errorCode) {
        final FragmentManager fm = getFragmentManager();
        final Bundle b = new Bundle();

        final Intent finishLyrics = new Intent("com.samsung.radio.action_finish_lyrics");
        b.putInt("com.samsung.radio.service.errorNo", errorNo);

        if (mDialView != null && mDialView.isDialTouching()) {
            String errMsg = mContext.getString(messageId);

            if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                errorCode = ((errorNo == 0) && (errorCode != 0)) ? errorCode : errorNo;
                errMsg = mContext.getString(messageId) + " (" + errorCode + ")";
            }

            ToastHelper.makeCustomToast(getActivity(), errMsg, Toast.LENGTH_SHORT);

        } else {
            if (null == fm) {
                String errMsg = mContext.getString(messageId);
                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    errorCode = ((errorNo == 0) && (errorCode != 0)) ? errorCode : errorNo;
                    errMsg = mContext.getString(messageId) + " (" + errorCode + ")";

                }

                ToastHelper.makeCustomToast(getActivity(), errMsg, Toast.LENGTH_SHORT);

            } else {
                b.putInt("ERROR_MESSAGE_RES_ID_KEY", messageId);

                if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()) {
                    if ((errorNo == 0) && (errorCode != 0)) {
                        errorNo = errorCode;
                    }
                    b.putInt("ERROR_MESSAGE_CODE", errorNo);

                }

                BroadcastHelper.sendWithFlags(mContext, finishLyrics);

                NoticeDialog.show(b, fm, String.valueOf(errorNo));
            }
        }
    }

    @Override
    public void onSearchResultItemIconEvent(Intent intentData) {
    }

    @Override
    public void searchResultItemClick(SearchResult result, AdapterView<?> parent,
            View view, int position, long id) {
    }

    @Override
    public void onSearchCursorVisiblityChanged(boolean visible) {
    }

    @Override
    public boolean shouldBlockAutoComplete() {
        return false;
    }

    @Override
    public boolean hasThumbNailImgInList() {
        return false;
    }

    @Override
    public boolean isInputMethodShown() {
        return false;
    }

    public void offlineModeChanged(boolean isOfflineState) {
        // Re-reads the features only when the offline state really changed.
        if (mIsOfflineMode != isOfflineState) {
            setFeatures();
        }
    }

}
