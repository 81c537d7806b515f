/*
 * Turns a stations cursor into a circular dial: rows are grouped into labelled genre sections
 * drawn as arcs around a cover-art disc, and finger angles on the outer ring or the inner disc
 * pick a row. setCursor stores the cursor, and once the layout size is known (pendingDrawCount
 * reaches zero) initStations builds the index maps, layoutGenreLabels turns section sizes into
 * angles and label positions, and initToCurrentlyPlaying selects the playing station. Touches pass
 * through touchListener to the direct-touch handlers. These map angles to a cursor position and
 * call selectRadioStation, which updates the current-selection fields, posts a debounced play
 * request and loads cover art. Main-looper handlers carry the delayed play message, cover-art load
 * and six-second auto-hide of the controls, and onDetachedFromWindow cancels them.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.api.util.VibChecker;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.EmptyMyStationsDialog;
import com.samsung.radio.fragment.dialog.playlist.AddSongDialog;
import com.samsung.radio.graphics.drawables.RainbowRingDrawable;
import com.samsung.radio.graphics.drawables.RoundedBitmapDrawable;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * RelativeLayout that inflates the dial layout into itself and keeps all selection state in fields
 * shared by the touch, layout and handler callbacks, all of which run on the main looper.
 */
public class RadioDialView extends RelativeLayout {
    private static final String logTag = RadioDialView.class.getSimpleName();


    /**
     * Monitor taken around each write of playPending and around its check in jumpToRadioStation,
     * because playRequestHandler clears the flag from a separate message dispatch.
     */
    private final Object stationLock = new Object();
    private boolean dialTouching = false;
    /**
     * Pairs of (segment-relative angle in radians, cursor position) built by layoutGenreLabels in
     * ascending angle order; moveDialToAngle binary-searches it, so the order must hold. It is
     * recreated empty in initStations, so layoutGenreLabels must run after initStations or entries
     * would pile up.
     */
    private List<Map.Entry<Float,Integer>> angleToIndexList;
    /**
     * Selects how many indents one inner-disc turn has (12 slow, 60 fast); speedChanged records
     * that it just changed so rotateDialToIndex can rebase once with the old count.
     */
    private DialSpeed dialSpeed = DialSpeed.SLOW;
    private boolean speedChanged = false;
    /**
     * One station count per dial section, in the same order as genreIndexMap keys;
     * Integer.MIN_VALUE stays in a placeholder slot while that section has no rows.
     */
    private List<Integer> genreCounts;

    /**
     * Row count of the current cursor, -1 before any cursor; it is the modulus of the inner-disc
     * arithmetic, and touch handlers do nothing while it is zero or less.
     */
    private int stationCount = -1;
    private int lastHeight = -1;
    private int lastWidth = -1;

    /**
     * Label views keyed 0..n-1 in genreIndexMap order, so a genre index from positionToGenreIndex
     * finds its label.
     */
    private SparseArray<ArcTextView> genreLabelViews;
    /**
     * Section label (upper-cased with Locale.US) to the cursor position of its first row, or to a
     * negative sentinel while that section is empty; LinkedHashMap keeps the section order that
     * angles and labels follow.
     */
    private Map<String, Integer> genreIndexMap;
    /**
     * Station id to cursor position; My Station rows go into myStationIndexMap instead, so the
     * same id can be resolved differently depending on what is playing.
     */
    private Map<String, Integer> stationIndexMap;
    private Map<String, Integer> myStationIndexMap;
    /**
     * Cursor position to section index and to offset within that section, read by highlightStation
     * to drive the ring indicator.
     */
    private SparseIntArray positionToGenreIndex;
    private SparseIntArray positionToGenreOffset;
    private View selectedGenreLabel;

    /**
     * Angle of the first touch-down on each ring, -1 until then; once set they are kept, and
     * handleDirectDialTouchMove measures the turn-tip dismissal from them.
     */
    private float outerStartAngle = -1;
    private float innerStartAngle = -1;
    /**
     * Dial geometry filled in by updateDialGeometry; touch coordinates in touchListener are
     * compared against these values, so touches before the first geometry pass see zeros.
     */
    private float centerX, centerY, coverRadius, dialRadius, borderRadius;
    /**
     * Cursor position to how many times the inner disc landed on it since the last speed change;
     * recordTouchCount compares these against the DialSpeed thresholds.
     */
    private SparseIntArray touchCounts;
    /**
     * currentIndex is the inner-disc indent (1..divisions) the finger is on, and angleOffset is
     * added to it to get the cursor position: position = (indent - 1 + angleOffset) mod
     * stationCount.
     */
    private int currentIndex = 1;
    private int angleOffset = 0;
    /**
     * Cursor position chosen now and in the previous selection, -1 meaning none; vibrateOnChange
     * and highlightStation compare the two.
     */
    private int currentCursorIndex = -1, lastCursorIndex = -1;
    /**
     * Set from outside while the controls animate; it blocks the hover-enter show and the timed
     * hide.
     */
    private boolean dialCtrlAnim = false;
    private Handler wallpaperHandler;
    private Handler secondaryHandler;

    private boolean attached = false;
    private boolean prefetching = true;
    private boolean usesSingleView = false;
    private boolean touchActive = false;
    private boolean autoHideEnabled = true;

    /**
     * Countdown of what must happen before stations can be built: it starts at 2 (a layout pass
     * and a stations cursor), and a size change or a cursor arriving before attach sets it to 1;
     * reaching exactly 0 triggers the build with turn tips.
     */
    private int pendingDrawCount;

    private CoverArtCache imageLoader;
    private ViewGroup dialPanel;
    private ImageView coverArtView;
    private DialIndicatorView dialIndicator;
    private View dialShadow, hoverPanel;
    private ArcTextOverlayImageView outerTurnTip, innerTurnTip;
    private Handler controlsHandler;
    private Handler playRequestHandler;

    private Runnable wallpaperRunnable, secondaryRunnable, hideControlsRunnable;
    private boolean hasPlaylist = false;
    private boolean downloadedOnly = false;

    /**
     * Fields describing the selected station, written together in selectRadioStation;
     * cachedStationId holds an id to look for during the next initStations.
     */
    private String stationId, trackId, stationName, stationType, genreName, genreId, coverArtUrl, cachedStationId;
    private int trackCount;
    private boolean isMyStation;
    private boolean playPending;
    /**
     * 1 means the keyboard cover is on, which makes refreshControlsVisibility hide the panel
     * instead of toggling it.
     */
    private int keyboardCoverState = 0;

    private Context context;
    private Activity activity;
    private PlaybackClient playbackClient;
    private DialListener listener;
    private Cursor stationsCursor;

    /**
     * Callbacks to the hosting screen: touch start and end, a play request, wallpaper and spinner
     * updates, raw events forwarded in single-view mode, and panel visibility changes.
     */
    public interface DialListener {
        void onDialTouchDown();
        void onDialTouchUp();
        void onDialTouchUp(String mStationId, String mTrackId);
        void onPlayRequest(int stationInex, String stationid, String stationType, String trackId, boolean isMyStation, boolean autoPlay);
        void setWallPaper(String stationId, String coverArtUrl);
        void setSpinnerInfo(int position, String stationId, String trackId, boolean isMyStation);
        void onDialTouchEVT(MotionEvent event);
        void onBlurAnimation(int visibility);
    }


    /**
     * The layout listener is registered before the views are inflated so the first layout pass is
     * seen; initViews must run before setupListeners because the listeners attach to views it
     * looks up.
     */
    public RadioDialView(Context context, Activity activity, View rootView, DialListener listener) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.listener = listener;

        this.playbackClient = PlaybackClient.getInstance(this.context);

        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        initViews(rootView);
        setupListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;
        // The vibrator is obtained only here, so vibrateOnChange does nothing until the view has
        // been attached.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        if (dialPanel != null) {
            // Before Jelly Bean the panel is drawn in a software layer, on later versions in a
            // hardware layer; detaching drops the layer again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                dialPanel.setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                dialPanel.setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;

        if (dialPanel != null) {
            dialPanel.setLayerType(LAYER_TYPE_NONE, null);
        }
        // Each pending runnable is removed and nulled so no cover-art load, hide or play request
        // reaches the listener after the view leaves the window.
        if (wallpaperRunnable != null) {
            wallpaperHandler.removeCallbacks(wallpaperRunnable);
            wallpaperRunnable = null;
        }
        if (secondaryRunnable != null) {
            secondaryHandler.removeCallbacks(secondaryRunnable);
            secondaryRunnable = null;
        }
        if (hideControlsRunnable != null) {
            controlsHandler.removeCallbacks(hideControlsRunnable);
            hideControlsRunnable = null;
        }
        playRequestHandler.removeMessages(1);

    }


    private void initViews(View rootView)
    {
        wallpaperHandler = new Handler(Looper.getMainLooper());
        secondaryHandler = new Handler(Looper.getMainLooper());
        controlsHandler = new Handler(Looper.getMainLooper());
        // Handles only the debounced play request (what = 1) posted by selectRadioStation; it
        // forwards the captured PlayRequest and then clears playPending so player-driven jumps are
        // accepted again.
        playRequestHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                Object obj = msg.obj;
                PlayRequest request = (PlayRequest) obj;
                if (request != null) {
                    Logger.warn(logTag, "handleMessage", "stationID: " + request.stationId + ", trackId: " + request.trackId);
                    listener.onPlayRequest(request.stationIndex, request.stationId, request.stationType, request.trackId, request.isMyStation, request.autoPlay);
                    synchronized(stationLock) {
                        playPending = false;
                    }
                }
            }
        };

        // Two events are awaited before the first build: a layout pass with a size and a stations
        // cursor.
        pendingDrawCount = 2;
        touchCounts = new SparseIntArray();

        // inflate the primary layout
        View dialView = View.inflate(context, R.layout.mr_radio_dial_layout, null);

        // In single-view mode the dial keeps its own layout size and multi-touch events are
        // forwarded to the listener instead of turning the dial.
        usesSingleView = MusicRadioFeature.getInstance().shouldHaveTabletFeature();

        if (usesSingleView) {
            addView(dialView);
        } else {
            addView(dialView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }

        dialPanel = (ViewGroup) findViewById(R.id.mr_dial_panel);
        coverArtView  = (ImageView) findViewById(R.id.mr_dial_cover_art);
        dialIndicator = (DialIndicatorView) findViewById(R.id.mr_dial_border);
        dialShadow    = findViewById(R.id.mr_dial_shadow);
        dialIndicator.setImageDrawable(new RainbowRingDrawable(activity));

        hoverPanel = rootView.findViewById(R.id.mr_hover_panel);
        if (hoverPanel != null) {
            // Moves the hover panel down by the spinner top margin plus the station number circle
            // diameter.
            RelativeLayout.LayoutParams hoverLayoutParam = (RelativeLayout.LayoutParams) hoverPanel.getLayoutParams();
            hoverLayoutParam.topMargin = (int)getResources().getDimension(R.dimen.mr_station_spinner_top_margin)
                    + (int)getResources().getDimension(R.dimen.mr_station_number_circle_background_diameter);
            hoverPanel.setLayoutParams(hoverLayoutParam);
        }

        imageLoader = CoverArtCache.getInstance(context);
        synchronized(stationLock) {
            playPending = false;
        }
    }

    private void setupListeners()
    {
        // One listener serves both the cover art and the border ring; it tells them apart by view
        // id.
        coverArtView.setOnTouchListener(touchListener);
        dialIndicator.setOnTouchListener(touchListener);

        if (DeviceInfo2.supportsHoverPopup() && hoverPanel != null) {
            hoverPanel.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event)
                {
                    boolean consumed = false;
                    int toolType = event.getToolType(0);

                    // The do-while(false) is a breakable block: nothing is consumed until the main
                    // activity reports it is ready.
                    do {
                        if(!((MusicRadioMainActivity)activity).isMainReady()) {
                            break;
                        }

                        // && binds tighter than ||, so this accepts a finger when finger air view
                        // is on, or a stylus when pen hovering is on.
                        if (DeviceInfo2.isFingerAirViewEnabled(activity) && (toolType == MotionEvent.TOOL_TYPE_FINGER)
                                || DeviceInfo2.isPenHoveringEnabled(activity) && (toolType == MotionEvent.TOOL_TYPE_STYLUS)) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_HOVER_ENTER:
                                    // Hover entry shows the controls only when no hide timer is
                                    // pending, no control animation runs and auto-hide is enabled.
                                    if (!dialCtrlAnim && (hideControlsRunnable == null)
                                            && autoHideEnabled) {
                                        showDialControls();
                                    }
                                    consumed = true;
                                    break;

                                case MotionEvent.ACTION_HOVER_MOVE:
                                    // While the pointer hovers the hide timer is cancelled;
                                    // leaving restarts the full six-second delay.
                                    if (hideControlsRunnable != null) {
                                        controlsHandler.removeCallbacks(hideControlsRunnable);
                                        hideControlsRunnable = null;
                                    }
                                    consumed = true;
                                    break;

                                case MotionEvent.ACTION_HOVER_EXIT:
                                    scheduleHideControls();
                                    consumed = true;
                                    break;
                            }
                        }
                    } while (false);
                    return consumed;
                }
            });
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout()
        {
            // Only a real size change triggers work; setting the count to 1 makes
            // updateDialGeometry's decrement reach 0 so the geometry is remeasured and the dial
            // rebuilt.
            if (lastHeight != getHeight() || lastWidth != getWidth()) {
                lastHeight = getHeight();
                lastWidth = getWidth();
                pendingDrawCount = 1;
                updateDialGeometry();
            }
        }
    };

    /**
     * Decrements pendingDrawCount, measures geometry while the result is still 0 or more, and
     * builds the dial when it is exactly 0. Example: first layout sets 1, decrement gives 0,
     * geometry is measured; with no cursor the count goes back to 1, and the next all-stations
     * setCursor decrements it to 0 and builds.
     */
    private void updateDialGeometry() {
        if (--pendingDrawCount >= 0) {
            Logger.warn(logTag,"onFragmentDrawn","calculate the dial center & radius");

            // The cover art offsets are relative to its parent, so the parent's left and top are
            // added to get the center in the parent's container coordinates.
            centerX = (((View)coverArtView.getParent()).getLeft() + coverArtView.getLeft() + coverArtView.getWidth() / 2f);
            centerY = (((View)coverArtView.getParent()).getTop() + coverArtView.getTop() + coverArtView.getHeight() / 2f);
            // Radii come from heights less vertical padding, so padding around the images does not
            // enlarge the touch zones.
            coverRadius = (coverArtView.getHeight() - coverArtView.getPaddingTop() - coverArtView.getPaddingBottom()) / 2f;
            dialRadius = (dialIndicator.getHeight() - dialIndicator.getPaddingTop() - dialIndicator.getPaddingBottom()) / 2f;
            borderRadius = (dialShadow.getHeight() - dialShadow.getPaddingTop() - dialShadow.getPaddingBottom()) / 2f;
        }

        if (pendingDrawCount == 0) {
            if (stationsCursor != null) {
                showTurnTips();

                initStations();
                layoutGenreLabels();
                initToCurrentlyPlaying();
            } else {
                // Waiting for the cursor: the all-stations branch of setCursor will take the count
                // from 1 to 0.
                pendingDrawCount = 1;
            }
        }
    }

    /**
     * True once the first build has run or the countdown has gone below zero.
     */
    public boolean isReady() {
        return pendingDrawCount <= 0;
    }

    private Vibrator vibrator;
    private boolean hapticEnabled;

    /**
     * Returns false only when the API level is at least 22, the new vibrator is supported, and the
     * haptic feedback system setting reads 0 (a missing setting counts as 1). Missing classes or
     * methods from VibChecker are caught, logged and treated as enabled.
     */
    private boolean isHapticEnabled() {
        boolean isHapticSupported = false;

        try {
            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) &&
                (VibChecker.isNewVibratorSupported())) {
                // the maker's intensity switch is read from the haptic feedback setting
                if (android.provider.Settings.System.getInt(activity.getContentResolver(),
                        android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 0) {
                    Logger.info(logTag, "isHapticEnabled", "==> FALSE");
                    isHapticSupported = false;
                    return isHapticSupported;
                }
            }
        } catch (NoClassDefFoundError e) {
            Logger.info(logTag, "isHapticEnabled", "NoClassDefFoundError :" + e.getMessage());
        } catch (NoSuchMethodError e) {
            Logger.info(logTag, "isHapticEnabled", "NoSuchMethodError [isNewVibratorSupported]:" + e.getMessage());
        }
        Logger.info(logTag, "isHapticEnabled", "==> TRUE");
        isHapticSupported = true;

        return isHapticSupported;
    }


    /**
     * Vibration pattern with no delay and a 10 ms pulse; vibrate is called with repeat index -1 so
     * it plays once.
     */
    private static final long[] hapticPattern = {0, 10};

    /**
     * On first run, shows the turn tips on the outer and inner rings of the dial.
     */
    private void showTurnTips()
    {
        // The first-run flag is cleared before the tips are built, so the tips appear on one build
        // only.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.splashactivity.first_run", true)) {

            PreferencesHelper.putBoolean2("com.samsung.radio.splashactivity.first_run", false);
            LayoutInflater inflater = ToastHelper.getThemedInflater(activity);

            // Inflating with attach true puts the tips at the end of the panel's children, which
            // layoutGenreLabels uses to insert labels before the last child.
            inflater.inflate(R.layout.mr_dial_turn_tip, dialPanel, true);

            outerTurnTip = ((ArcTextOverlayImageView) dialPanel.findViewById(R.id.mr_outer_dial_turn_tip));
            outerTurnTip.setIsTextConvex(true);
            /* set up the view  */

            float outerTipViewWidthDp = activity.getResources().getDimensionPixelSize(R.dimen.mr_outter_dial_turn_tip_width);
            // The same dimension sets a square view and square text bounds, so the arc text
            // follows a circle of that size.
            outerTurnTip.setViewSize(outerTipViewWidthDp, outerTipViewWidthDp);
            float outerTipBoundsWidthDp = activity.getResources().getDimensionPixelSize(R.dimen.mr_outter_dial_turn_tip_width);
            outerTurnTip.setTextBoundsWidth(outerTipBoundsWidthDp);
            outerTurnTip.setTextBoundsHeight(outerTipBoundsWidthDp);
            // The outer tip text sits 23 dp from the dial edge and the inner one 28 dp, converted
            // to pixels for this display.
            float paddingFromDial = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
            outerTurnTip.setTextOffset(paddingFromDial);

            /* set up the text */
            float dipSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.mr_dial_turn_tip_text_size),
                             getResources().getDisplayMetrics());
            outerTurnTip.setArcTextSize(dipSize);
            outerTurnTip.setTextTopPadding(getResources().getDimensionPixelSize(R.dimen.mr_outter_dial_turn_tip_top_padding));

            String leftArrow = activity.getString(R.string.mr_outer_dial_turn_tip_left_arrow);
            String opaque = activity.getString(R.string.mr_outer_dial_turn_tip_opaque);
            String rightArrow = activity.getString(R.string.mr_outer_dial_turn_tip_right_arrow);

            // Arrow strings surround the label with two spaces on each side.
            outerTurnTip.setArcText(leftArrow + "  " + opaque + "  " + rightArrow);

            int turnTipColor = Color.WHITE;
            outerTurnTip.setArcTextColor(turnTipColor);

            outerTurnTip.setVisibility(View.VISIBLE);
            outerTurnTip.finishSetup();

            // turn tip overlay
            innerTurnTip = ((ArcTextOverlayImageView) dialPanel.findViewById(R.id.mr_inner_dial_turn_tip));

            innerTurnTip.setIsTextConvex(true);
            /* set up the view  */
            float viewWidth = activity.getResources().getDimensionPixelSize(R.dimen.mr_inner_dial_turn_tip_width);
            innerTurnTip.setViewSize(viewWidth, viewWidth);
            innerTurnTip.setTextBoundsWidth(viewWidth);
            innerTurnTip.setTextBoundsHeight(viewWidth);
            paddingFromDial = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
            innerTurnTip.setTextOffset(paddingFromDial);

            turnTipColor = Color.WHITE;
            innerTurnTip.setArcTextColor(turnTipColor);

            /* set up the text */
            dipSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.mr_dial_turn_tip_text_size),
                             getResources().getDisplayMetrics());
            innerTurnTip.setArcTextSize(dipSize);
            innerTurnTip.setTextTopPadding(getResources().getDimensionPixelSize(R.dimen.mr_inner_dial_turn_tip_top_padding));

            leftArrow = activity.getString(R.string.mr_inner_dial_turn_tip_left_arrow);
            String spaced_up = activity.getString(R.string.mr_inner_dial_turn_tip);
            rightArrow = activity.getString(R.string.mr_inner_dial_turn_tip_right_arrow);
            innerTurnTip.setArcText(leftArrow + "  " + spaced_up + "  " + rightArrow);

            innerTurnTip.setVisibility(View.VISIBLE);
            innerTurnTip.finishSetup();
        }
    }


    /**
     * Rebuilds the arc labels for every genreIndexMap key and computes each section's angular
     * span, the per-station angles in angleToIndexList and the indicator segments. It reads
     * genreCounts, genreIndexMap and dialRadius, so initStations and a geometry pass must come
     * first.
     */
    private void layoutGenreLabels()
    {

        // Labels from an earlier build are removed from the panel before new ones are inflated, so
        // rebuilding does not stack duplicates.
        if (genreLabelViews != null) {
            // clean up the label views if necessary
            int labelCount = genreLabelViews.size();

            for (int labelIndex = 0; labelIndex < labelCount; labelIndex++) {
                dialPanel.removeView(genreLabelViews.valueAt(labelIndex));
            }
            genreLabelViews.clear();
        }

        LayoutInflater inflater = ToastHelper.getThemedInflater(activity);
        genreLabelViews = new SparseArray<ArcTextView>();
        int[] genreLabelLengths;
        int totalGenreLabelLength;

        //Measure the text size
        int layoutWidthSpecMode = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                              MeasureSpec.UNSPECIFIED);
        int layoutHeightSpecMode = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                               MeasureSpec.UNSPECIFIED);

        //Get difference between radius of dial and the radius of the translucent ring
        float translucentRingWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.mr_rainbow_translucent_ring_thickness);

        float labelHeight =  -1;
        int index = 0;

        // One measured text width per section, filled in genreIndexMap iteration order.
        genreLabelLengths = new int[genreIndexMap.size()];
        totalGenreLabelLength = 0;
        for (Map.Entry<String, Integer> genreIndex : genreIndexMap.entrySet()) {
            ArcTextView arcTextView = (ArcTextView) inflater.inflate(R.layout.mr_dial_genre_label, dialPanel, false);
            arcTextView.setDialTouchHandler(dialIndicator);
            // The label radius is computed once from the first label: dialRadius plus half the
            // space the text leaves in the translucent ring plus half the padding. Example: ring
            // 40 px, measured height 30 px with 10 px padding, dialRadius 200 → (40 - 20) / 2 +
            // 200 + 5 = 215.
            if (labelHeight == -1) {
                // position the text at the mid-point of the translucent ring
                arcTextView.measure(layoutWidthSpecMode, layoutHeightSpecMode);
                int labelVertPadding = arcTextView.getPaddingTop() + arcTextView.getPaddingBottom();
                labelHeight = (translucentRingWidth - (arcTextView.getMeasuredHeight() - labelVertPadding)) / 2 + dialRadius + labelVertPadding / 2f;
            }
            // Text bounds are a square of side 2 × labelHeight, so every label's text curves along
            // the same circle.
            float diameter = labelHeight * 2;
            arcTextView.setTextBoundsWidth(diameter);
            arcTextView.setTextBoundsHeight(diameter);
            arcTextView.setArcText(genreIndex.getKey());

            arcTextView.measure(layoutWidthSpecMode, layoutHeightSpecMode);

            Integer position = genreIndex.getValue();
            // A section still holding Integer.MIN_VALUE (My Stations) or -2147483647 (playlist)
            // had no rows, because initStations overwrites these sentinels with a real position
            // when a row of that section appears; only such labels get a click handler.
            if ((position == Integer.MIN_VALUE) || (position == -2147483647) ) {
                /*
                 * Clicking an empty section label brings up a dialog
                 * for adding stations or songs.
                 */
                arcTextView.setTag(R.id.mr_station_cursor_index, position);
                arcTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The click ends any touch state and reports a plain touch-up before
                        // checking the panel.
                        dialTouching = false;
                        listener.onDialTouchUp();
                        if (dialPanel.getVisibility() == View.VISIBLE) {
                            Integer stationNineFoundPosition = (Integer) v.getTag(R.id.mr_station_cursor_index);
                            if (((stationNineFoundPosition == Integer.MIN_VALUE) || (stationNineFoundPosition == -2147483647))
                                            && !isPlaybackBlocked()) {
                                // skipPlay true skips the station-specific touch-up callback, then
                                // the indicator animation restarts and the wallpaper is refreshed.
                                handleTouchUp(true);
                                if (stationNineFoundPosition == Integer.MIN_VALUE) {
                                    // The empty My Stations dialog is shown only if station
                                    // creation, or artist-only creation, is supported; an existing
                                    // fragment with the tag is reused and not shown twice.
                                    if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStation) ||
                                        MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
                                        DialogFragment fragement = (DialogFragment)activity.getFragmentManager()
                                                .findFragmentByTag("EmptyMyStationsDialog");
                                        if (fragement == null) {
                                                fragement = new EmptyMyStationsDialog();
                                        }
                                        if (!fragement.isAdded()) {
                                            fragement.show(activity.getFragmentManager(), "EmptyMyStationsDialog");
                                        }
                                    }
                                } else if (stationNineFoundPosition == -2147483647) {
                                    // An existing fragment under the playlist tag is reused, and
                                    // it is shown only if not already added.
                                    DialogFragment fragment = (DialogFragment)activity.getFragmentManager()
                                            .findFragmentByTag("PLAYLIST_EMPTY_TAG");
                                        if (fragment == null) {
                                                fragment = new AddSongDialog();
                                        }

                                        if (!fragment.isAdded()) {
                                        fragment.show(activity.getFragmentManager(), "PLAYLIST_EMPTY_TAG");
                                    }
                                }
                                scheduleHideControls();
                            }
                        }
                    }
                });
            }
            // The measured arc width feeds both this label's share of the circle and the total
            // used to scale all shares.
            genreLabelLengths[index] = arcTextView.getArcTextWidth();
            totalGenreLabelLength += genreLabelLengths[index];
            // While a turn tip exists, labels are inserted before the panel's last child so the
            // tip stays drawn on top.
            if (outerTurnTip == null) {
                dialPanel.addView(arcTextView);
            } else {
                // keep the turn tip on top of the labels
                dialPanel.addView(arcTextView,dialPanel.getChildCount()-1);
            }
            genreLabelViews.append(index, arcTextView);
            ++index;
        }

        // Each label gets an angle in proportion to its arc text length,
        // plus an equal share of the remaining gap around the circle.
        double gapArc = 2.0 * Math.PI * labelHeight;
        double labelArc = gapArc - totalGenreLabelLength;
        double arcGap =  labelArc / genreLabelLengths.length / labelHeight;
        double textAngleRemainder = 2 * Math.PI - labelArc / labelHeight;

        // angles to the center of each label
        double[] arcTextAngles = new double[genreLabelLengths.length];

        float[] labelDivisionAngleAmountsDegrees = new float[genreLabelLengths.length];
        float[] finalDivisionAngles = new float[ genreLabelLengths.length];

        // running position of all the stations
        int i = 0;
        for (int j = 0; j < genreLabelLengths.length; j++) {

            // Throws when every label measured zero width, since the shares below divide by the
            // total.
            if (totalGenreLabelLength == 0)
                throw new ArithmeticException("totalArcTextWidth is zero!");

            // Span of section j = its share of the text angle plus one gap, so the spans add up to
            // 2π. Continuing the example: 100/300 × 3.0 + 1.6415 = 2.6415 and 200/300 × 3.0 +
            // 1.6415 = 3.6415, total 6.283.
            finalDivisionAngles[j] = (((float)genreLabelLengths[j])/ totalGenreLabelLength *  (float)textAngleRemainder + (float)arcGap);

            if (j > 0) {
                // Each label center lies half of the previous span plus half of its own span past
                // the previous center, with the first at 0; in the example the second center is
                // 1.32 + 1.82 = 3.14.
                arcTextAngles[j] = arcTextAngles[j-1] + (double) finalDivisionAngles[j-1]*0.5 + 0.0 + (double) finalDivisionAngles[j]*0.5;
            } else {
                arcTextAngles[0] = 0.0; // the first one
            }
            // Start of section j: center minus half its span, turned back by π/2; in the example
            // section 0 starts at 0 - 1.32 - 1.57 = -2.89 rad.
            float adjustedAngleRad =  (float)(arcTextAngles[j]) - finalDivisionAngles[j] * 0.5f  - (float)(Math.PI /2.0f);
            labelDivisionAngleAmountsDegrees[j] = (float)  Math.toDegrees(adjustedAngleRad);

            // Each station in section j gets an equal slice starting at the section start; the
            // running count i is stored as the cursor position, pairing angles with rows in the
            // order sections were counted. A placeholder count of Integer.MIN_VALUE skips the
            // loop, so an empty section has a span but no angles.
            int numStations = genreCounts.get(j).intValue();
            for (int k = 0; k < numStations; ++k) {
                float adjustedAngleDegreesDouble = finalDivisionAngles[j] / numStations * k  + adjustedAngleRad;
                angleToIndexList.add(new AbstractMap.SimpleImmutableEntry<Float,Integer>
                                        (Float.valueOf(adjustedAngleDegreesDouble), Integer.valueOf(i)));
                i++;
            }
        }

        // The indicator receives section starts and spans in degrees, while angleToIndexList stays
        // in radians.
        dialIndicator.setIndicatorLength(translucentRingWidth);
        for (int a = 0; a < finalDivisionAngles.length; a++) {
            finalDivisionAngles[a] = (float)Math.toDegrees(finalDivisionAngles[a]);
        }
        dialIndicator.setSegments(genreCounts,labelDivisionAngleAmountsDegrees, finalDivisionAngles);
        // Labels are placed only when there is one center angle per label; each gets a one-shot
        // layout listener because its measured size is needed for positioning.
        if ((genreLabelViews.size() == arcTextAngles.length) && ( genreLabelViews.size() > 0 && (arcTextAngles.length > 0 ))) {
            for (int labelIndex = 0; labelIndex < genreLabelViews.size(); labelIndex++) {
                ArcTextView view = genreLabelViews.get(labelIndex);
                if (view != null) {
                    view.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ArcLabelPlacer(view, arcTextAngles[labelIndex], labelIndex,true, Math.PI / 2, labelHeight));
                }
            }
        }
    }

    /**
     * One-shot layout listener that turns a label's center angle into a translation and rotation
     * around the dial center. With mirrored true the angle is negated and baseAngle π/2 added, so
     * angles run clockwise from the top.
     */
    private class ArcLabelPlacer implements ViewTreeObserver.OnGlobalLayoutListener {
        boolean layoutDone;
        View label;
        double angle;
        double baseAngle;
        boolean mirrored;
        float labelRadius;
        int index;

        ArcLabelPlacer(View label, double angle, int index,
                boolean mirrored, double baseAngle, float labelRadius, int... negativeValues) {
            this.layoutDone = false;
            this.label = label;
            this.angle = angle;
            this.index = index;
            // Every extra value at or below the index shifts it up by one; calls here pass none,
            // so the index is kept.
            if (negativeValues != null) {
                for (int iAngle : negativeValues) {
                    if (this.index >= iAngle)
                        ++this.index;
                }
            }
            this.mirrored = mirrored;
            this.baseAngle = baseAngle;
            // The label radius is reduced by the label's vertical padding.
            this.labelRadius = labelRadius - (label.getPaddingTop() + label.getPaddingBottom());
        }

        @Override
        public void onGlobalLayout() {
            // The flag makes later layout passes leave the label where the first pass put it.
            if (!this.layoutDone) {
                double adjAngle = this.mirrored ? -this.angle : this.angle;
                adjAngle += this.baseAngle;
                this.layoutDone = true;

                // Brings the angle into (-2π, 2π) by whole turns, keeping its sign.
                if (adjAngle > 0) {
                    while (adjAngle >= (2 * Math.PI))
                        adjAngle -= 2 * Math.PI;
                } else if (adjAngle < 0) {
                    while (adjAngle <= (-2 * Math.PI))
                        adjAngle += 2 * Math.PI;
                }

                // For the angles produced here (π/2 minus a center in [0, 2π)) this is true on the
                // upper half of the circle, where text is drawn convex; lower-half labels are
                // drawn concave so they stay readable.
                boolean pointingDown = (adjAngle >= 0) || (adjAngle <= -Math.PI);
                if (label instanceof ArcTextView) {
                    ((ArcTextView)label).setIsTextConvex(pointingDown);
                }
                // The point on the label circle relative to the center; screen y grows downwards,
                // so yOffset is subtracted further below.
                float xOffset = this.labelRadius * (float) Math.cos(adjAngle);
                float yOffset = this.labelRadius * (float) Math.sin(adjAngle);
                // and adjust it so it is perpendicular
                float xLabelOffset = label.getMeasuredWidth() / 2f;
                float yLabelOffset = label.getMeasuredHeight() / 2f;
                float vLabelOffset = label.getMeasuredHeight() / 2f;
                float yVLabelOffset = (float) Math.sin(adjAngle) * vLabelOffset;
                float hLabelOffset = label.getMeasuredHeight() / 2f;
                float xHLabelOffset = (float) Math.cos(adjAngle) * hLabelOffset;

                float width = xOffset - xLabelOffset + xHLabelOffset;
                float height = -yOffset - yLabelOffset - yVLabelOffset;

                // centerX and centerY include the parent's offset, which is taken off because the
                // translation is relative to the label's own layout position.
                label.setTranslationX((centerX - ((View) coverArtView.getParent()).getLeft()) + width);
                label.setTranslationY((centerY - ((View) coverArtView.getParent()).getTop()) + height);

                // The view is turned so its text runs along the circle. Example: the label at the
                // top (adjusted angle π/2) gets 90 - 90 = 0; one at the bottom (-π/2) gets -90 +
                // 90 = 0.
                float rotation = (pointingDown ? 90 : -90) + (-(float) Math.toDegrees(adjAngle));
                label.setRotation(rotation);
            }
        }
    }





    public int getDialPanelVisibility() {
        return dialPanel.getVisibility();
    }


    public void setDialPanelVisibility(int visible) {
        dialPanel.setVisibility(visible);
    }



    /**
     * Stores a new stations cursor and decides whether to build now. A null cursor only clears the
     * field, an empty one shows the startup placeholder and restarts the indicator animation.
     * Before attach the countdown is set to 1 so the next layout pass builds. The all-stations
     * loader counts down and rebuilds, and the track loader reselects the current row.
     */
    public void setCursor(int loaderId, Cursor data, boolean hasPlaylist, boolean downloadedOnly) {
        if (data == null)
        {
            clearCursor();
        } else {
            if (data.getCount() <= 0) {
                GradientDrawable startDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.mr_cover_art_startup_placeholder);
                coverArtView.setImageDrawable(startDrawable);
                coverArtUrl = null;
                dialIndicator.startAnimation();
            }
            this.downloadedOnly = downloadedOnly;
            this.hasPlaylist = hasPlaylist;
            stationsCursor = data;
            stationCount = data.getCount();
            if (!attached) {
                pendingDrawCount = 1;
                Logger.warn(logTag, "setCursor", "Radio Dial is not attached yet. onFragmentDrawn() will be drawn");
            } else {
                if (loaderId == R.id.mr_all_stations_loader) {
                    // At 0 this is the first full build and turn tips may show; below 0 it is a
                    // later rebuild, which skips the tips but still rebuilds everything. Example:
                    // after the first build the count is 0, so the next cursor gives -1.
                    pendingDrawCount--; // decrement count before anything else.
                    if (pendingDrawCount <= 0) {
                        if (pendingDrawCount == 0)
                        {
                            showTurnTips();
                        }
                        initStations();
                        layoutGenreLabels();
                        initToCurrentlyPlaying();
                    }
                } else if (loaderId == R.id.mr_all_stations_track_loader) {
                    if (currentCursorIndex != -1){
                        Logger.warn(logTag, "setCursor", "mr_all_stations_track_loader, mCurrentStationCursorIndex: "
                                + currentCursorIndex);
                        if (playbackClient != null && playbackClient.isBound()) {
                            Track track = playbackClient.getCurrentTrack3();
                            // When the player's current track has type "1" or "2" the row is
                            // reselected without starting playback.
                            if (track != null && ("1".equals(track.getTrackType()) || "2".equals(track.getTrackType()))) {
                                jumpToRadioStation(currentCursorIndex, false);
                                return;
                            }
                        }
                        jumpToRadioStation(currentCursorIndex, true);
                    }
                }
            }
        }
    }


    /**
     * Only drops the reference; touches are then ignored because touchListener needs a non-empty
     * cursor.
     */
    public void clearCursor() {
        stationsCursor = null;
    }


    /**
     * Walks the cursor once to split rows into dial sections and fill genreCounts, the id maps and
     * the position-to-section maps. Section placeholders are added first so My Stations (or the
     * downloaded section) is index 0 and the playlist, when present, index 1; each real genre is
     * appended in the order its first row appears.
     */
    private void initStations()
    {
        Logger.warn(logTag, "initStations", "Start!!");

        // reset all these to their initial state, so we can re-use
        // this thing a bunch
        genreCounts = new ArrayList<Integer>();
        positionToGenreIndex = new SparseIntArray();
        positionToGenreOffset = new SparseIntArray();
        genreIndexMap = new LinkedHashMap<String, Integer>();
        stationIndexMap = new HashMap<String, Integer>();
        myStationIndexMap = new HashMap<String, Integer>();
        angleToIndexList = new ArrayList<Map.Entry<Float,Integer>>();
        currentCursorIndex = -1;
        lastCursorIndex = -1;

        if (stationsCursor.moveToFirst()) {
            String label;
            int genreCountCurrentSegment = 0; // keep track of items in subsection.
            // -1 so the first row is never treated as following a My Station row.
            int lastIs_myStation = -1;
            int lastIsPlayList = 0;
            int is_myStation = 0;
            // Both flags become false once a My Station row or a playlist row has been seen;
            // initStations uses them to raise the section limit below.
            boolean hasMyStation = true;
            boolean hasPlayList = true;
            int stationTypeIndex = stationsCursor.getColumnIndex("station_type");
            int isMyStationIndex = stationsCursor.getColumnIndex("is_mystation");
            int genrePosition = stationsCursor.getColumnIndex("genre_name");
            int position;
            String stationType;

            if ( downloadedOnly ) {
                label = activity.getString(R.string.mr_downloaded_stations);
                // In downloaded-only mode there is a single section, marked -2147483646 while
                // empty.
                genreIndexMap.put(label.toUpperCase(Locale.US), -2147483646);

                genreCounts.add(Integer.MIN_VALUE);
            } else {
                // My Stations section
                label = activity.getString(R.string.mr_my_stations_genre_label);
                genreIndexMap.put(label.toUpperCase(Locale.US), Integer.MIN_VALUE);

                genreCounts.add(Integer.MIN_VALUE);
                if ( hasPlaylist ) {
                    label = activity.getString(R.string.mr_playlist_label);
                    genreIndexMap.put(label.toUpperCase(Locale.US), -2147483647);
                    genreCounts.add(Integer.MIN_VALUE);
                }
            }

            int stationIdIndex = stationsCursor.getColumnIndex("station_id");

            String genreName;

            // use a set to track actual genres that have stations.
            Set<String> stationGenreSet = new HashSet<String>();
            stationsCursor.moveToFirst();
            int is_playlist = 0;


            do {
                is_myStation = stationsCursor.getInt(isMyStationIndex);
                stationType = stationsCursor.getString(stationTypeIndex);

                if (is_myStation == 1) {
                    hasMyStation = false;
                }
                // Every row gets a section name, upper-cased with Locale.US so it matches the
                // placeholder keys: the downloaded label, the playlist label for isStationType03
                // rows, the My Stations label for My Station rows, or the trimmed genre name.
                if (downloadedOnly ) {
                    genreName =  activity.getString(R.string.mr_downloaded_stations).toUpperCase(Locale.US);
                } else {
                    if ( ToastHelper.isStationType03(stationType) ) {
                        is_playlist = 1;
                        hasPlayList = false;
                        Logger.warn(logTag, "initStations", "add Playlist: " + stationsCursor.getString(
                                stationsCursor.getColumnIndex("station_station_name"))
                            + ", track count:" + stationsCursor.getInt(stationsCursor.getColumnIndex("station_track_count")));
                        genreName = activity.getString(R.string.mr_playlist_label).toUpperCase(Locale.US);
                    } else {
                        if (is_myStation == 1) {
                            genreName = activity.getString(R.string.mr_my_stations_genre_label);
                        } else {
                            genreName = stationsCursor.getString(genrePosition).trim();
                        }
                        genreName = genreName.toUpperCase(Locale.US);
                        is_playlist = 0;
                    }
                }

                position = stationsCursor.getPosition();
                String stationId = stationsCursor.getString(stationIdIndex);

                // if the Genre String doesn't exist yet, complete
                // this segment of the dial.
                if (!stationGenreSet.contains(genreName)) {
                    // With a playlist, the section limit is 9, plus one if a My Station row was
                    // seen and one more if a playlist row was seen. When the number of sections
                    // already seen equals the limit and another new one appears, the playlist
                    // section and genreCounts index 1 are dropped. Example: no My Station or
                    // playlist row, nine genres seen, a tenth arrives → limit 9 reached.
                    if ( hasPlaylist ) {
                        int mFullGenreCount = 9;
                        if (hasMyStation == false)
                        {
                            mFullGenreCount = 10;
                        }
                        if (hasPlayList == false )
                        {
                            mFullGenreCount++;
                        }

                        if (mFullGenreCount == stationGenreSet.size()) {
                            Logger.debug(logTag, "initStations", "Show dialRearrangement - current genre size same: " + stationGenreSet.size() + ", limit: " + mFullGenreCount);
                            String genrenStr = activity.getString(R.string.mr_playlist_label);
                            genrenStr = genrenStr.toUpperCase(Locale.US);
                            genreIndexMap.remove(genrenStr);
                            genreCounts.remove(1);
                            // When the settings-loaded preference is true, a broadcast with the
                            // move_to_dial URI and FORCE extra is sent.
                            if (PreferencesHelper.getBoolean2("com.samsung.radio.settings.loaded", true)) {
                                Logger.warn(logTag, "initStations", "call to Move to DIAL");
                                Intent moveToDialIntent = new Intent();
                                moveToDialIntent.setAction(Intent.ACTION_ATTACH_DATA);
                                moveToDialIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
                                moveToDialIntent.setData(Uri.parse("radio://com.samsung.radio.main-page/move_to_dial"));
                                moveToDialIntent.putExtra("FORCE", true);
                                BroadcastHelper.sendWithFlags(context, moveToDialIntent);
                            }
                        }
                    }

                    // Closing the previous section: its count goes to slot 0 after a My Station or
                    // downloaded row, to slot 1 after a playlist row, and is appended otherwise,
                    // replacing the placeholders.
                    if (!(stationsCursor.isFirst()))
                    {
                        if ( (lastIs_myStation == 1) || (downloadedOnly)){
                            genreCounts.set(0,genreCountCurrentSegment);
                        } else {
                            if (lastIsPlayList != 0) {
                                Logger.warn(logTag, "initStations", "mSubGenreCounts: " + genreCountCurrentSegment);
                                genreCounts.set(1, genreCountCurrentSegment);
                            } else {
                                genreCounts.add(genreCountCurrentSegment);
                            }
                        }
                    }

                    genreCountCurrentSegment = 1;
                    stationGenreSet.add(genreName);

                    // Putting an existing placeholder key keeps its place in the LinkedHashMap and
                    // replaces the sentinel with the section's first position.
                    genreIndexMap.put(genreName, position);
                } else {
                    genreCountCurrentSegment++;
                }

                // keep the station index map up to date.
                if (is_myStation == 1) {
                    myStationIndexMap.put(stationId, position);
                } else {
                    stationIndexMap.put(stationId, position);
                }

                // My Station rows always map to section 0; other rows map to the index of the last
                // key in genreIndexMap.
                if (is_myStation == 1) {
                    positionToGenreIndex.append(position, 0); // Genre Index
                } else {
                    positionToGenreIndex.append(position,
                                                genreIndexMap.size() - 1); // Genre Index
                }
                // Offset of the row within its section, counted from 0.
                positionToGenreOffset.append(position,genreCountCurrentSegment - 1); // Genre Offset Sub Division..
                // remember the position of the previously selected station.
                if (cachedStationId != null && cachedStationId.equals(stationId)) {
                    PreferencesHelper.putInt2("com.samsung.radio.fragment.prev_station_index", position);
                    cachedStationId = null;
                }

                lastIs_myStation = is_myStation;

                lastIsPlayList = is_playlist;
            } while (stationsCursor.moveToNext());

            // The last section is closed after the loop with the same slot rules, using the last
            // row's flags.
            if ( (is_myStation == 1) || (downloadedOnly)){
                genreCounts.set(0,genreCountCurrentSegment);
            } else {
                if (is_playlist != 0) {
                    genreCounts.set(1,genreCountCurrentSegment);
                } else {
                    genreCounts.add(genreCountCurrentSegment);
                }
            }

        } else {
            // An empty cursor still gets the placeholder sections, so empty-section labels can be
            // drawn and clicked.
            String label;
            if ( downloadedOnly ) {
                label = activity.getString(R.string.mr_downloaded_stations);
                genreIndexMap.put(label.toUpperCase(Locale.US), -2147483646);
                genreCounts.add(Integer.MIN_VALUE);
            } else {
                // My Stations section
                label = activity.getString(R.string.mr_my_stations_genre_label);
                genreIndexMap.put(label.toUpperCase(Locale.US), Integer.MIN_VALUE);
                genreCounts.add(Integer.MIN_VALUE);
                if ( hasPlaylist ) {
                    label = activity.getString(R.string.mr_playlist_label);
                    genreIndexMap.put(label.toUpperCase(Locale.US), -2147483647);
                    genreCounts.add(Integer.MIN_VALUE);
                }
            }
        }

        // the cached station was not found, so reset the previous station index.
        if (cachedStationId != null) {
            PreferencesHelper.putInt2("com.samsung.radio.fragment.prev_station_index", 0);
            cachedStationId = null;
        }
    }


    /**
     * Rebases the inner disc on touch-down so the indent under the finger maps to the already
     * selected station. Example: lastCursorIndex 7, finger at indent 3 → offset 5, and (3 - 1 + 5)
     * mod count = 7.
     */
    private void updateCurrentIndex(double angle) {
        currentIndex = angleToCircleIndex(angle);
        angleOffset = (lastCursorIndex + 1) - currentIndex;

        while (angleOffset < 0)
            angleOffset += stationCount;
    }

    /**
     * Only labels other than the selected one change; while no label has been selected, none
     * change.
     */
    private void setGenreLabelsAlpha(float alpha)
    {
        ArcTextView arcText;
        int labelCount = genreLabelViews.size();
        for (int labelIndex = 0; labelIndex < labelCount; labelIndex++)
        {
            arcText = genreLabelViews.get(labelIndex);
            if (arcText != null) {
                if ((selectedGenreLabel != null) && (selectedGenreLabel.equals(arcText) == false)) {
                    arcText.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Ends a touch still in progress as a normal touch-up, including the station callback.
     */
    public void releaseIfTouching()
    {
        if (dialTouching)
        {
            handleTouchUp(false);
        }
    }

    public boolean isDialTouching()
    {
        return dialTouching;
    }

    /**
     * Ends a touch: optionally reports the final station and track, restarts the indicator
     * animation, restores label alpha when the panel is visible, and always asks for the wallpaper
     * of the current selection.
     */
    private void handleTouchUp(boolean skipPlay)
    {
        Logger.warn(logTag, "handleSelectorTouchUp","start!");
        dialTouching = false;
        if (!skipPlay) {
            listener.onDialTouchUp(stationId, trackId);
        }
        dialIndicator.startAnimation();
        if (dialPanel.getVisibility() == View.VISIBLE)
        {
            if (genreLabelViews != null) {
                setGenreLabelsAlpha(1.0f);
            }
        }
        listener.setWallPaper(stationId, coverArtUrl);
    }

    /**
     * Outer-ring touch: the angle is negated to run in the same direction as angleToIndexList,
     * wrapped into the range from the first entry's angle to one turn above it, shown on the
     * indicator, and then resolved to a station.
     */
    private void handleDirectDialTouch(double angle)
    {
        if ((angleToIndexList != null) && (angleToIndexList.size() > 0)) {
            float lowerBound;
            float fpAngleRad = angleToIndexList.get(0).getKey().floatValue(); // first
            float lpAngleRad = angleToIndexList.get(angleToIndexList.size() - 1).getKey().floatValue(); // last

            angle = -angle;
            float angleAsFloat = (float) angle;
            // normalize everything to the UI's dial angle.
            while (angleAsFloat > lpAngleRad)
                angleAsFloat -= (float) (2 * Math.PI);
            lowerBound = fpAngleRad;
            while (angleAsFloat < lowerBound)
                angleAsFloat += (float) (2 * Math.PI);
            dialIndicator.setTouchPointAngle(angleAsFloat);
            moveDialToAngle(angleAsFloat);
        } else {
            Logger.error(logTag, "handleDirectDialTouch", "mAngleRadToStationCursorIndexList is null or size is less than 0");
        }
    }


    /**
     * Normalizes the angle the same way, then finds the slice containing it: an exact key match is
     * that entry, otherwise the entry just below the insertion point. Example: keys [-2.89, -1.57,
     * 0.2], angle -1.0 → insertion point 2 → index 1. An angle past the last key lands in the last
     * station's slice.
     */
    private void moveDialToAngle(float angle) {
        float lowerBound;
        float fpAngleRad = angleToIndexList.get(0).getKey().floatValue(); // first
        float lpAngleRad = angleToIndexList.get(angleToIndexList.size()-1).getKey().floatValue(); // last
        float mod2PiAngle = angle;

        while (mod2PiAngle > lpAngleRad)
            mod2PiAngle -= (float) (2 * Math.PI);
        lowerBound = fpAngleRad;
        while (mod2PiAngle < lowerBound)
            mod2PiAngle += (float) (2 * Math.PI);
        int ringIndex = 0;
        int stationCursorIndex;
        int index;
        // The needle's value is ignored because the comparator compares keys only.
        Map.Entry<Float,Integer> needle = new AbstractMap.SimpleImmutableEntry<Float, Integer>(
                        Float.valueOf(mod2PiAngle), Integer.valueOf(ringIndex));
        index = Collections.binarySearch(angleToIndexList, needle,
                new Comparator<Map.Entry<Float, Integer>>(){
                    @Override public int compare(Map.Entry<Float, Integer> lhs,
                                                 Map.Entry<Float, Integer> rhs)
                     {
                        return lhs.getKey().compareTo(rhs.getKey());
                    }

                });
        if (index < 0)
        {
            // take the entry just below the insertion point
            index = Math.max(-(index+1)-1,0);
        }
        stationCursorIndex = angleToIndexList.get(index).getValue().intValue();
        vibrateOnChange(stationCursorIndex);
        selectStation(stationCursorIndex,true);
    }


    /**
     * Open interval (0, π/2); 0 itself is not in the first quadrant.
     */
    private boolean isInFirstQuadrant(double angle)
    {
        return (angle > 0 && angle < Math.PI/2);
    }

    /**
     * Open interval (3π/2, 2π).
     */
    private boolean isInFourthQuadrant(double angle)
    {
        return (angle > 3*Math.PI/2 && angle < 2 * Math.PI);
    }

    /**
     * Angle of a point relative to the dial center, counter-clockwise from the right with screen y
     * flipped, so right is 0, up π/2 and down 3π/2. acos is used when the point is nearer vertical
     * and asin otherwise; the asin branch gives values just below 0 right of center. Points are
     * pre-projected to radius dialRadius, keeping the ratios within [-1, 1].
     */
    private double computeTouchAngle(float x, float y)
    {
        double radian;
        if (Math.abs(x) < Math.abs(y))
        {
            radian = Math.acos(x / dialRadius);

            if (y > 0)
                radian = 2 * Math.PI - radian;
        }
        else
        {

            radian = Math.asin((-1f * y) / dialRadius);

            if (x < 0)
                radian = Math.PI - radian;
        }
        return radian;
    }

    /**
     * Maps an angle to an indent from 1 to the division count, increasing clockwise from the top.
     * With 12 divisions: top (π/2) → 1.25 - 0.25 = 1.0 → wraps to 0 → 0 < 1 → 12; right (0) → 0.25
     * × 12 = 3; bottom (3π/2) → 0.5 × 12 = 6.
     */
    private int angleToCircleIndex(double angleRadians)
    {
        angleRadians /= 2;
        double rotationFraction = 1.25 - (angleRadians / Math.PI);
        if (rotationFraction >= 1.0)
            rotationFraction -= 1.0;
        double indexComputation = rotationFraction * getNumberCircleDivisions();
        if (indexComputation < 1) {
            indexComputation += getNumberCircleDivisions();
        } else if (indexComputation >= getNumberCircleDivisions()){
            indexComputation -= getNumberCircleDivisions();
        }
        return (int)indexComputation;
    }

    private int getNumberCircleDivisions() {
        return  dialSpeed.dialIndentCount();
    }

    /**
     * Inner-disc move to an indent: passing from the last quarter to the first adds a full turn of
     * divisions to angleOffset and the reverse subtracts one, so stations keep advancing across
     * turns. Example: 12 divisions, 30 stations, offset 0: indent 12 is station 11; moving to
     * indent 1 sets offset 12 and selects (0 + 12) mod 30 = 12.
     */
    private void rotateDialToIndex(int jumpCircleIndex, boolean switchStation)
    {
        if (stationCount > 0) {

            int numberCircleDivisions;

            numberCircleDivisions =  getNumberCircleDivisions();
            // After a speed change the wrap test uses the previous division count, and the offset
            // is rebased so this move selects the last station again instead of jumping.
            if (speedChanged) {
                // if the speed changed, we actually need to
                // use the previous speed to update the angle offset accordingly.
                if (  dialSpeed == DialSpeed.SLOW) {
                    numberCircleDivisions =  DialSpeed.FAST.dialIndentCount();
                } else {
                    numberCircleDivisions =  DialSpeed.SLOW.dialIndentCount();
                }
                angleOffset = (lastCursorIndex + 1) - jumpCircleIndex;

                while (angleOffset < 0)
                    angleOffset += stationCount;
                speedChanged = false;
            }

            // For 12 divisions, forward wrap needs a previous indent of 9..12 and a new one of
            // 1..4; backward wrap needs 1..4 then 9..12; FAST uses quarters of 15.
            int quarterCircleDivisions = getNumberCircleDivisions() / 4;
            int currentCircleDivisions = getNumberCircleDivisions();
            int upperQuarterThreshold =  currentCircleDivisions - quarterCircleDivisions;
            int previousQuarterDivisions = numberCircleDivisions / 4;
            int lowerQuarterThreshold =  1 + previousQuarterDivisions;
            int lowerQuarterAllowance  = numberCircleDivisions - previousQuarterDivisions;

            if (currentIndex >= lowerQuarterAllowance &&
                    currentIndex <= numberCircleDivisions &&
                    (jumpCircleIndex >= 1 && jumpCircleIndex <= 1 + quarterCircleDivisions))
            {
                // rolling over from the last division to the first
                angleOffset = (angleOffset + getNumberCircleDivisions())  % stationCount;
            } else if ((currentIndex >= 1 && currentIndex <= lowerQuarterThreshold) &&
                    jumpCircleIndex >= upperQuarterThreshold && jumpCircleIndex <= currentCircleDivisions)
            {
                // rolling back from the first division to the last
                angleOffset = (angleOffset - getNumberCircleDivisions()) % stationCount;
                while ( angleOffset < 0 ) {
                    angleOffset += stationCount;
                }
            }

            currentIndex = jumpCircleIndex;
            int stationCursorIndex = ((jumpCircleIndex - 1) + angleOffset) % stationCount;
            vibrateOnChange(stationCursorIndex);
            recordTouchCount(stationCursorIndex);
            selectStation(stationCursorIndex,true);
        }
    }

    /**
     * Selects a row for callers outside the dial. A request that does not start playback is
     * dropped while a dial-made play request is still pending, so the player cannot pull the dial
     * back. A real change is finished as a touch-up; no change only restarts the indicator
     * animation.
     */
    public void jumpToRadioStation(int position, boolean startPlayback)
    {
        synchronized(stationLock) {
            if ((startPlayback == false) && playPending) {
                Logger.warn(logTag, "jumpToRadioStation", " if pending request is existed, this request from player should be removed");
                return;
            }
        }

        if (selectStation(position, startPlayback))
        {
            dialTouching = true;
            releaseIfTouching();
        } else {
            dialIndicator.startAnimation();
        }
    }

    /**
     * Selection coming from the spinner: fromCorver true avoids reporting back to the spinner, and
     * the touch-up skips the station callback.
     */
    public void setDialViewFromSpinner(int position)
    {
        if (selectRadioStation(position, true, true)) {
            handleTouchUp(true);
        }
    }

    private boolean selectStation(int position, boolean startPlayback) {
        return selectRadioStation(position, startPlayback, false);
    }

    /**
     * Moves the cursor to the row, reads its ids and cover URL, and updates the current-selection
     * fields when the station, track, URL or My Station flag differs. Returns true only then; a
     * failed cursor move or a null cursor returns false. It also sends a play request when asked
     * and the station or flag changed, and schedules a cover-art load when the image changed.
     */
    private boolean selectRadioStation(int position, boolean startPlayback, boolean fromCorver)
    {
        if (stationsCursor != null) {
            if (stationsCursor.moveToPosition(position)) {
                currentCursorIndex = position;
                if (lastCursorIndex != currentCursorIndex) {
                    highlightStation(position, true);
                }

                lastCursorIndex = currentCursorIndex;
                String sId =
                        stationsCursor.getString(stationsCursor.getColumnIndex("station_id"));
                String tId = stationsCursor.getString(stationsCursor.getColumnIndex("station_track_id"));
                String uri = stationsCursor.getString(stationsCursor.getColumnIndex("track_coverart_url"));

                boolean isMyStationSelected = stationsCursor.getInt(stationsCursor.getColumnIndex("is_mystation")) == 1;

                // While playing (outside downloaded-only mode) and the player's previous track has
                // type "1" or "2", the player's current track id and art, and its station id if
                // different, replace the row's values.
                if (!downloadedOnly && (playbackClient != null && playbackClient.isBound() && playbackClient.isPlaying())) {
                    Logger.info(logTag, "selectRadioStation" ,"GetCurrentTrack");
                    Track currentTrack = playbackClient.getCurrentTrack3();
                    Track track = playbackClient.getPrevTrack();

                    if((track != null) && (track.getTrackType().equals("1") || track.getTrackType().equals("2"))){
                        if ( currentTrack != null && !currentTrack.getTrackId().equals(tId)) {
                            tId = currentTrack.getTrackId();
                            uri = currentTrack.getAlbumArtUrl();
                            Station station = playbackClient.getCurrentStation3();

                            Logger.info(logTag, "selectRadioStation" ,"GetCurrentTrack : trackId = " + tId);
                            if ( station != null && !station.getStationId().equals(sId)) {
                                Logger.info(logTag, "selectRadioStation" ,"GetCurrentTrack : getStationId = " + station.getStationId());
                                sId = station.getStationId();
                            }
                        }
                    }
                }

                if (!fromCorver) {
                    Logger.info(logTag, "selectRadioStation", "station id:" + stationId + ", track id: " + trackId + ", station name: " + stationName + ", station type: " + stationType + ", isMyStation: " + isMyStation+ ", stationId: "+sId+ ", trackId: "+tId);
                    // The spinner gets the row's ids when both are known, otherwise the ids
                    // already held in the fields.
                    if ( sId != null && tId != null ) {
                        listener.setSpinnerInfo(position, sId, tId, isMyStationSelected);
                    } else {
                        listener.setSpinnerInfo(position, stationId, trackId, isMyStationSelected);
                    }
                }

                boolean stationChanged = false;
                boolean imageChanged = false;
                boolean stateChanged = false;
                // Same station and track: only the image or the My Station flag can change.
                // Different ids: everything changes. If an id is null, the image changes when the
                // URL is null or differs.
                if (sId != null && sId.equalsIgnoreCase(stationId) && tId != null && tId.equalsIgnoreCase(trackId)) {
                    if ((uri != null) && (!uri.equalsIgnoreCase(coverArtUrl))) {
                        imageChanged = true;
                    }
                    if (isMyStationSelected != isMyStation) {
                        stateChanged = true;
                    }
                } else if (sId != null && !sId.equalsIgnoreCase(stationId) || tId != null && !tId.equalsIgnoreCase(trackId)) {
                    stationChanged = true;
                    imageChanged = true;
                    stateChanged = true;
                } else if (uri == null || !uri.equals(coverArtUrl)) {
                    imageChanged = true;
                }

                if (stationChanged ||
                    imageChanged ||
                    stateChanged) {
                    stationId = sId;
                    stationType = stationsCursor.getString(stationsCursor.getColumnIndex("station_type"));
                    stationName = stationsCursor.getString(stationsCursor.getColumnIndex("station_station_name"));
                    genreName = stationsCursor.getString(stationsCursor.getColumnIndex("genre_name"));
                    // the genre id is looked up by the genre name
                    genreId = GenreTable.getInstance().getGenreIdByName(genreName);
                    trackCount = stationsCursor.getInt(stationsCursor.getColumnIndex("station_track_count"));
                    isMyStation = isMyStationSelected;
                    trackId = tId;
                    coverArtUrl = uri;

                    Logger.info(logTag, "selectRadioStation", "station id:" + stationId + ", track id: " + trackId + ", station name: " + stationName + ", station type: " + stationType + ", isMyStation: " + isMyStation + ", cover art url: ");

                    if (positionToGenreIndex != null) {
                        int genreIndex = positionToGenreIndex.get(position, -1);
                        selectGenreLabel(genreIndex);
                    }
                    if (startPlayback && (stationChanged || stateChanged))
                    {
                        Logger.startProfiling("UI input");

                        // Without prefetching the request is delayed 300 ms and any earlier
                        // pending request removed, so only the last station of a quick turn plays;
                        // PlayRequest keeps the values of this moment. With prefetching the
                        // request goes out at once.
                        if (!this.prefetching) {
                            // delay the play request so quick dial turns only play the last station
                            playRequestHandler.removeMessages(1);

                            synchronized(stationLock) {
                                playPending = true;
                            }
                            PlayRequest request = new PlayRequest(position, stationId, stationType, trackId, isMyStation, true);
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = request;
                            playRequestHandler.sendMessageDelayed(message, 300);
                        } else {
                            Logger.endProfiling("UI input", "prefetching. play requested. station - " + stationId);
                            listener.onPlayRequest(position, stationId, stationType, trackId, isMyStation, true);
                        }
                    }

                    /* Load cover art and background */
                    if (imageChanged) {
                        // Only one cover-art load is queued; the runnable reads stationId and
                        // coverArtUrl when it runs, so it loads the latest selection.
                        if (wallpaperRunnable != null) {
                            wallpaperHandler.removeCallbacks(wallpaperRunnable);
                            wallpaperRunnable = null;
                        }

                        wallpaperRunnable = new Runnable() {
                            @Override
                            public void run() {
                                wallpaperRunnable = null;
                                loadCoverArt(stationId, coverArtUrl);
                            }
                        };
                        wallpaperHandler.postDelayed(wallpaperRunnable, 5);
                    }
                    return true;
                }
            }
            else
            {
                Logger.logException(logTag, "selectRadioStation", "Unable to move stations cursor to position: " + currentCursorIndex,
                                    new Throwable().fillInStackTrace());
            }

        } else {

            Logger.error(logTag, "selectRadioStation", "mStationsCursor is null!!");
        }

        return false;
    }

    /**
     * Asks the cover-art cache for the image and shows it as a circle of diameter 2 × coverRadius.
     * A result whose URL no longer matches the selected cover URL is logged and dropped, unless no
     * URL is selected.
     */
    public void loadCoverArt(String stationId, String coverArtUrl) {
        imageLoader.getCoverArtImage(logTag, stationId, coverArtUrl,
                new CoverArtCache.LoadingListener() {
                    @Override
                    public void onLoadingComplete(String url, Bitmap image) {
                        if (image == null) {
                            Logger.error(logTag, "onLoadingComplete", "image is null");
                        } else {
                            // make sure our last image is this url
                            if (RadioDialView.this.coverArtUrl == null || RadioDialView.this.coverArtUrl.equals(url)) {
                                int radius = (int)(2 * coverRadius);
                                RoundedBitmapDrawable roundedImage = new RoundedBitmapDrawable(
                                        image, radius, radius , coverRadius,0 );
                                coverArtView.setImageDrawable(roundedImage);
                            } else {
                                Logger.error(logTag, "onLoadingComplete", "last image is different. "
                                        + RadioDialView.this.coverArtUrl);
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String url, Bitmap image, Bitmap blurredImage) {
                        // do nothing
                    }
                });
    }

    /**
     * Counts landings per cursor position on the inner disc. In FAST a third landing on the same
     * row switches to SLOW; in SLOW an eleventh calls setDialSpeed(SLOW), which keeps the speed
     * and only clears the counts.
     */
    private void recordTouchCount(int clickedRow)
    {
        int currentRowCount = touchCounts.get(clickedRow,0);

        touchCounts.put(clickedRow,++currentRowCount);
        if ( dialSpeed == DialSpeed.FAST) {
            if (currentRowCount > DialSpeed.FAST_TO_SLOW_THRESHOLD_STATION_REPEATS)
            {
                setDialSpeed(DialSpeed.SLOW);
            }
        } else if (dialSpeed == DialSpeed.SLOW) {
            if (currentRowCount > DialSpeed.SLOW_TO_SLOW_THRESHOLD_STATION_REPEATS)
            {
                setDialSpeed(DialSpeed.SLOW);
            }
        }
    }

    /**
     * speedChanged is true only when the speed really differs; the counts restart either way.
     */
    private void setDialSpeed(DialSpeed speed) {
        speedChanged = (dialSpeed  != speed);
        dialSpeed = speed;
        touchCounts.clear();
    }

    /**
     * Positions without a section entry are skipped; the offset lookup defaults to 0.
     */
    private void highlightStation(int position, boolean animate) {
        if (positionToGenreIndex != null) {
            int genreIndex = positionToGenreIndex.get(position,-1);

            if (genreIndex != -1) {
                dialIndicator.setMainSelected(genreIndex);
                dialIndicator.setSubSelected(positionToGenreOffset.get(position),animate);
            }
        }
    }

    /**
     * Only acts while the panel is visible: the previous label is dimmed to 0.25 if it differs,
     * and the new one raised to full alpha and remembered. An unknown index (-1) dims the previous
     * label but leaves it selected.
     */
    private void selectGenreLabel(int genreIndex)
    {
        if (dialPanel.getVisibility()==View.VISIBLE)
        {
            if (selectedGenreLabel != null)
            {
                ArcTextView newArcLabel;
                if (genreLabelViews != null) {
                    newArcLabel = genreLabelViews.get(genreIndex);
                } else {
                    newArcLabel = null;
                }
                if (!selectedGenreLabel.equals(newArcLabel)) {
                    selectedGenreLabel.setAlpha(0.25f);
                }
            }
            if (genreLabelViews != null) {
                ArcTextView textView = genreLabelViews.get(genreIndex);
                if (textView != null) {
                    if (textView.getAlpha() < 1.0)
                        textView.setAlpha(1.0f);
                    selectedGenreLabel = textView;
                }
            }
        }
    }

    /**
     * Routes touches on the cover art and the ring. Each point is turned into panel coordinates,
     * and its distance from the center picks the zone. The point is then projected onto the dial
     * circle so the angle math gets ratios within [-1, 1]. Returning false on touch-down outside a
     * zone lets the event reach views below.
     */
    private    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            boolean handled = false;
            if (dialPanel.getVisibility() == View.VISIBLE && stationsCursor != null && stationsCursor.getCount() > 0)
            {
                //Get on screen location
                Rect rect = new Rect();
                dialPanel.getGlobalVisibleRect(rect);

                // Raw screen coordinates minus the panel's on-screen rectangle give panel-local
                // coordinates, which are compared with centerX and centerY.
                int viewX = (int) event.getRawX() - rect.left;
                int viewY = (int) event.getRawY() - rect.top;

                float touchScaleX = (viewX - centerX);
                float touchScaleY = (viewY - centerY);

                float rawTouchRadius =  (float) Math.sqrt((touchScaleX * touchScaleX + touchScaleY * touchScaleY));
                float constrainedTouchX = centerX + (touchScaleX / rawTouchRadius) * dialRadius;
                float constrainedTouchY = centerY + (touchScaleY / rawTouchRadius) * dialRadius;
                handled = true;
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN: {

                        if(usesSingleView) {
                            touchActive = false;
                            listener.onDialTouchEVT(event);
                        }
                        // A down on the cover art counts only inside coverRadius; on the ring,
                        // only within borderRadius plus 10 dp. A blocked playback still consumes
                        // the event but starts no turn.
                        if (view.getId() == R.id.mr_dial_cover_art) {
                            if (rawTouchRadius >= coverRadius)
                            {
                                handled = false;
                                break;
                            } else {
                                if (isPlaybackBlocked())
                                {
                                    break;
                                }
                                handleDirectDialTouchDown(constrainedTouchX - centerX, constrainedTouchY - centerY, false);
                            }
                        } else if (view.getId() == R.id.mr_dial_border) {

                            if (rawTouchRadius > borderRadius + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())) {
                                handled = false;
                                break;
                            }
                            if (isPlaybackBlocked())
                            {
                                break;
                            }
                            handleDirectDialTouchDown(constrainedTouchX - centerX, constrainedTouchY - centerY, true);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        // Once a second pointer has touched in single-view mode, moves are
                        // forwarded to the listener instead of turning the dial.
                        if(usesSingleView && touchActive) {
                            listener.onDialTouchEVT(event);
                        } else {
                            if (isPlaybackBlocked())
                            {
                                break;
                            }
                            if (view.getId() == R.id.mr_dial_cover_art) {
                                handleDirectDialTouchMove(constrainedTouchX - centerX, constrainedTouchY - centerY, false);
                            } else if (view.getId() == R.id.mr_dial_border) {
                                handleDirectDialTouchMove(constrainedTouchX - centerX, constrainedTouchY - centerY, true);
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        Logger.warn(logTag,"onTouch", "ACTION_UP");
                        // Releasing the inner disc always returns the dial to slow speed.
                        if (view.getId() == R.id.mr_dial_cover_art) {
                            setDialSpeed(DialSpeed.SLOW);
                        }

                        handleTouchUp(false);
                        if(usesSingleView && touchActive) {
                            listener.onDialTouchEVT(event);
                        } else {
                            //log station change status
                            try {
                                // Station change is logged as a click event with the current
                                // selection; any exception from logging is caught and only logged.
                                HashMap<String, String> logconfig = new HashMap<String, String>();
                                logconfig.put("TrackID", trackId);
                                logconfig.put("GenreId", genreId);
                                logconfig.put("GenreName", genreName);
                                logconfig.put("StationID", stationId);
                                logconfig.put("StationName", stationName);
                                logconfig.put("StationType", stationType);

                                AnalyticsLogger.getInstance(context).logClickEvent("1000",
                                        "2140", logconfig);
                            }catch(Exception e){
                                Logger.debug(logTag,"onTouch", "" + e.toString());
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                    // A second pointer in single-view mode marks multi-touch so later moves and
                    // the lift go to the listener.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        if(usesSingleView) {
                            touchActive = true;
                            listener.onDialTouchEVT(event);
                        }
                        break;
                    }
                }
            }
            return handled;
        }
    };

    /**
     * Shows a toast and returns true when the bound player's current track has type "1" or "2";
     * each call while blocked shows the toast again.
     */
    private boolean isPlaybackBlocked() {
        if (playbackClient != null && playbackClient.isBound()) {
            Track track = playbackClient.getCurrentTrack3();
            if (track != null &&
                ("1".equals(track.getTrackType()) ||
                 "2".equals(track.getTrackType()))) {
                ToastHelper.showToast(context, R.string.mr_interruption_disable_msg, 1000);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a turn: notifies the listener, stops the indicator animation and the hide timer, and,
     * once labels exist, reads the haptic setting, dims labels and records the ring's first start
     * angle. The outer ring selects the touched station at once; the inner disc only rebases its
     * offset, so pressing it does not change station.
     */
    private void handleDirectDialTouchDown(float x, float y, boolean outer)
    {
        if (stationCount > 0) {
            if (listener != null) {
                listener.onDialTouchDown();
            }
            dialIndicator.cancelAnimation();
            if (hideControlsRunnable != null)
            {
                controlsHandler.removeCallbacks(hideControlsRunnable);
                hideControlsRunnable = null;
            }
            if (genreLabelViews != null) {
                hapticEnabled = isHapticEnabled();

                setGenreLabelsAlpha(0.25f);
                double angle = computeTouchAngle(x, y);
                // keep the start angles positive
                if (outer) {
                    // A start angle below 0 is raised by whole turns, e.g. -0.3 → 5.98, so the
                    // quadrant tests see a value in [0, 2π).
                    if (outerStartAngle == -1) {
                        outerStartAngle = (float) (angle);

                        while (outerStartAngle < 0) {
                            outerStartAngle += 2 * Math.PI;
                        }
                    }
                    handleDirectDialTouch(angle);
                } else {
                    if (innerStartAngle == -1) {
                        innerStartAngle = (float) (angle);

                        while (innerStartAngle < 0) {
                            innerStartAngle += 2 * Math.PI;
                        }
                    }
                    updateCurrentIndex(angle);
                }
                dialTouching = true;
            }
        }
    }

    /**
     * Continues a turn. The outer ring maps the angle straight to a station, and the inner disc
     * converts it to an indent and rotates. Either way, a visible turn tip is removed once the
     * finger has moved a quarter turn from that ring's start angle.
     */
    private void handleDirectDialTouchMove(float x, float y, boolean outer)
    {
        if (stationCount > 0) {
            if (hideControlsRunnable != null) {
                controlsHandler.removeCallbacks(hideControlsRunnable);
                hideControlsRunnable = null;
            }
            double angle = computeTouchAngle(x, y);

            if (outer) {
                handleDirectDialTouch(angle);
            } else {
                // NaN tells the indicator no outer touch point is shown while the inner disc
                // turns.
                dialIndicator.setTouchPointAngle(Float.NaN); // calling set with NAN should cancel any animation in progress.
                int jumpCircleIndex = angleToCircleIndex(angle);

                // Indents outside 1..divisions are ignored.
                if ((jumpCircleIndex >= 1) && (jumpCircleIndex <= getNumberCircleDivisions())) {
                    rotateDialToIndex(jumpCircleIndex, true);
                }
            }

            // and check the angle to clear the turn tips on inner and outer when it's beyond the quarter circle.
            ArcTextOverlayImageView turnTip;
            float startAngle;
            if (outer) {
                turnTip = outerTurnTip;
            } else {
                turnTip = innerTurnTip;
            }
            if (outer) {
                startAngle = outerStartAngle;
            } else {
                startAngle = innerStartAngle;
            }
            if ((turnTip != null) && (turnTip.getVisibility() == View.VISIBLE)) {
                while (angle < 0.0) {
                    angle += 2 * Math.PI;
                }
                // Crossing angle 0 is unwrapped so it counts as a short move. Example: start 6.0
                // (fourth quadrant), now 0.3 → 6.58, a difference of 0.58, below π/2, so the tip
                // stays.
                if (isInFirstQuadrant(angle) && isInFourthQuadrant(startAngle)) {
                    angle += 2 * Math.PI;
                } else if (isInFourthQuadrant(angle) && isInFirstQuadrant(startAngle)) {
                    angle -= 2 * Math.PI;
                }
                if ((float) Math.abs(angle - startAngle) >= Math.PI / 2) {
                    turnTip.startAnimation(AnimationUtils.loadAnimation(activity,
                            R.anim.mr_fade_out_dial_ctrls));
                    // The tip is hidden and its field nulled, so later moves skip this check and
                    // later label builds append labels at the end.
                    turnTip.setVisibility(View.GONE);
                    if (outer) {
                        outerTurnTip = null;
                    } else {
                        innerTurnTip = null;
                    }
                }
            }
        }
    }

    /**
     * Vibrates once per change of row during a turn; nothing happens before the first selection,
     * before attach, or when the haptic setting read at touch-down was off.
     */
    private void vibrateOnChange(int newCursorIndex)
    {
        if (vibrator != null) {
            if ((lastCursorIndex != -1) && (newCursorIndex != lastCursorIndex) && hapticEnabled) {

                vibrator.vibrate(hapticPattern,-1);

            }
         }
    }

    /**
     * With type -2 returns the My Stations start unless that section is empty; otherwise returns
     * the position of the first section that is neither My Stations nor the playlist. Returns -1
     * when there is no such section.
     */
    private int getFirstGenreCursorIndex(int stationType)
    {
        Logger.warn(logTag, "getFirstGenreCursorIndex", "station Type: " + stationType);
        if (stationType == -2) {
            for (Map.Entry<String, Integer> genreEntry : genreIndexMap.entrySet()) {
                if (genreEntry.getKey().equalsIgnoreCase(
                        activity.getString(R.string.mr_my_stations_genre_label).toUpperCase(Locale.US))) {
                    if (genreEntry.getValue().intValue() != Integer.MIN_VALUE) {
                        return genreEntry.getValue().intValue();
                    }
                    Logger.warn(logTag, "getFirstGenreCursorIndex", "my station empty");
                    break;
                }
            }
        }
        Logger.warn(logTag, "getFirstGenreCursorIndex", "my station is empty or it is not my station");
        // first genre that is neither My Stations nor the playlist section
        for (Map.Entry<String, Integer> genreEntry : genreIndexMap.entrySet()) {
            String key = genreEntry.getKey();
            if (!key.equalsIgnoreCase(activity.getString(R.string.mr_my_stations_genre_label).toUpperCase(Locale.US))
                    && !key.equalsIgnoreCase(activity.getString(R.string.mr_playlist_label).toUpperCase(Locale.US))) {
                return genreEntry.getValue().intValue();
            }
        }
        return -1;
    }

    /**
     * After a build, selects the player's current station, or the first genre section when nothing
     * is playing, and starts it. A station not in the maps gives a negative position and no jump.
     */
    private void initToCurrentlyPlaying()
    {
        int position = -1;
        if (stationCount > 0) {
            if (playbackClient.isBound()) {
                Station station = playbackClient.getCurrentStation3();
                if (station != null) {
                    Integer stationPosition = getCurrentStationCursorIndex(station.getStationId());
                    if (stationPosition != null) {
                        position = stationPosition;
                    }
                } else {
                    position = getFirstGenreCursorIndex(-1);
                }
                // a rebuild leaves a station the user picked, whose play request still waits
                if (position >= 0 && !playPending) {
                    jumpToRadioStation(position, true);
                }
            } else {
                Logger.warn(logTag, "initToCurrentlyPlaying", "not connected yet.");
            }
        }
    }

    /**
     * Resolves a station id in the My Station map when the player's current station is a type 02
     * station or has status 1, and in the regular map otherwise. Returns -2 for an id missing from
     * the My Station map and -1 for one missing from the regular map.
     */
    public int getCurrentStationCursorIndex(String stationId)
    {
        boolean isMyGenreStation = true;
        Station station;
        if (playbackClient == null || !playbackClient.isBound()
                || (station = playbackClient.getCurrentStation3()) == null || !station.isType02() && station.getStatus() != 1) {
            isMyGenreStation = false;
        }
        Logger.warn(logTag, "getCurrentStationCursorIndex", "station id: " + stationId + ", isMyGenreStation: " + isMyGenreStation);
        int position;
        if (isMyGenreStation) {
            if (myStationIndexMap != null && myStationIndexMap.containsKey(stationId)) {
                position = myStationIndexMap.get(stationId).intValue();
            } else {
                Logger.error(logTag, "getCurrentStationCursorIndex",
                        "My Station id (" + stationId + ") is not recognized and could not be mapped to a station cursor index.");
                position = -2;
            }
        } else if (stationIndexMap != null && stationIndexMap.containsKey(stationId)) {
            position = stationIndexMap.get(stationId).intValue();
        } else {
            Logger.error(logTag, "getCurrentStationCursorIndex",
                    "Station id (" + stationId + ") is not recognized and could not be mapped to a station cursor index.");
            position = -1;
        }
        return position;
    }

    /**
     * Same lookup as getCurrentStationCursorIndex, including the -2 and -1 results, logged under
     * its own name.
     */
    public int getStationCursorIndex(String stationId)
    {
        boolean isMyStationPlaying = true;
        Station station;
        if (playbackClient == null || !playbackClient.isBound()
                || (station = playbackClient.getCurrentStation3()) == null || !station.isType02() && station.getStatus() != 1) {
            isMyStationPlaying = false;
        }
        Logger.warn(logTag, "getStationCursorIndex", "station id: " + stationId + ", isMyStation: " + isMyStationPlaying);
        int position;
        if (isMyStationPlaying) {
            if (myStationIndexMap != null && myStationIndexMap.containsKey(stationId)) {
                position = myStationIndexMap.get(stationId).intValue();
            } else {
                Logger.error(logTag, "getStationCursorIndex",
                        "My Station id (" + stationId + ") is not recognized and could not be mapped to a station cursor index.");
                position = -2;
            }
        } else if (stationIndexMap != null && stationIndexMap.containsKey(stationId)) {
            position = stationIndexMap.get(stationId).intValue();
        } else {
            Logger.error(logTag, "getStationCursorIndex",
                    "Station id (" + stationId + ") is not recognized and could not be mapped to a station cursor index.");
            position = -1;
        }
        return position;
    }

    public void startDialAnimation(Animation animation) {
        dialPanel.startAnimation(animation);
    }

    public void cancelAnimation() {
        dialPanel.clearAnimation();
    }

    /**
     * While prefetching, play requests go out without delay and the timed hide keeps the panel
     * visible; turning it off starts the hide timer.
     */
    public void setPrefetch(boolean prefetch) {
        this.prefetching  = prefetch;
        if (!prefetching) {
            scheduleHideControls();
        }
    }

    /**
     * Copy of the selection at the time a delayed play request is made, so the handler plays that
     * station even if the fields change before it runs.
     */
    private static class PlayRequest {
        int stationIndex;
        String stationId;
        String stationType;
        String trackId;
        boolean isMyStation;
        boolean autoPlay;

        public PlayRequest(int stationIndex,String stationId, String stationType, String trackId,
                boolean isMyStation, boolean autoPlay) {
            this.stationIndex = stationIndex;
            this.stationId = stationId;
            this.stationType = stationType;
            this.trackId = trackId;
            this.isMyStation = isMyStation;
            this.autoPlay = autoPlay;
        }
    }

    public void showDialControls() {
        if (dialPanel.getVisibility() != View.VISIBLE)
            setDialControlsVisibility(View.VISIBLE);
    }

    /**
     * Replaces any pending hide with a new six-second one, only while the panel is visible. When
     * it fires it hides the panel only if still visible and no control animation, prefetching or
     * enabled accessibility service is present.
     */
    public void scheduleHideControls()
    {
        if (dialPanel.getVisibility() == View.VISIBLE)
        {
            if (hideControlsRunnable != null)
            {
                controlsHandler.removeCallbacks(hideControlsRunnable);
                hideControlsRunnable = null;
            }
            hideControlsRunnable = new Runnable() {
                @Override
                public void run()
                {
                    hideControlsRunnable = null;
                    boolean isAccessibilityOn = ((AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
                    // don't hide while animating, prefetching or with accessibility on
                    if (dialPanel.getVisibility() == View.VISIBLE && !dialCtrlAnim && !prefetching && !isAccessibilityOn)
                    {
                        setDialControlsVisibility(View.INVISIBLE);
                    }
                }
            };
            controlsHandler.postDelayed(hideControlsRunnable, 6000);
        }
    }

    /**
     * With the keyboard cover on the panel is only ever hidden; otherwise each call flips
     * visibility.
     */
    public void refreshControlsVisibility() {
        if (keyboardCoverState == 1) {
            if (dialPanel.getVisibility() == View.VISIBLE) {
                setDialControlsVisibility(View.INVISIBLE);
            }
        } else if (dialPanel.getVisibility() != View.VISIBLE) {
            setDialControlsVisibility(View.VISIBLE);
        } else {
            setDialControlsVisibility(View.INVISIBLE);
        }
    }

    public void clearCachedStation() {
        cachedStationId = null;
    }

    public void cacheCurrentStation() {
        cacheCurrentlyPlayingStationId();
    }
    /**
     * Remembers the selected row's station id for the next initStations; when the cursor cannot
     * reach that row a single space is stored, which matches no id, so the saved previous index
     * becomes 0.
     */
    private void cacheCurrentlyPlayingStationId()
    {
        if ((stationsCursor != null) && (stationsCursor.moveToPosition(currentCursorIndex)))
        {
            int idIndex = stationsCursor.getColumnIndex("station_id");
            cachedStationId = stationsCursor.getString(idIndex);
        }
        else
        {
            cachedStationId = " ";
            Logger.logException(logTag, "cacheCurrentlyPlayingStationId", "Unable to move stations cursor to position: " + currentCursorIndex,
                                new Throwable().fillInStackTrace());
        }
    }

    /**
     * Indents per inner-disc turn: 12 for SLOW, 60 for FAST. The thresholds are landing counts on
     * one row that recordTouchCount compares against.
     */
    private enum DialSpeed {
        SLOW(12),
        FAST(60);

        public static final int FAST_TO_SLOW_THRESHOLD_STATION_REPEATS = 2;
        public static final int SLOW_TO_SLOW_THRESHOLD_STATION_REPEATS = 10;

        private final int mNumDialIndents;
        DialSpeed(int numDialIndents) {
            this.mNumDialIndents = numDialIndents;
        }

        int dialIndentCount() {
            return mNumDialIndents;
        }
    }

    /**
     * The panel visibility is set before scheduleHideControls, which only arms the timer for a
     * visible panel; the listener is told of every change for its blur effect.
     */
    public void setDialControlsVisibility(int visibility) {
        if (hideControlsRunnable != null) {
            controlsHandler.removeCallbacks(hideControlsRunnable);
            hideControlsRunnable = null;
        }
        dialPanel.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            scheduleHideControls();
        }

        listener.onBlurAnimation(visibility);
    }

    public void setDialCtrlAnim(boolean value) {
        dialCtrlAnim = value;
    }

    /**
     * The flag is read only by the hover-enter handler, which will not show the controls while it
     * is false.
     */
    public void disableAutoHide() {
        autoHideEnabled = false;
    }

    public void enableAutoHide() {
        autoHideEnabled = true;
    }

    public boolean isAutoHideEnabled() {
        return autoHideEnabled;
    }

    /**
     * Stores the cover state (1 = covered) and reapplies visibility right away.
     */
    public void setMobileKeyboardCovered(int covered) {
        keyboardCoverState = covered;
        refreshControlsVisibility();
    }
}
