/*
 * Shows cover art as a full-screen backdrop using two stacked PanImageView layers: new art goes on
 * the top layer and fades in over the previous image, which the bottom layer holds until the fade
 * ends. Base matrices are computed from the top layer's content size and the art width; when
 * panning is turned on, each layer gets a fresh copy, and an accelerometer listener turns device
 * tilt into pan offsets for both layers. setCoverArtPanningEnabled is the one switch for panning.
 * It ignores every request while lyrics are active and will not turn panning on while the
 * wallpaper is idle, the dial panel or menu drawer is visible, or the top layer is blurred. Touch
 * listeners handle a pinch that shrinks the art and hides the controls, and a delayed runnable
 * that animates the scale back and shows them again. When MusicRadioFeature reports the tablet
 * feature, right-edge gestures and two-finger flings are also handled, and flings are reported to
 * the callback.
 */
package com.samsung.radio.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 * Full screen wallpaper used during music playback.
 */
public class CoverArtWallpaperView extends FrameLayout {

    private static final String TAG = CoverArtWallpaperView.class.getSimpleName();
    // Motion filtering constants
    private static final int SENSOR_FILTER_COUNT = 7;
    /**
     * Upper bound for the landscape pitch baseline: the baseline is the smaller of this value and
     * ToastHelper.median over the collected samples.
     */
    private static final float SENSOR_FILTER_TILT_THRESHOLD = 6.80665f;


    /**
     * Receives a call when the wallpaper is released while the controls are visible, and the
     * horizontal velocity of two-finger flings.
     */
    private WallpaperActionListener callback;

    /** Listen for changes to the layout */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Comparing with the stored size skips layout passes that leave the size unchanged, so
            // the matrices are rebuilt only on a real resize; a 0x0 layout never triggers a
            // rebuild because both fields start at 0.
            if (layoutHeight != getHeight() || layoutWidth != getWidth()) {
                Logger.debug(TAG, "onGlobalLayout", "mLayoutHeight: " + layoutHeight + ", getHeight(): "
                        + getHeight());
                layoutHeight = getHeight();
                layoutWidth = getWidth();
                updateWallpaperMatrix();
            }
        }
    };

    private Context context;
    private RadioDialView dialView;
    private Activity activity;
    private SensorManager sensorManager;
    private TiltSensorListener tiltListener;
    private ScaleGestureDetector scaleDetector;
    /**
     * Pinch scale shared by both layers, kept within 0.1 to 1 by onScale, so a pinch can only
     * shrink the art. 1 means unscaled, and setCoverArtPanningEnabled restores 1 before panning
     * resumes.
     */
    private float scaleFactor = 1.f;
    private Runnable restoreScaleRunnable;
    private Handler handler;
    private BackgroundGradientLayout gradientLayout;

    /**
     * Used only by initViews, to fill the top layer at construction.
     */
    private Bitmap initialBitmap;
    /**
     * coverArtBitmap and blurBitmap form the sharp/blurred pair that setWallpaperBlur swaps
     * between; after initViews or resetWallpaper both refer to the same bitmap.
     */
    private Bitmap coverArtBitmap;
    private Bitmap blurBitmap;
    /**
     * Art width that topBaseMatrix was last built for. It stays 0 until buildTopMatrix first runs,
     * and updateWallpaperMatrix substitutes 600 while it is 0.
     */
    private int coverArtWidth = 0;

    /**
     * The translate matrices are fresh copies of the base matrices, made each time panning turns
     * on and handed to the layers; the base matrices change only when they are recomputed from a
     * size.
     */
    private Matrix topTranslateMatrix;
    private Matrix bottomTranslateMatrix;
    private Matrix topBaseMatrix;
    private Matrix bottomBaseMatrix;

    private PanImageView topWallpaper;
    private PanImageView bottomWallpaper;
    private boolean panningEnabled = false;
    private int layoutHeight;
    private int layoutWidth;
    /**
     * True until fadeInFullScreen shows art, and set again by resetWallpaper; while true,
     * setCoverArtPanningEnabled forces any request to off.
     */
    private boolean wallpaperIdle = true;
    /**
     * Cleared on each primary down and set when a pinch ends; on release it separates a plain tap
     * from the end of a pinch.
     */
    private boolean scaleGestureEnded;
    private boolean lyricsActive;
    /**
     * Read only by the start listener of restoreScaleRunnable.
     */
    private boolean fadeSuspended = false;
    private View controlsView;

    /**
     * fadeInFullScreen does nothing unless this is true.
     */
    private boolean attached;
    private OnJumpToDrawerMenuListener drawerMenuListener;

    public CoverArtWallpaperView(Context context, Activity activity, WallpaperActionListener callback,
            RadioDialView dialView, ViewGroup controlsView,
            OnJumpToDrawerMenuListener drawerMenuListener, int coverArtWidth,
            Bitmap coverArt) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        this.dialView = dialView;
        this.controlsView = controlsView;
        this.drawerMenuListener = drawerMenuListener;
        this.attached = false;
        this.lyricsActive = false;
        this.initialBitmap = coverArt;
        // initViews uses context, activity and the listeners, so it must run after all fields are
        // assigned.
        initViews(coverArtWidth);
    }

    /**
     * Inflate wallpaper layout and initialize UI elements
     */
    private void initViews(int coverArtWidth) {
        // Bound to the main looper, so restoreScaleRunnable posted from onScaleEnd runs on the UI
        // thread where the views can be touched.
        handler = new Handler(Looper.getMainLooper());
        View rootview = inflate(context, R.layout.mr_radio_wallpaper_layout, null);
        addView(rootview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        gradientLayout = (BackgroundGradientLayout) findViewById(R.id.mr_player_dial_gradient);
        bottomWallpaper = (PanImageView) findViewById(R.id.mr_wallpaper_bottom);
        topWallpaper = (PanImageView) findViewById(R.id.mr_wallpaper_top);

        // Without initial art the top layer shows the default drawable resource.
        if (initialBitmap == null) {
            topWallpaper.setImageResource(R.drawable.spl_bg);
        } else {
            topWallpaper.setImageBitmap(initialBitmap);
        }

        topWallpaper.setCurrentBlur(false);
        wallpaperIdle = true;

        // Keep a reference to the current wallpaper bitmap
        BitmapDrawable drawable = (BitmapDrawable) topWallpaper.getDrawable();
        // The cast assumes the top layer holds a BitmapDrawable. Because both references point to
        // the same bitmap, setWallpaperBlur returns early for either value until fadeInFullScreen
        // supplies a real pair.
        if (drawable != null) {
            coverArtBitmap = drawable.getBitmap();
            blurBitmap = coverArtBitmap;
        }

        // Only one of the two listeners is attached; FlingTouchListener extends
        // WallpaperTouchListener and passes events on to it unless a fling is in progress.
        if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            topWallpaper.setOnTouchListener(new FlingTouchListener());
        } else {
            topWallpaper.setOnTouchListener(new WallpaperTouchListener());
        }

        // Tilt sensor
        sensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        // Created here but not registered; registration happens when panning is turned on or
        // registerSensor is called while panning is on.
        tiltListener = new TiltSensorListener();

        // Scale gesture support
        scaleDetector = new ScaleGestureDetector(activity, new ScaleListener());

        // Runnable that restores default scale and shows the dial controls
        restoreScaleRunnable = new Runnable() {
            @Override
            public void run() {
                // Turns dial auto-hide back on, then animates the shared scale from its current
                // value back to 1 on both layers over the platform's medium animation time; for
                // example, 0.4 grows back to 1.
                dialView.enableAutoHide();
                ValueAnimator a = ValueAnimator.ofFloat(scaleFactor, 1.f);
                a.setInterpolator(new DecelerateInterpolator());
                a.setDuration(activity.getResources().getInteger(
                        android.R.integer.config_mediumAnimTime));
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float v = (Float) animation.getAnimatedValue();
                        topWallpaper.setScaleFactor(v);
                        bottomWallpaper.setScaleFactor(v);
                    }

                });
                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // scaleFactor is set to 1 at the start rather than the end, so the
                        // setCoverArtPanningEnabled call below does not see a scale other than 1
                        // and run this runnable again.
                        scaleFactor = 1.f;
                        // While the fade is suspended, restoring the scale leaves the controls and
                        // gradient hidden and does not request panning.
                        if (!fadeSuspended) {
                            Animation a =
                                    AnimationUtils.loadAnimation(activity,
                                            R.anim.mr_scale_in_dial_ctrls);
                            controlsView.setAnimation(a);
                            a.start();
                            controlsView.setVisibility(View.VISIBLE);

                            a =
                                    AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
                            gradientLayout.setAnimation(a);
                            a.start();
                            gradientLayout.setVisibility(View.VISIBLE);

                            // This is only a request; the checks in setCoverArtPanningEnabled
                            // still decide whether panning turns on.
                            setCoverArtPanningEnabled(true);
                        }
                    }
                });

                a.start();
            }
        };
    }

    /**
     * Clear the blur state and set background to default image.
     * Clear blur of the cover art image.
     * Unregister the sensor listener.
     * Reset the background using the default cover art image.
     * Remove any handler callbacks.
     */
    public void resetWallpaper() {
        topWallpaper.setImageResource(R.drawable.spl_bg);
        topWallpaper.setCurrentBlur(false);
        BitmapDrawable drawable = (BitmapDrawable) topWallpaper.getDrawable();
        if (drawable != null) {
            coverArtBitmap = drawable.getBitmap();
            blurBitmap = coverArtBitmap;
        }
        // Stops tilt updates right away. Disabling panning below also unregisters the listener,
        // but only when lyrics are inactive and panning was on.
        unregisterSensor();
        if (handler != null && restoreScaleRunnable != null) {
            // Cancels a pending restore so that a scale restore scheduled earlier cannot show the
            // controls again after the reset.
            handler.removeCallbacks(restoreScaleRunnable);
        }
        setCoverArtPanningEnabled(false);
        // Marked idle last; from now on, panning requests are forced off until fadeInFullScreen
        // shows new art.
        wallpaperIdle = true;
    }

    /**
     * Recomputes both base matrices from the top layer's content area (its size minus padding). If
     * panning is on, it re-applies panning so the layers get copies of the new matrices.
     */
    private void updateWallpaperMatrix() {
        Logger.debug(TAG, "mWallpaperTop", "mWallpaperTop: " + topWallpaper.getHeight());

        float dx = 0;
        float dy = 0;
        float scale;
        int topWidth = topWallpaper.getWidth() - topWallpaper.getPaddingLeft() - topWallpaper.getPaddingRight();
        int topHeight = topWallpaper.getHeight() - topWallpaper.getPaddingTop()
                - topWallpaper.getPaddingBottom();
        // Uses 600 as the art width until a real width has been recorded.
        if (coverArtWidth == 0) {
            buildTopMatrix(topWidth, topHeight, 600);
        } else {
            buildTopMatrix(topWidth, topHeight, coverArtWidth);
        }

        // The factor 300 is on both sides, so this is topHeight > topWidth. A portrait area fits a
        // 300-wide square to its height and centres it horizontally; otherwise the square fits the
        // width and is centred vertically. For a 1080x1920 area: scale = 1920 / 300 = 6.4 and dx =
        // (1080 - 1920) * 0.5 = -420.
        if (300 * topHeight > topWidth * 300) {
            scale = (float) topHeight / 300;
            dx = (topWidth - 300 * scale) * 0.5f;
        } else {
            scale = (float) topWidth / 300;
            dy = (topHeight - 300 * scale) * 0.5f;
        }

        bottomBaseMatrix = new Matrix();
        bottomBaseMatrix.setScale(scale, scale);
        // (int)(v + 0.5f) rounds positive offsets to the nearest pixel but truncates negative ones
        // toward zero: -420 becomes (int)(-419.5) = -419.
        bottomBaseMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // The flag is cleared first because setCoverArtPanningEnabled does nothing when the
        // requested state equals the current one; re-enabling then hands the new base-matrix
        // copies to both layers.
        if (coverArtBitmap != null && blurBitmap != null && panningEnabled) {
            panningEnabled = false;
            setCoverArtPanningEnabled(true);
        }
    }

    /**
     * Set default wallpaper
     */
    public void setDefaultWallpaper() {
        // Only the top layer's image changes; the bitmap pair, blur flag, panning and idle state
        // are left as they were.
        if (topWallpaper != null) {
            topWallpaper.setImageResource(R.drawable.spl_bg);
        }
    }

    /**
     * Register tilt sensor
     */
    public void registerSensor() {
        Logger.debug(TAG, "registerSensor", "mIsPanningEnabled: " + panningEnabled);
        // Registers the accelerometer at UI rate only when panning is already on, so calling this
        // while panning is off does nothing.
        if (panningEnabled) {
            sensorManager.registerListener(tiltListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregister tilt sensor
     */
    public void unregisterSensor() {
        // Unlike disabling panning, this leaves the panning flag and the tilt filter state
        // unchanged.
        sensorManager.unregisterListener(tiltListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        Logger.debug(TAG, "onAttachedToWindow", "attached");
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            // The layout listener is active only while the view is attached; onDetachedFromWindow
            // removes it.
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        Logger.debug(TAG, "onDetachedFromWindow", "detached");
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            // Older platform levels offer only the earlier method name for removing the listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            } else {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
        // The listener is removed before the superclass detaches the view.
        super.onDetachedFromWindow();
    }

    /**
     * Stop cover art panning only if the dial view is not visible
     */
    public void pauseCoverArtPanning() {
        // With the dial panel visible, the request is dropped entirely.
        if (dialView.getDialPanelVisibility() != View.VISIBLE) {
            setCoverArtPanningEnabled(false);
        }

    }

    /**
     * Start the cover art panning only if the dial view is not visible
     */
    public void resumeCoverArtPanning() {
        // Enabling would be refused anyway while the dial panel is visible; this check skips the
        // call.
        if (dialView.getDialPanelVisibility() != View.VISIBLE) {
            setCoverArtPanningEnabled(true);
        }
    }

    /**
     * Stop the background from fading out
     */
    public void suspendFade() {
        // While set, restoreScaleRunnable leaves the controls and gradient hidden and does not
        // request panning.
        fadeSuspended = true;
    }

    /**
     * Allow the background to fade out
     */
    public void resumeFade() {
        fadeSuspended = false;
        // Makes the gradient visible at once; the controls view is not touched.
        if (gradientLayout != null) {
            gradientLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set blurred or not cover art image according to current status
     *
     * @param blur whether the blurred image is wanted; forced while the dial panel is visible
     */
    public void setWallpaperBlur(boolean blur) {
        BitmapDrawable drawable = (BitmapDrawable) topWallpaper.getDrawable();
        // A visible dial panel forces the blurred image whatever the caller asks for.
        if (!blur && dialView.getDialPanelVisibility() == View.VISIBLE) {
            blur = true;
        }
        if (blur) {
            // Returns early when the top layer already shows the requested bitmap (compared with
            // equals), so repeated calls do not restart the fade; a missing drawable or bitmap
            // also returns.
            if (drawable == null || drawable.getBitmap() == null
                    || drawable.getBitmap().equals(blurBitmap)) {
                return;
            }
            // The current image moves to the bottom layer and the new one goes on top; the top
            // layer then fades in over it.
            bottomWallpaper.setImageBitmap(coverArtBitmap);
            topWallpaper.setImageBitmap(blurBitmap);
        } else {
            if (drawable == null || drawable.getBitmap() == null
                    || drawable.getBitmap().equals(coverArtBitmap)) {
                return;
            }
            bottomWallpaper.setImageBitmap(blurBitmap);
            topWallpaper.setImageBitmap(coverArtBitmap);
        }
        // Records the blur state, which setCoverArtPanningEnabled reads when it decides whether to
        // allow panning.
        topWallpaper.setCurrentBlur(blur);

        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.mr_fade_in_wallpaper);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the bottom layer after the fade leaves only the top layer holding an
                // image.
                bottomWallpaper.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        topWallpaper.startAnimation(fadeIn);
    }

    /**
     * Set cover art as the full screen wallpaper and schedule controls to hide
     *
     * @param coverArt non-blurred art
     * @param blurredCoverArt blurred art
     */
    public void fadeInFullScreen(Bitmap coverArt, Bitmap blurredCoverArt) {
        boolean blur = false;
        // Requires the view to be attached, because the matrices below are computed from the top
        // layer's laid-out size.
        if (coverArt == null || this.attached == false) {
            Logger.error(TAG, "fadeInFullScreen", "coverArt is null or added false." + attached);
            return;
        }

        Matrix m = null;
        Bitmap current = null;

        // Calculate match of cover art
        int nextArtWidth = coverArt.getWidth();
        // The top base matrix is rebuilt, and topTranslateMatrix reset to a copy of it, only when
        // the art width differs from the width last used; art of the same width keeps the current
        // translate matrix.
        if (nextArtWidth != coverArtWidth) {
            int topWidth = topWallpaper.getWidth() - topWallpaper.getPaddingLeft()
                    - topWallpaper.getPaddingRight();
            int topHeight =
                    topWallpaper.getHeight() - topWallpaper.getPaddingTop()
                            - topWallpaper.getPaddingBottom();
            buildTopMatrix(topWidth, topHeight, nextArtWidth);
            topTranslateMatrix = new Matrix(topBaseMatrix);
        }

        // A visible dial panel means the blurred art goes on top with the bottom translate matrix.
        if (dialView.getDialPanelVisibility() == View.VISIBLE) {
            // When the dials are visible no panning occurs
            blur = true;
            m = bottomTranslateMatrix;

            // Both branches put blurredCoverArt on top. The bottom layer gets the previous blurred
            // bitmap while it is still usable, otherwise the new one, so the fade never starts
            // from a recycled bitmap.
            if (blurBitmap == null || blurBitmap.isRecycled()) {
                Logger.debug(TAG, "fadeInFullScreen", "Blur Img is recycled");
                current = blurredCoverArt;
                bottomWallpaper.setImageBitmap(blurredCoverArt);
            } else {
                current = blurredCoverArt;
                bottomWallpaper.setImageBitmap(blurBitmap);
            }

        } else {
            // Swap cover art images
            current = coverArt;
            Drawable d = topWallpaper.getDrawable();

            // The image currently on top moves to the bottom layer so the new art fades in over
            // it.
            bottomWallpaper.setImageDrawable(d);
            // An open menu drawer also forces the blurred art, with the bottom translate matrix.
            if (drawerMenuListener.isMenusDrawerVisible()) {
                blur = true;
                m = bottomTranslateMatrix;
                current = blurredCoverArt;
            } else {
                m = topTranslateMatrix;
            }
        }

        // The new pair is stored before the fade, so later setWallpaperBlur calls swap between
        // these bitmaps.
        coverArtBitmap = coverArt;
        blurBitmap = blurredCoverArt;

        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.mr_fade_in_wallpaper);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomWallpaper.setImageBitmap(null);
                // wallpaperIdle is already false by the time the fade ends, so this request can
                // succeed unless another check in setCoverArtPanningEnabled refuses it.
                if (dialView.getDialPanelVisibility() != View.VISIBLE) {
                    setCoverArtPanningEnabled(true);
                }
            }
        });
        topWallpaper.setImageBitmap(current);
        topWallpaper.setCurrentBlur(blur);
        // When panning is already on, the top layer receives the matrix chosen above at once,
        // instead of waiting for panning to be re-enabled.
        if (panningEnabled) {
            topWallpaper.setImageTranslateMatrix(m);
            topWallpaper.setCurrentBlur(blur);
        }
        topWallpaper.startAnimation(fadeIn);
        // Asks the dial to hide its controls later, so the new art is seen full screen.
        dialView.scheduleHideControls();
        // Leaving the idle state is what allows setCoverArtPanningEnabled to turn panning on from
        // now on.
        wallpaperIdle = false;
    }

    /**
     * Set panning animation state of the cover art and registers or unregisters the sensor listener according to the
     * given state.
     * If state is true, animation will be started.
     * If the state is false, animation will be paused.
     *
     * @param enabled desired state of animation.
     */
    public void setCoverArtPanningEnabled(boolean enabled) {
        Logger.warn(TAG, "setCoverArtPanningEnabled", "isEnabled: " + enabled
                + ", mIsPanningEnabled: " + panningEnabled);
        // Don't disturb lyrics
        if (panningEnabled != enabled && !lyricsActive) {

            // Stop panning with the dial panel visible
            if (enabled && dialView.getDialPanelVisibility() == View.VISIBLE || wallpaperIdle) {
                enabled = false;
            }
            // Only stop panning with the menu drawer visible
            if (!drawerMenuListener.isMenusDrawerVisible() || !enabled) {
                // A blurred top layer vetoes panning.
                enabled = !topWallpaper.getCurrentBlur() &&  enabled;
                // Restore the default scale before panning resumes
                if (scaleFactor != 1.f && enabled) {
                    handler.removeCallbacks(restoreScaleRunnable);
                    restoreScaleRunnable.run();
                }
                this.panningEnabled = enabled;
                topWallpaper.setPanningEnabled(enabled);
                if (enabled) {
                    topWallpaper.setScaleType(ImageView.ScaleType.MATRIX);
                    // Fresh copies of the base matrices are made on every enable, so pan offsets
                    // always start from the base position.
                    topTranslateMatrix = new Matrix(topBaseMatrix);
                    bottomTranslateMatrix = new Matrix(bottomBaseMatrix);
                    topWallpaper.setImageTranslateMatrix(topTranslateMatrix);
                    bottomWallpaper.setImageTranslateMatrix(bottomTranslateMatrix);
                    // Tilt events start to arrive only from this point on.
                    sensorManager.registerListener(tiltListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_UI);
                } else {
                    sensorManager.unregisterListener(tiltListener);
                    // Resetting the filter makes the next enable collect a new landscape baseline.
                    tiltListener.resetFilter();
                    // With panning off, the top layer goes back to centre-crop scaling and its
                    // translate matrix is not used.
                    topWallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

        }
    }

    /**
     * Build the display matrix based on the view and cover image
     *
     * @param topWidth view width
     * @param topHeight view height
     * @param coverArtWidth image width
     */
    private void buildTopMatrix(int topWidth, int topHeight, int coverArtWidth) {
        float scale;
        float dx = 0;
        float dy = 0;

        // The art width stands for both of the art's sides, and the factor cancels, so this is
        // topHeight > topWidth for a positive width. Example, a 1080x1920 view with 600-wide art:
        // scale = 1920 / 600 = 3.2 and dx = (1080 - 600 * 3.2) * 0.5 = -420.
        if (coverArtWidth * topHeight > topWidth * coverArtWidth) {
            scale = (float) topHeight / coverArtWidth;
            dx = (topWidth - coverArtWidth * scale) * 0.5f;
        } else {
            scale = (float) topWidth / coverArtWidth;
            dy = (topHeight - coverArtWidth * scale) * 0.5f;
        }

        topBaseMatrix = new Matrix();
        topBaseMatrix.setScale(scale, scale);
        topBaseMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        // Recording the width lets fadeInFullScreen skip the rebuild when the next art has the
        // same width.
        this.coverArtWidth = coverArtWidth;
    }

    /**
     * Let wallpaper handle touch events
     *
     * @param event current event
     */
    public void forwardTouchEvent(MotionEvent event){
        // The event goes through whichever touch listener the top layer carries, so the same
        // lyrics, pinch and release rules apply.
        topWallpaper.dispatchTouchEvent(event);
    }
    
    /**
     * Listener for wallpaper touches.
     * Schedules the hiding of controls if not already and notify the callback
     *
     */
    public class WallpaperTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Ignore touch events if lyrics are being displayed
            if (lyricsActive) {
                return false;
            }

            final int toolType = event.getToolType(0);
            // Pinch detection runs only while the dial panel is hidden, and not for a finger with
            // air view enabled or a stylus with pen hovering enabled, as DeviceInfo2 reports.
            if (dialView.getDialPanelVisibility() != View.VISIBLE) {
                if (!DeviceInfo2.isFingerAirViewEnabled(activity) || toolType != MotionEvent.TOOL_TYPE_FINGER) {
                    if(!DeviceInfo2.isPenHoveringEnabled(activity) || toolType != MotionEvent.TOOL_TYPE_STYLUS) {
                        scaleDetector.onTouchEvent(event);
                    }
                }
            }

            // getAction is not masked, so only primary down and up match here; every other action
            // returns false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on down makes sure the following events of this gesture are
                    // delivered.
                    scaleGestureEnded = false;
                    return true;
                case MotionEvent.ACTION_UP:

                    if (dialView != null) {
                        //Hovering event should be disabled for the dialogView controls
                        int eventToolType = event.getToolType(0);
                        // A finger with air view enabled, or a stylus with pen hovering enabled
                        // while dial auto-hide is on, is consumed without any action.
                        if ((DeviceInfo2.isFingerAirViewEnabled(activity) && eventToolType == MotionEvent.TOOL_TYPE_FINGER)
                                || (DeviceInfo2.isPenHoveringEnabled(activity) && eventToolType == MotionEvent.TOOL_TYPE_STYLUS
                                && dialView.isAutoHideEnabled())) {
                            return true;
                        }
                        // Release handling: with controls visible the callback is told; after a
                        // tap with no pinch the scale is restored and the controls shown; after a
                        // pinch both layers animate to a fitting scale.
                        if (controlsView.getVisibility() == View.VISIBLE) {
                            callback.wallPaperActionUp();
                        } else if (!scaleGestureEnded) {
                            // Restore the scale and show the controls
                            handler.removeCallbacks(restoreScaleRunnable);
                            restoreScaleRunnable.run();
                        } else {
                            // User scaled and released.
                            Float fit = topWallpaper.animateToFitScale();
                            // scaleFactor takes the value the top layer returns, and keeps its old
                            // value when that is null.
                            bottomWallpaper.animateToFitScale();
                            if (fit != null) {
                                scaleFactor = fit;
                            }
                        }
                    }

                    return true;
            }

            return false;
        }
    }

    /**
     * Adds right-edge gestures and two-finger flings. Once a single-pointer fling or scroll is
     * seen in the edge strip, the rest of the gesture is kept from the base pinch and release
     * handling.
     */
    public class FlingTouchListener extends WallpaperTouchListener implements
            GestureDetector.OnGestureListener {
        /**
         * The edge strip is 200 dp wide, converted to pixels for the current display density.
         */
        private final float edgeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200.f, getResources().getDisplayMetrics());
        private final int maxFlingVelocity =
                ViewConfiguration.get(activity).getScaledMaximumFlingVelocity();
        private final int minFlingVelocity =
                ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
        private VelocityTracker velocityTracker;
        /**
         * Fed only with gestures whose down landed in the edge strip; its own return values are
         * ignored, and only the flinging flag matters.
         */
        private GestureDetector gestureDetector = new GestureDetector(activity, this);
        private boolean inEdgeSwipe = false;
        private int pointerCount;
        private boolean flinging = false;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Ignore touch events if lyrics are being displayed
            if (lyricsActive) {
                return false;
            }

            boolean consumed = false;
            // The tracker is obtained on first use and recycled on up, so each gesture starts with
            // fresh velocity history.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);

            int action = ev.getActionMasked();
            // Raw screen x is compared with the display width, whatever the position of the view.
            float x = ev.getRawX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    flinging = false;
                    pointerCount = 1;
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // At 1080 px wide and density 3, the strip is 600 px, so a down at x >= 480
                    // starts an edge swipe.
                    if (x >= width - edgeWidth && x <= width) {
                        inEdgeSwipe = true;
                        gestureDetector.onTouchEvent(ev);
                    } else {
                        inEdgeSwipe = false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Counts every pointer that went down; the count is not lowered on pointer up,
                    // so it reflects the gesture's peak, not the live count.
                    pointerCount++;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Velocities are in pixels per second and capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    // Only allow a pointer to lift if it has fallen behind the
                    // leading pointer.
                    final int action_id = ev.getActionIndex();
                    final int pointerId = ev.getPointerId(action_id);
                    final float vX = velocityTracker.getXVelocity(pointerId);
                    final float vY = velocityTracker.getYVelocity(pointerId);
                    // If any remaining pointer moves against the lifted one (negative dot product
                    // of their velocities), the tracker is cleared. For example, a lifted pointer
                    // at (500, 0) and another at (-200, 0) give -100000, so the history is
                    // cleared.
                    for (int i = 0, count = ev.getPointerCount(); i < count; i++) {
                        if (i == action_id)
                            continue;

                        final int id = ev.getPointerId(i);
                        final float dX = velocityTracker.getXVelocity(id) * vX;
                        final float dY = velocityTracker.getYVelocity(id) * vY;
                        if (dX + dY < 0) {
                            velocityTracker.clear();
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Rotate on 2-finger fling
                    if ((!flinging || pointerCount != 1) && pointerCount == 2
                            && dialView.getDialPanelVisibility() == View.VISIBLE) {
                        int id = ev.getPointerId(0);
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float vx = velocityTracker.getXVelocity(id);

                        // Uses the velocity of pointer index 0; above the platform minimum, the
                        // fling goes to the callback, and flinging keeps this up event from the
                        // base listener.
                        if (Math.abs(vx) > minFlingVelocity) {
                            flinging = true;
                            callback.handleHandednessFling(vx);
                        }
                    }
                    // After recycling, control falls through so the edge gesture detector also
                    // sees the up event.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    // fall through
                default:
                    if (inEdgeSwipe) {
                        gestureDetector.onTouchEvent(ev);
                    }
                    break;
            }

            // Once flinging, the base listener is skipped and false is returned.
            if (!flinging) {
                consumed = super.onTouch(v, ev);
            }

            return consumed;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Intercept and consume this event until the pointer is released
            if (pointerCount == 1) {
                flinging = true;
            }
            // Only a single-pointer fling or scroll in the edge strip marks flinging; with more
            // pointers, the events keep reaching the base listener.
            return pointerCount == 1 ? true : false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Intercept and consume this event until the pointer is released
            if (pointerCount == 1) {
                flinging = true;
            }
            return pointerCount == 1 ? true : false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Pinch gesture listener that scales the wallpaper and hides the controls while scaling.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public void onScaleEnd(ScaleGestureDetector d) {
            // The scale and controls are restored 5 seconds after the pinch ends, unless a new
            // pinch or a tap acts first.
            scaleGestureEnded = true;
            // Schedule scale down
            handler.postDelayed(restoreScaleRunnable, 5 * 1000);
        }

        @Override
        public boolean onScale(ScaleGestureDetector d) {
            // Multiplies cumulatively and clamps to 0.1 to 1: 0.8 times 1.5 gives 1.2, which is
            // clamped to 1.
            scaleFactor *= d.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 1.f));

            topWallpaper.setScaleFactor(scaleFactor);
            bottomWallpaper.setScaleFactor(scaleFactor);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector d) {
            // Auto-hide stays off until restoreScaleRunnable turns it back on.
            dialView.disableAutoHide();
            // Remove scale restoration
            handler.removeCallbacks(restoreScaleRunnable);
            // Stop panning while scale gesture is being inputted
            setCoverArtPanningEnabled(false);
            // Hide controls ASAP
            if (controlsView.getVisibility() == View.VISIBLE) {
                // Hides the controls and gradient with animations as the pinch starts, and only if
                // they are showing.
                Animation a =
                        AnimationUtils.loadAnimation(activity, R.anim.mr_scale_out_dial_ctrls);
                controlsView.setAnimation(a);
                a.start();
                controlsView.setVisibility(View.INVISIBLE);

                a =
                        AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
                gradientLayout.setAnimation(a);
                a.start();
                gradientLayout.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    }


    /**
     * Sensor listener that pans the wallpaper by the device tilt. In landscape the first
     * SENSOR_FILTER_COUNT measurements after a rotation set a baseline that is subtracted afterwards.
     */
    private class TiltSensorListener implements SensorEventListener {

        /**
         * Integer.MIN_VALUE matches no rotation, so the first event after creation or a reset
         * counts as a rotation change.
         */
        private int lastRotation = Integer.MIN_VALUE;
        private int sampleCount;
        /**
         * This array stores pitch samples, taken while the filter is collecting.
         */
        private float[] rollHistory = new float[SENSOR_FILTER_COUNT];
        /**
         * Null until SENSOR_FILTER_COUNT samples exist; it is then computed once and kept until
         * the next rotation change or reset.
         */
        private Float baselineRoll;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && activity != null) {
                float roll = 0;
                float pitch = 0;

                Display display = activity.getWindowManager().getDefaultDisplay();
                // The rotation is read on every event, so a turn of the screen takes effect on the
                // next sample.
                int rotation = display.getRotation();

                // Remaps the accelerometer axes so roll and pitch follow the screen's current
                // orientation.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        roll = -event.values[0];
                        pitch = event.values[1];
                        break;
                    case Surface.ROTATION_90:
                        roll = event.values[1];
                        pitch = event.values[0];
                        break;
                    case Surface.ROTATION_180:
                        roll = event.values[0];
                        pitch = -event.values[1];
                        break;
                    case Surface.ROTATION_270:
                        roll = -event.values[1];
                        pitch = -event.values[0];
                        break;
                }

                boolean isFiltering = false;
                // The baseline filter is used only in landscape; in portrait the raw pitch is
                // used.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Reset filter on rotation
                    if (rotation != lastRotation) {
                        // A rotation change restarts collection with this event as the first
                        // sample, and no panning is applied.
                        isFiltering = true;
                        sampleCount = 0;
                        rollHistory[sampleCount++] = pitch;
                        baselineRoll = null;
                    } else {
                        // Events 1 to 7 after a rotation only fill the history; the 8th computes
                        // the baseline, and from then on pitch is reduced by it.
                        if (sampleCount < SENSOR_FILTER_COUNT) {
                            isFiltering = true;
                            rollHistory[sampleCount++] = pitch;
                        }  else {
                            // Filter stable state
                            if (baselineRoll == null) {
                                // The baseline is the smaller of ToastHelper.median over the
                                // samples and SENSOR_FILTER_TILT_THRESHOLD.
                                baselineRoll = Math.min(ToastHelper.median(rollHistory), SENSOR_FILTER_TILT_THRESHOLD);
                            }
                            pitch -= baselineRoll;
                        }
                    }
                }

                // Stored after the check, so the next event can detect a change.
                lastRotation = rotation;

                if (isFiltering == false) {
                    // Dead zone: a magnitude of 1 or less becomes 0, so 0.7 gives no pan while
                    // -2.3 is kept.
                    roll = Math.abs(roll) > 1 ? roll : 0;
                    pitch = Math.abs(pitch) > 1 ? pitch : 0;

                    topWallpaper.setPanOffset(roll, pitch);
                    bottomWallpaper.setPanOffset(roll, pitch);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Reset filter state
         */
        void resetFilter() {
            // The history array is not cleared; the next samples overwrite it from index 0.
            lastRotation = Integer.MIN_VALUE;
            sampleCount = 0;
            baselineRoll = null;
        }
    }

    /**
     * Implemented by the owner of the wallpaper to react to releases and two-finger flings.
     */
    public interface WallpaperActionListener {
        /**
         * Called when the wallpaper is released while the controls are visible.
         */
        public abstract void wallPaperActionUp();

        /**
         * Rotate the dials based on user's hand placement
         * 
         * @param vX horizontal fling velocity
         */
        public abstract void handleHandednessFling(float vX);
    }

    /**
     * Does nothing when the gradient layout is missing.
     */
    public void refreshGradient(){
        if(gradientLayout != null) {
            gradientLayout.updateTopImageHeight();
        }
    }

    /**
     * Set whether lyrics are currently displayed
     *
     * @param active true if lyrics are displayed
     */
    public void setLyricsStatus(boolean active) {
        // Only stores the flag: panning is not changed here, but while it is set, touches are
        // ignored and setCoverArtPanningEnabled does nothing.
        lyricsActive = active;
        
    }
    
    /**
     * Returns the boolean status whether lyric panel is on or not 
     * 
     * @return true if lyrics are displayed
     */
    public boolean getLyricsStatus() {
        return lyricsActive;
       
    }

    /**
     * Check if wallpaper is idle
     *
     * @return true, if the wallpaper is idle
     */
    public boolean isWallpaperIdle() {
        return wallpaperIdle;
    }

}
