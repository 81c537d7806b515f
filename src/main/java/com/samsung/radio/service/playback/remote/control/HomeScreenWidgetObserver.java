/*
 * Keeps home-screen widgets in step with playback by acting as both the widget provider and a
 * metadata observer. onUpdate stores the context, registers this instance with the
 * MetadataNotifier singleton and asks PlaybackService to resend the current metadata. Metadata and
 * cover-art callbacks then build one RemoteViews, fill it with click intents, cover art, button
 * states and text, and push it to every widget ID. The callbacks share remoteViews, context,
 * prevButtonsVisible and lastTrackKey. createRemoteViews must run before any setter, and
 * updateButtonStates must run before setPlayingMetadata, which reads prevButtonsVisible.
 */
package com.samsung.radio.service.playback.remote.control;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackStub;
import com.samsung.radio.broadcast.AccessibilityHelper;
import com.samsung.radio.util.Logger;

public class HomeScreenWidgetObserver extends AppWidgetProvider implements RemoteControlObserver {
    private static final String TAG = HomeScreenWidgetObserver.class.getSimpleName();

    /**
     * Rebuilt whenever a full update is needed. The setters below write into it, and update()
     * sends it to all widgets.
     */
    private RemoteViews remoteViews = null;
    /**
     * Set only in onUpdate. Until then getWidgetCount returns 0, so both callbacks just log and
     * return.
     */
    private Context context;
    private MetadataNotifier metadataDispatcher;

    /**
     * Whether the layout with the previous button is shown.
     */
    private boolean prevButtonsVisible;
    /**
     * Track ID last written to the widget. "anonymous" is unlikely to match a real ID, so the
     * first track forces a rebuild and a title write.
     */
    private String lastTrackKey;

    public HomeScreenWidgetObserver() {
        metadataDispatcher = MetadataNotifier.getInstance();
        this.prevButtonsVisible = false;
        this.lastTrackKey = "anonymous";
    }

    @Override
    public void
            onUpdate(Context context, AppWidgetManager appWidgetManager,
                    int[] appWidgetIds) {
        Logger.debug(TAG, "onUpdate", "called");
        this.context = context;

        // Registering here and unregistering in onDisabled ties this instance's callbacks to the
        // existence of widgets.
        metadataDispatcher.registerObserver(this);

        // Ask the service to send the current metadata again.
        Intent intent = new Intent(context, PlaybackService.class);
        // The resent metadata comes back through onMetadataChanged, which fills the newly placed
        // widget.
        intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NOTIFY_META_AGAIN");
        this.context.startService(intent);
    }

    /**
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context,
     *      android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        Logger.debug(TAG, "onReceive", "Received action: " + action + ", this - " + this);

        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Called when the last widget is removed, so the notifier stops calling an observer that
        // has nothing to draw.
        release();
    }

    /**
     * Set click intents for the widget views.
     */
    private void
            setPendingIntents(Context context, PlaybackStub service, final TrackInfo trackInfo) {

        Logger.debug(TAG, "setPendingIntent", "called");
        // One "open app" intent is reused for the info areas and, when the preference read into
        // isMilk is set, for every control as well.
        PendingIntent pendingOpenUI =
                service.createPendingIntent(context, R.id.mr_widget_pending_uid, 1);
        // Radio appwidget Pressed
        if (MusicRadioApp.isSamsungDevice()) {
            remoteViews.setOnClickPendingIntent(R.id.mr_radio_appwidget, pendingOpenUI);
            remoteViews.setOnClickPendingIntent(R.id.mr_layout_station_info, pendingOpenUI);
            remoteViews.setOnClickPendingIntent(R.id.mr_appwidget_song_title, pendingOpenUI);
            remoteViews.setOnClickPendingIntent(R.id.mr_appwidget_artist_title, pendingOpenUI);

            remoteViews.setOnClickPendingIntent(R.id.mr_prev_appwidget_artist_title, pendingOpenUI);
        }

        // Without a track that has a song, no control intents are attached to the freshly built
        // views.
        if (trackInfo != null && trackInfo.hasSong()) {
            boolean isMilk = PreferencesHelper.getBoolean("com.samsung.radio.milk.update.force", false);

            PendingIntent pendingPrev =
                    service.createPendingIntent(context, R.id.mr_widget_pending_uid, 5);
            // Prev(Replay) button pressed
            remoteViews.setOnClickPendingIntent(R.id.mr_prev_appwidget_prev_btn_container,
                    ((isMilk) ? pendingOpenUI : pendingPrev));

            PendingIntent pendingNext =
                    service.createPendingIntent(context, R.id.mr_widget_pending_uid, 6);
            remoteViews.setOnClickPendingIntent(R.id.mr_appwidget_skip_btn_container,
                    ((isMilk) ? pendingOpenUI : pendingNext));
            remoteViews.setOnClickPendingIntent(R.id.mr_prev_appwidget_skip_btn_container,
                    ((isMilk) ? pendingOpenUI : pendingNext));

            // Play/pause button pressed
            PendingIntent pendingPlayPause =
                    service.createPendingIntent(context, R.id.mr_widget_pending_uid, 4);
            remoteViews.setOnClickPendingIntent(R.id.mr_appwidget_toggle_btn_container,
                    ((isMilk) ? pendingOpenUI : pendingPlayPause));
            // Same mapping as the lines above, with the condition written the other way round.
            remoteViews.setOnClickPendingIntent(R.id.mr_prev_appwidget_toggle_btn_container,
                    (!isMilk) ? pendingPlayPause : pendingOpenUI);
        }
    }

    @Override
    public void release() {
        // Callers must not expect further callbacks after this.
        metadataDispatcher.unregisterObserver(this);
    }

    /**
     * create new RemoteViews
     *
     * @param context
     * @return
     */
    private boolean
            createRemoteViews(Context context) {
        boolean ret = true;

        // A null context leaves the previous remoteViews, or null, in place and returns false. The
        // callers here ignore the result.
        if (context == null) {
            Logger.error(TAG, "createRemoteViews", "context is null!!");
            ret = false;
        } else {
            Logger.info(TAG, "createRemoteViews", "create remoteViews");

            // reset
            remoteViews =
                    new RemoteViews(context.getPackageName(), R.layout.mr_appwidget_layout);

            // set visibility
            remoteViews.setViewVisibility(R.id.mr_appwidget_loading, View.GONE);

            // Reads the package name from the stored field, not the parameter. When the package
            // matches, the logo text is replaced with a different app-name string.
            if ("com.samsung.radio.cn".equals(this.context.getPackageName())) {
                remoteViews.setTextViewText(R.id.mr_widget_logo_txt,
                        this.context.getString(R.string.mr_app_name_cn));
            }

            /* Set 1 line for artist title on tablets */
            if (MusicRadioFeature.getInstance().isTablet()) {
                // Tablets get single-line artist views in both layouts.
                remoteViews.setBoolean(R.id.mr_appwidget_artist_title, "setSingleLine", true);
                remoteViews.setBoolean(R.id.mr_prev_appwidget_artist_title, "setSingleLine",
                        true);

            }
        }

        return ret;
    }

    private void
            setCoverArt(final TrackInfo trackInfo) {
        if (remoteViews == null) {
            Logger.error(TAG, "setCoverArt", "remote view is null!");
        } else {
            // No track ID means no cover-art lookup, and the existing bitmaps stay.
            if (trackInfo != null && trackInfo.getTrackId() != null) {
                Bitmap aa = RadioContract.CoverArt.getThumbnailByUrl(context.getContentResolver(),
                        "rounded", trackInfo.getExtra(), trackInfo.getStationId(), 300,
                        null);
                Bitmap bg = RadioContract.CoverArt.getThumbnailByUrl(context.getContentResolver(),
                        "blur", trackInfo.getExtra(), trackInfo.getStationId(), 300, null);

                // If either lookup fails, both are reloaded with null URL and station, so the
                // foreground art and the blurred background stay a matching pair.
                if (aa == null || bg == null) {
                    Logger
                            .error(TAG, "updateCoverArt", "thumbnails null");

                    // load default cover art
                    aa = RadioContract.CoverArt.getThumbnailByUrl(context.getContentResolver(),
                            "rounded", null, null, 300, null);
                    bg = RadioContract.CoverArt.getThumbnailByUrl(context.getContentResolver(),
                            "blur", null, null, 300, null);
                }

                remoteViews.setImageViewBitmap(R.id.mr_widget_background, bg);
                remoteViews.setImageViewBitmap(R.id.mr_album_art, aa);
            } else {
                Logger.error(TAG, "setCoverArt", "info or track is null!!");
            }
        }

    }

    /**
     * Update Widget
     */
    public void
            update() {
        if (context == null) {
            Logger.error(TAG, "update", "context is null!!");
        } else {
            Logger.debug(TAG, "update", "update widgets");
            // check widget exist
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds =
                    appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                            HomeScreenWidgetObserver.class.getName()));

            // update widget
            for (int i = 0; i < appWidgetIds.length; i++) {
                // The same RemoteViews goes to every widget instance. With no widgets the loop
                // does nothing.
                appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
            }
        }
    }

    /**
     * check widget exist.
     *
     * @return
     */
    public int
            getWidgetCount() {
        int ret = 0;
        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds =
                    appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                            HomeScreenWidgetObserver.class.getName()));

            // The count comes from the system's widget IDs for this provider, not from any tracked
            // state.
            ret = appWidgetIds.length;
        }

        return ret;
    }

    @Override
    public void onMetadataChanged(final PlaybackStub service,
            final TrackInfo trackInfo, final boolean isTrackChanged) {

        // Update Music Widget
        if (getWidgetCount() > 0) {
            final boolean isUpdateWidget;
            // Otherwise a full rebuild happens when there are no views yet, the track is null or
            // has a new ID, or the isMilk preference is set. Example: a second call with the same
            // ID, existing views and the flag off only refreshes buttons and text on the existing
            // views.
            if (isTrackChanged) {
                isUpdateWidget = true;
            } else if (remoteViews == null
                    || trackInfo == null
                    || !lastTrackKey.equals(trackInfo.getTrackId())
                    || PreferencesHelper.getBoolean("com.samsung.radio.milk.update.force", false)) {
                isUpdateWidget = true;
            } else {
                isUpdateWidget = false;
            }

            // Update Widget - when it need completed update.
            if (isUpdateWidget) {
                // On a rebuild the order matters: the new views must exist before intents and
                // cover art are written into them.
                createRemoteViews(context);
                setPendingIntents(context, service, trackInfo);
                setCoverArt(trackInfo);
            }

            // With no track ID and the terms flag already set, nothing is hidden or shown, so the
            // widget keeps whatever it last displayed.
            if (trackInfo == null || trackInfo.getTrackId() == null) {
                // keep widget view only after accepting terms & conditions
                if (!PreferencesHelper.getBoolean(
                        "com.samsung.radio.service.terms_conditions_accepted", false)) {
                    showEmptyWidgetView(true);
                }
            } else {
                showEmptyWidgetView(false);
                // Button states come first because they set prevButtonsVisible, which
                // setPlayingMetadata uses to pick a layout.
                updateButtonStates(trackInfo);
                // isUpdateWidget is passed in the isTrackChanged slot, so a rebuild always
                // rewrites the song title.
                setPlayingMetadata(service, trackInfo, isUpdateWidget);
            }

            // Update Controller View Widget
            this.update();
        } else {
            Logger.info(TAG, "onMetadataChanged", "no widget.");
        }

    }

    /**
     * Enable or disable button according to track
     *
     * @param trackInfo
     */
    private void
            updateButtonStates(final TrackInfo trackInfo) {
        // Stored even when there are no views, because setPlayingMetadata and the accessibility
        // text read it.
        this.prevButtonsVisible = trackInfo.isSupportPrevious();

        if (remoteViews != null) {
            // enable / disable skip/prev icon according to state
            remoteViews.setBoolean(R.id.mr_appwidget_bg_skip, "setEnabled", trackInfo
                    .isSkipable());
            remoteViews
                    .setBoolean(R.id.mr_appwidget_btn_skip, "setEnabled", trackInfo.isSkipable());
            remoteViews.setBoolean(R.id.mr_appwidget_skip_btn_container, "setEnabled",
                    trackInfo.isSkipable());

            remoteViews.setBoolean(R.id.mr_prev_appwidget_bg_skip, "setEnabled",
                    trackInfo.isSkipable());
            remoteViews.setBoolean(R.id.mr_prev_appwidget_btn_skip, "setEnabled",
                    trackInfo.isSkipable());
            remoteViews.setBoolean(R.id.mr_prev_appwidget_skip_btn_container,
                    "setEnabled", trackInfo.isSkipable());

            remoteViews.setBoolean(R.id.mr_prev_appwidget_bg_prev, "setEnabled",
                    trackInfo.isBackSkipable());
            remoteViews.setBoolean(R.id.mr_prev_appwidget_btn_prev, "setEnabled",
                    trackInfo.isBackSkipable());
            remoteViews.setBoolean(R.id.mr_prev_appwidget_prev_btn_container, "setEnabled",
                    trackInfo.isBackSkipable());

            // set default enabled
            remoteViews.setBoolean(R.id.mr_prev_appwidget_bg_play_pause, "setEnabled",
                    true);
            remoteViews.setBoolean(R.id.mr_prev_appwidget_btn_play_pause, "setEnabled",
                    true);
            remoteViews.setBoolean(R.id.mr_prev_appwidget_toggle_btn_container,
                    "setEnabled", true);

            // The prev-layout controls are first enabled by default and then all disabled when
            // there is no song. The plain layout's skip still follows isSkipable.
            if (!trackInfo.hasSong()) {
                remoteViews.setBoolean(R.id.mr_prev_appwidget_bg_skip, "setEnabled",
                        false);
                remoteViews.setBoolean(R.id.mr_prev_appwidget_btn_skip, "setEnabled",
                        false);
                remoteViews.setBoolean(R.id.mr_prev_appwidget_skip_btn_container,
                        "setEnabled", false);

                remoteViews.setBoolean(R.id.mr_prev_appwidget_bg_prev, "setEnabled",
                        false);
                remoteViews.setBoolean(R.id.mr_prev_appwidget_btn_prev, "setEnabled",
                        false);
                remoteViews.setBoolean(R.id.mr_prev_appwidget_prev_btn_container,
                        "setEnabled", false);

                remoteViews.setBoolean(R.id.mr_prev_appwidget_bg_play_pause, "setEnabled",
                        false);
                remoteViews.setBoolean(R.id.mr_prev_appwidget_btn_play_pause, "setEnabled",
                        false);
                remoteViews.setBoolean(R.id.mr_prev_appwidget_toggle_btn_container,
                        "setEnabled", false);
            }

            // update play/pause icon
            if (trackInfo.isPlaying() == true) {
                remoteViews.setImageViewResource(R.id.mr_appwidget_btn_play_pause,
                        R.drawable.mr_appwidget_pause_icon);
                remoteViews.setImageViewResource(R.id.mr_prev_appwidget_btn_play_pause,
                        R.drawable.mr_appwidget_pause_icon);
            } else {
                remoteViews.setImageViewResource(R.id.mr_appwidget_btn_play_pause,
                        R.drawable.mr_appwidget_play_icon);
                remoteViews.setImageViewResource(R.id.mr_prev_appwidget_btn_play_pause,
                        R.drawable.mr_appwidget_play_icon);
            }

            // The description goes on whichever toggle container is visible, and reads "pause"
            // while playing and "play" otherwise.
            AccessibilityHelper.setContentDescription(remoteViews, (!this.prevButtonsVisible) ? R.id.mr_appwidget_toggle_btn_container
                    : R.id.mr_prev_appwidget_toggle_btn_container, context
                    .getResources().getString(
                            (trackInfo.isPlaying() == true) ? R.string.mr_accessibility_pause : R.string.mr_accessibility_play));
        }

    }

    /** Set metadata to Widget */
    private void
            setPlayingMetadata(final PlaybackStub service, final TrackInfo trackInfo,
                    final boolean isTrackChanged) {

        // show either the prev/skip/toggle buttons or the skip/toggle buttons
        remoteViews.setViewVisibility(R.id.mr_prev_appwidget_prev_btn_container,
                (this.prevButtonsVisible) ? View.VISIBLE : View.GONE);
        // Exactly one layout's controls are visible: the prev layout when prevButtonsVisible is
        // true, else the plain skip and toggle.
        remoteViews.setViewVisibility(R.id.mr_prev_appwidget_skip_btn_container,
                (this.prevButtonsVisible) ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.mr_prev_appwidget_toggle_btn_container,
                (this.prevButtonsVisible) ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.mr_appwidget_skip_btn_container,
                (this.prevButtonsVisible) ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.mr_appwidget_toggle_btn_container,
                (this.prevButtonsVisible) ? View.GONE : View.VISIBLE);

        // station title
        remoteViews.setTextViewText(R.id.mr_appwidget_station_title, trackInfo.getPlaylistName());
        AccessibilityHelper.setContentDescription(remoteViews, R.id.mr_layout_station_info, new StringBuffer().append(
                context.getResources().getString(R.string.mr_accessibility_station_title)).append(
                ", ").append(trackInfo.getPlaylistName()).toString());
        // artist/Song title
        remoteViews
                .setTextViewText(
                        (this.prevButtonsVisible) ? R.id.mr_prev_appwidget_artist_title
                                : R.id.mr_appwidget_artist_title, trackInfo.getArtistName());
        // The artist name was written only into the visible layout's view, and the other artist
        // view is hidden.
        remoteViews.setViewVisibility(R.id.mr_prev_appwidget_artist_title,
                (this.prevButtonsVisible) ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.mr_appwidget_artist_title,
                (this.prevButtonsVisible) ? View.GONE : View.VISIBLE);

        // artist content description
        StringBuffer sb =
                new StringBuffer();
        sb.append(context.getResources().getString(R.string.mr_accessibility_artist_name))
                .append(", ").append(trackInfo.getArtistName());
        AccessibilityHelper.setContentDescription(remoteViews,
                (!this.prevButtonsVisible) ? R.id.mr_appwidget_artist_title
                        : R.id.mr_prev_appwidget_artist_title, sb.toString());
        // The title is written only for a new ID or a forced update. lastTrackKey is then set so a
        // repeat call with the same ID leaves the title alone.
        if (trackInfo.getTrackId() != null) {
            // Song title
            if (!this.lastTrackKey.equals(trackInfo.getTrackId())
                    || isTrackChanged) {
                Logger.debug(TAG, "setPlayingMetadata", "set text of song title");
                remoteViews.setTextViewText(R.id.mr_appwidget_song_title, trackInfo
                        .getTitle());
                AccessibilityHelper.setContentDescription(remoteViews, R.id.mr_appwidget_song_title, new StringBuffer()
                        .append(context.getResources().getString(R.string.mr_accessibility_song_title))
                        .append(", ").append(trackInfo.getTitle()).toString());
            }

            this.lastTrackKey = trackInfo.getTrackId();
        }
    }

    @Override
    public void onCoverArtChanged(PlaybackStub service, TrackInfo playbackContext) {
        // Update Music Widget
        if (getWidgetCount() > 0) {

            // Update Widget
            if (remoteViews == null) {
                // Views are built only if none exist. Otherwise only the cover art changes on the
                // current views, keeping their text and button states.
                createRemoteViews(context);
                setPendingIntents(context, service, playbackContext);
            }

            // Load and set cover art
            setCoverArt(playbackContext);

            // Update Controller View Widget
            this.update();
        } else {
            Logger.info(TAG, "onMetadataChanged", "no widget.");
        }
    }

    @Override
    public void
            onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state) {}

    @Override
    public boolean hasPhoneDeviceUI() {
        return true;
    }

    /**
     * Show / hide default widget view
     *
     * @param isShow
     */
    private void showEmptyWidgetView(boolean isShow) {

        // Artist text is cleared only when showing the empty state. Switching back relies on
        // setPlayingMetadata to refill it.
        if (isShow) {
            Logger.debug(TAG, "showEmptyWidgetView", "show default widget!");
            remoteViews.setTextViewText(R.id.mr_prev_appwidget_artist_title, "");
            remoteViews.setTextViewText(R.id.mr_appwidget_artist_title, "");
        }
        remoteViews.setViewVisibility(R.id.mr_widget_background_gradient, isShow ? View.GONE
                : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.mr_widget_background, isShow ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.mr_album_art, isShow ? View.GONE : View.VISIBLE);
        // The empty state shows the image logo, or the text logo when the package matches the same
        // name as in createRemoteViews.
        boolean isCn = "com.samsung.radio.cn".equals(this.context.getPackageName());
        remoteViews.setViewVisibility(R.id.mr_widget_logo, isShow && !isCn ? View.VISIBLE
                : View.GONE);
        remoteViews.setViewVisibility(R.id.mr_widget_logo_txt, isShow && isCn ? View.VISIBLE
                : View.GONE);

        remoteViews.setViewVisibility(R.id.mr_appwidget_song_title, isShow ? View.GONE
                : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.mr_layout_station_info, isShow ? View.GONE
                : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.mr_backskip_button_layout, isShow ? View.GONE
                : View.VISIBLE);
    }
}
