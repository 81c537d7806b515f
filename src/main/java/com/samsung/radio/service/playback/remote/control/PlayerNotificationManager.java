/*
 * Keeps an ongoing player notification and a separate dormancy notification in step with playback
 * events from the playback service. The observer callbacks onMetadataChanged and onCoverArtChanged
 * drive the player notification. A playing track triggers register, which builds the Notification
 * once and puts the service in the foreground under ID 51110. Later events edit the RemoteViews
 * held in notification.contentView and repost them. State shared between calls is the
 * Notification, the registration flag, the alt-layout flag, lastTrackId (which decides when text
 * is rewritten) and wasPlaying (which decides when the exit alarm is armed). Pausing arms a
 * 30-minute alarm that sends an exit command to the service, and playing again or unregister
 * cancels it.
 */
package com.samsung.radio.service.playback.remote.control;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.AccessibilityHelper;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.broadcast.RemoteViewsCompat;
import com.samsung.radio.broadcast.TouchWizNotifications;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackStub;
import com.samsung.radio.util.Logger;

/*!
 * Controls the music playback information on status bar
 *
 * Listens to playback changes and updates information such as song title,
 * artist and icons according to the track playback state on the notification area
 */
public class PlayerNotificationManager implements RemoteControlObserver
{
    private static final String LOG_TAG = PlayerNotificationManager.class.getSimpleName();

    /**
     * Holder from which the live playback service is read on each call; register and unregister
     * leave the service alone while it returns null.
     */
    private MetadataNotifier playbackHolder = MetadataNotifier.getInstance();
    private Context          context;
    /**
     * Built once by createNotification and reused across unregister and register; only release
     * sets it back to null. While it is null, getRemoteViews returns null and every view update
     * returns early.
     */
    public Notification      notification = null;
    /**
     * Set from trackInfo.isSupportPrevious on each metadata event. True shows the back-skip button
     * set and hides the plain play/pause, skip and close buttons; false does the reverse.
     */
    private boolean          isAltLayout = false;
    /**
     * True between register and unregister. It gates view updates in onMetadataChanged and
     * onCoverArtChanged and blocks a second startForeground call.
     */
    private boolean          isRegistered = false;

    /**
     * Whether the dormancy notification with ID 51111 is currently posted, as reported by
     * isDormancyShown.
     */
    private boolean			dormancyShown = false;
    /**
     * Id of the track whose title and artist were last written into the views; "anonymous" means
     * none, which forces the next write. updatePlaybackState also compares against it to detect a
     * changed track while paused.
     */
    private String           lastTrackId = "anonymous";

    private AlarmManager alarmManager = null;
    /**
     * Together with lastTrackId, this keeps repeated paused updates of one track from re-arming
     * the exit alarm and so pushing it back.
     */
    private boolean wasPlaying = false; // Was the previous track in "playing" state

    /**
     * Constructor
     *
     * @param[in] context An android context object
     */
    public PlayerNotificationManager(Context context)
    {
        this.context = context;
        // Fetched once here; this same manager sets the exit alarm in updatePlaybackState and
        // cancels it there and in unregister.
        alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds the ongoing player notification only the first time; later calls return the existing
     * object. The stub passed then is ignored, and its views stay until onMetadataChanged replaces
     * contentView.
     */
    private Notification createNotification(PlaybackStub stub) {
        Logger.debug(LOG_TAG, "registerNotification", "registerNotification called");
        if (null == notification) {
            Logger.debug(LOG_TAG, "registerNotification", "mNotification is not null");
            Notification.Builder builder = new Notification.Builder(context);
            // Ongoing keeps the notification from being swiped away. The content is the custom
            // layout from createRemoteViews rather than a standard title and text.
            builder.setSmallIcon(R.drawable.stat_notify_milk).setOngoing(true)
                    .setContent(createRemoteViews(stub));
            notification = TouchWizNotifications.buildCompat(builder);
            TouchWizNotifications.applyTouchWizEvent(notification);
            setTrackMetadata(null, null);
        }
        return notification;
    }
    /**
     * Registers an listener to notifications manager
     */
    public void register() {
        Logger.info(LOG_TAG, "register", "show notification player!!");
        // Registration happens only once until unregister, and it needs a live playback service.
        // In test mode, registration is recorded but no foreground notification is
        // posted.
        if (null != playbackHolder.getPlaybackService() && !isRegistered) {
            isRegistered = true;
            if (!MusicRadioFeature.getInstance().isTestMode()) {
                Notification notification =
                        createNotification(playbackHolder.getPlaybackService().getActiveStub());
                // The stub's pending intent for code 8 becomes the content intent, so a tap on the
                // notification body goes through the stub. It uses the same request code as the
                // button intents built in createRemoteViews.
                notification.contentIntent =
                        playbackHolder
                                .getPlaybackService()
                                .getActiveStub()
                                .createPendingIntent(context,
                                        R.id.mr_notification_pending_uid,
                                        8);
                // The same ID 51110 is reposted by updateNotification and cancelled in unregister,
                // so all three must change together.
                playbackHolder.getPlaybackService()
                        .startForeground(51110, notification);
            }
        }
    }
    /**
     * Unregisters listener
     */
    public void unregister() {
        Logger.info(LOG_TAG, "unregister", "remove notification player!!");

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The player notification is cancelled directly as well as through stopForeground, so it
        // is removed even when test mode skips stopForeground or there is no service.
        notificationManager.cancel(51110);

        // Cleared before the service stops, so onMetadataChanged stops editing the views until the
        // next playing track registers again.
        isRegistered = false;

        if (null != playbackHolder.getPlaybackService()) {
            Logger.debug(LOG_TAG, "unregister", "notification player stopForeground!!");
            if (!MusicRadioFeature.getInstance().isTestMode()) {
                playbackHolder
                        .getPlaybackService()
                        .stopForeground(true);
            }
        }

        // Reset so that the first metadata event after registering again rewrites title and
        // artist, even for the same track.
        lastTrackId = "anonymous";

        // Built with the same component, action and request code as in updatePlaybackState. With
        // FLAG_UPDATE_CURRENT it then matches the pending alarm, and cancel removes that alarm;
        // changing any of these in only one place breaks the cancel.
        Intent alarmIntent = new Intent(context, PlaybackService.class);
        alarmIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_EXIT");
        final PendingIntent sender = PendingIntent.getService(
                context,
                R.id.mr_alarm_pending_uid,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(sender);
    }

    /**
     * Hiding cancels notification 51111 and broadcasts the dismiss URI to the UI. Showing
     * broadcasts the show URI and a dormancy_timer action, then posts an auto-cancelling
     * notification whose tap sends a play command to the service.
     */
    public void showDormancyNotification(boolean show) {
        if (!show) {
            Logger.info(LOG_TAG, "showNotificationForDormancy", "Dormancy noti is dismiss!!");
            NotificationManager notificationManager =
                    (NotificationManager) MusicRadioApp.getAppContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(51111);

            Intent dormancyIntent = new Intent();

            dormancyIntent.setAction(Intent.ACTION_ATTACH_DATA);
            dormancyIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
            // Receivers can tell show from dismiss only by the last path segment of this data URI,
            // because action and category are the same in both branches.
            dormancyIntent.setData(Uri
                    .parse("radio://com.samsung.radio.main-page/dormancy-dialog-uri/dismiss-dormancy-dialog"));

            BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), dormancyIntent);

            dormancyShown = false;

        } else {
            Logger.info(LOG_TAG, "showNotificationForDormancy", "Dormancy noti is shown!!");

            Intent dormancyIntent = new Intent();

            dormancyIntent.setAction(Intent.ACTION_ATTACH_DATA);
            dormancyIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
            dormancyIntent.setData(Uri
                    .parse("radio://com.samsung.radio.main-page/dormancy-dialog-uri/show-dormancy-dialog"));

            BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), dormancyIntent);

            Intent intent = new Intent();
            intent.setAction("com.samsung.radio.service.player.dormancy_timer");
            BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);


            Notification.Builder builder = new Notification.Builder(MusicRadioApp.getAppContext());
            NotificationManager notificationManager =
                    (NotificationManager) MusicRadioApp.getAppContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);

            // Compose notification for Dormancy
            builder.setSmallIcon(R.drawable.ic_stat_notify_message1);
            builder.setOngoing(false);


            // Title and text are format strings filled with the app name, whose resource id is
            // passed through mapResourceId before the lookup.
            builder.setContentTitle(String.format(
                    MusicRadioApp.getAppContext().getString(R.string.mr_dormancy_label),
                    MusicRadioApp
                            .getAppContext()
                            .getString(
                                    MusicRadioFeature.getInstance().mapResourceId(
                                            R.string.mr_app_name))));
            String contentText = String.format(
                    MusicRadioApp.getAppContext().getString(R.string.mr_dormancy_text_notification),
                    MusicRadioApp
                            .getAppContext()
                            .getString(
                                    MusicRadioFeature.getInstance().mapResourceId(
                                            R.string.mr_app_name)));

            builder.setContentText(contentText);
            // BigTextStyle needs API 16, so older releases show only the single-line content text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setStyle(new Notification.BigTextStyle().bigText(contentText));
            }
            builder.setAutoCancel(true);

            Intent actionIntent = new Intent(context, PlaybackService.class);
            actionIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY");
            // createNotificationPendingIntent uses FLAG_CANCEL_CURRENT, so an earlier pending
            // intent with the same request code and an equal intent is replaced rather than
            // reused.
            builder.setContentIntent(createNotificationPendingIntent(context, actionIntent));

            Notification notif = TouchWizNotifications.buildCompat(builder);
            // notification ID should be different with Player notification
            notificationManager.notify(51111, notif);

            dormancyShown = true;
        }
    }

    public boolean isDormancyShown() {
        return dormancyShown;
    }

    /**
     * Releases the notification
     */
    @Override
    public void release() {
        Logger.info(LOG_TAG, "release", "released notification!!");
        // Unregisters first, then drops the Notification so the next register builds a fresh one
        // with new views; a plain unregister keeps it for reuse.
        unregister();
        notification = null;
    }

    /**
     * Writes title and artist from the Station and Track model into the current views, then
     * applies the button-set visibility. It returns without change unless the views exist and both
     * arguments are non-null. Unlike setPlayingMetadata, it keeps the old text when the track id
     * is null.
     */
    public void setTrackMetadata(Station station, Track track) {
        RemoteViews views = getRemoteViews();

        if (null == station || null == track || null == views) {
            return;
        }

        Logger.debug(LOG_TAG, "setPlayingMetadata", "Notification metadata updated ");

        if (null != track.getTrackId()) {
            // Text is rewritten only when the id differs from lastTrackId, so repeated events for
            // one track skip the string and resource work.
            if (!lastTrackId.equals(track.getTrackId())) {
                Logger.debug(LOG_TAG, "setPlayingMetadata",
                        "set text of song title and artist name");

                views.setTextViewText(R.id.mr_notification_song_title, track.getTrackTitle());

                // The description pairs a spoken label with the value: label L and title T give
                // "L, T".
                AccessibilityHelper.setContentDescription(views, R.id.mr_notification_song_title,
                        new StringBuffer()
                                .append(context.getResources().getString(
                                        R.string.mr_accessibility_song_title))
                                .append(", ").append(track.getTrackTitle()).toString());

                views.setTextViewText(R.id.mr_notification_artist_title,
                        track.getReadableArtists());

                AccessibilityHelper.setContentDescription(views, R.id.mr_notification_artist_title,
                        new StringBuffer()
                                .append(context.getResources().getString(
                                        R.string.mr_accessibility_artist_name))
                                .append(", ").append(track.getReadableArtists()).toString());
            }

            lastTrackId = track.getTrackId();
        }

        // Exactly one button set is visible. With isAltLayout true, the four back-skip buttons
        // show and the three plain ones hide; with false, the plain play/pause, skip and close
        // buttons show instead.
        views.setViewVisibility(R.id.mr_backskip_btn_prev_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_backskip_btn_playpause_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_backskip_btn_skip_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_backskip_btn_close_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_btn_playpause_notif, isAltLayout ? View.GONE
                : View.VISIBLE);
        views.setViewVisibility(R.id.mr_btn_skip_notif, isAltLayout ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.mr_btn_close_notif, isAltLayout ? View.GONE : View.VISIBLE);
    }

    /**
     * Reposts under 51110 so the system displays edits made to contentView in place, since
     * RemoteViews changes appear only after notify. Does nothing before the notification exists.
     */
    public void updateNotification() {
        if (null != notification) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(51110, notification);
        }
    }

    /**
     * Loads a rounded thumbnail, with size argument 300, for the track's station and id from the
     * content provider. If that returns null, a second lookup with null station and track ids is
     * tried. With still no bitmap, or with a null track or id, the bundled default cover drawable
     * is set instead.
     */
    public void setCoverArt(TrackInfo track) {
        Bitmap bitmap = null;
        RemoteViews views = getRemoteViews();

        if (null != track && null != track.getTrackId()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = RadioContract.CoverArt.getThumbnailByTrackId(context.getContentResolver(),
                    track.getStationId(),
                    track.getTrackId(),
                    "rounded",
                    true,
                    300, options);
            if (null == bitmap) {
                Logger.error(LOG_TAG, "setCoverArt", "bitmap is null!!");
                bitmap = RadioContract.CoverArt.getThumbnailByTrackId(context.getContentResolver(),
                        null,
                        null,
                        "rounded",
                        true,
                        300, options);
            }
        }

        if (null != bitmap && null != views) {
            views.setImageViewBitmap(R.id.mr_notification_cover_art, bitmap);
        } else if (null != views) {
            views.setImageViewResource(R.id.mr_notification_cover_art,
                    R.drawable.mr_widget_coverart);
        }
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any existing pending intent with the same request code and an
     * equal intent before creating a new one, so holders of the old one can no longer send it.
     */
    private static PendingIntent createServicePendingIntent(Context context, int originUid, Intent actionIntent) {
        return PendingIntent.getService(context, originUid, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static PendingIntent createNotificationPendingIntent(Context context, Intent actionIntent) {
        // Uses the same request code that register and createRemoteViews pass to the stub for the
        // player notification.
        return createServicePendingIntent(context, R.id.mr_notification_pending_uid, actionIntent);
    }

    /**
	 * Handles media playback changes and updates remote views
	 * 
	 * @param[in] stub Playback stub for playing track
	 * @param[in] trackInfo Track information
	 * @param[in] isTrackChanged Forces the remote views to be recreated
	 */
	@Override
	public void onMetadataChanged(PlaybackStub stub, TrackInfo trackInfo, boolean isTrackChanged) {
        // A null track tears the player notification down, but only if it is registered.
        if (null == trackInfo) {
            Logger.error(LOG_TAG, "onMetadataChanged", "MetaInfo or track is null");

            if (isRegistered) {
                unregister();
            }
        } else {
            // Only a playing track registers. A paused track updates an existing notification but
            // never creates one.
            if (trackInfo.isPlaying()) {
                register();
            }
            if (isRegistered) {
                // Views are rebuilt when the caller asks, when none exist yet, or when the id
                // differs from the one last written. For example, lastTrackId "a" and new id "b"
                // give true even when isTrackChanged is false.
                boolean trackChanged =
                        isTrackChanged || null == getRemoteViews()
                                || false == lastTrackId.equals(trackInfo.getTrackId());

                // Set before updatePlaybackState and setPlayingMetadata, which both read it for
                // button visibility.
                isAltLayout = trackInfo.isSupportPrevious();
                // The notification may not have been created.
                if (notification != null) {
                    if (trackChanged) {
                        // A fresh RemoteViews replaces the old one, so no state from the previous
                        // track remains; cover art is written straight into the new views.
                        notification.contentView = createRemoteViews(stub);
                        setCoverArt(trackInfo);
                    }

                    // Runs before lastTrackId is reset, so its alarm check still compares against
                    // the previously written track. After the reset, every paused update with a
                    // rebuild would arm the alarm.
                    updatePlaybackState(trackInfo);
                    if (trackChanged) {
                        lastTrackId = "anonymous"; // rebuilt views have no text yet: write it again
                    }
                    // Writes title, artist and visibility (the text is forced when views were
                    // rebuilt), then a single notify posts all changes together.
                    setPlayingMetadata(stub, trackInfo);
                    updateNotification();
                }
            } else {
                Logger.error(LOG_TAG, "onMetadataChanged", "unregistered!!");
            }
        }
	}

    /**
     * Returns null until the notification exists; every view-editing method uses that null as its
     * signal to return early.
     */
    private RemoteViews getRemoteViews() {
        RemoteViews views = null != notification ? notification.contentView : null;
        return views;
    }

    /**
     * Sets the enabled state of the skip and previous buttons, swaps the play/pause icon and
     * manages the exit alarm. Playing cancels the alarm. Paused arms it for 30 minutes, i.e.
     * elapsedRealtime + 1,800,000 ms, but only when coming from playing or when the id differs
     * from lastTrackId, ignoring case.
     */
    private void updatePlaybackState(TrackInfo trackInfo)
    {
        RemoteViews views = getRemoteViews();
        if (null == views || null == trackInfo) {
            return;
        }

        // Both skip buttons get the same enabled state because only one set is visible at a time.
        views.setBoolean(R.id.mr_btn_skip_notif, "setEnabled", trackInfo.isSkipable());
        views.setBoolean(R.id.mr_backskip_btn_skip_notif, "setEnabled", trackInfo.isSkipable());
        if (isAltLayout) {
            views.setViewVisibility(R.id.mr_backskip_btn_prev_notif, View.VISIBLE);
            views.setBoolean(R.id.mr_backskip_btn_prev_notif, "setEnabled",
                    trackInfo.isBackSkipable());
        } else {
            views.setViewVisibility(R.id.mr_backskip_btn_prev_notif, View.GONE);
        }

        // Must equal the intent built in unregister (component, action and request code) so that
        // both refer to the same pending alarm.
        final Intent alarmIntent = new Intent(context, PlaybackService.class);
        alarmIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_EXIT");
        final PendingIntent sender = PendingIntent.getService(
                context,
                R.id.mr_alarm_pending_uid,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (trackInfo.isPlaying()) {
            views.setImageViewResource(R.id.mr_btn_playpause_notif, R.drawable.mr_btn_pause_notif);
            views.setImageViewResource(R.id.mr_backskip_btn_playpause_notif,
                    R.drawable.mr_btn_pause_notif);
            alarmManager.cancel(sender);
        } else {
            views.setImageViewResource(R.id.mr_btn_playpause_notif, R.drawable.mr_btn_play_notif);
            views.setImageViewResource(R.id.mr_backskip_btn_playpause_notif,
                    R.drawable.mr_btn_play_notif);

            // start alarmManager to destroy service after 30 min
            // start alarm if the previous state was playing or the current track is changed
            if (wasPlaying || !lastTrackId.equalsIgnoreCase(trackInfo.getTrackId())) {
                Logger.info(LOG_TAG, "setPlayingState", "start alarm. prev playing - " + wasPlaying);
                // ELAPSED_REALTIME counts time since boot including sleep but does not wake the
                // device. set replaces an earlier alarm with the same PendingIntent, so re-arming
                // restarts the 30 minutes.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000L, sender);
            }
        }

        // Uses the pause label while playing and the play label while paused, set on both
        // play/pause buttons.
        String accessibility = context.getResources().getString(trackInfo.isPlaying() ?
                R.string.mr_accessibility_pause : R.string.mr_accessibility_play);
        AccessibilityHelper.setContentDescription(views, R.id.mr_btn_playpause_notif, accessibility);
        AccessibilityHelper.setContentDescription(views, R.id.mr_backskip_btn_playpause_notif, accessibility);

        // Recorded last so that the next paused update can detect a change from playing to paused.
        wasPlaying = trackInfo.isPlaying();
    }

    /**
     * Does the same job as setTrackMetadata, but for the observer's TrackInfo. It writes title and
     * artist when the id changes and clears both to empty strings when the id is null. It then
     * applies the button-set visibility.
     */
    private void setPlayingMetadata(PlaybackStub stub, TrackInfo track) {
        RemoteViews views = getRemoteViews();

        if (null == views || null == track) {
            return;
        }

        Logger.debug(LOG_TAG, "setPlayingMetadata", "Notification metadata updated ");

        if (null != track.getTrackId()) {
            if (!lastTrackId.equals(track.getTrackId())) {
                Logger.debug(LOG_TAG, "setPlayingMetadata",
                        "set text of song title and artist name");

                views.setTextViewText(R.id.mr_notification_song_title, track.getTitle());

                AccessibilityHelper.setContentDescription(views, R.id.mr_notification_song_title,
                        new StringBuffer()
                                .append(context.getResources().getString(
                                        R.string.mr_accessibility_song_title))
                                .append(", ").append(track.getTitle()).toString());

                views.setTextViewText(R.id.mr_notification_artist_title,
                        track.getArtistName());

                AccessibilityHelper.setContentDescription(views, R.id.mr_notification_artist_title,
                        new StringBuffer()
                                .append(context.getResources().getString(
                                        R.string.mr_accessibility_artist_name))
                                .append(", ").append(track.getArtistName()).toString());
            }

            // Recorded even when the text was not rewritten, because onMetadataChanged and
            // updatePlaybackState compare against it.
            lastTrackId = track.getTrackId();
        } else {
            // A null id leaves lastTrackId unchanged, so the next track with an id still counts as
            // new if it differs.
            views.setTextViewText(R.id.mr_notification_song_title, "");
            views.setTextViewText(R.id.mr_notification_artist_title, "");
        }

        views.setViewVisibility(R.id.mr_backskip_btn_prev_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_backskip_btn_playpause_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_backskip_btn_skip_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_backskip_btn_close_notif, isAltLayout ? View.VISIBLE
                : View.GONE);
        views.setViewVisibility(R.id.mr_btn_playpause_notif, isAltLayout ? View.GONE
                : View.VISIBLE);
        views.setViewVisibility(R.id.mr_btn_skip_notif, isAltLayout ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.mr_btn_close_notif, isAltLayout ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates a fresh notification layout and wires each button to a pending intent from the
     * stub. All intents use the notification request code, with a different command code per
     * button. Paired buttons in the two sets share one intent, the two body containers share the
     * code 1 intent, and previous exists only in the back-skip set.
     */
    private RemoteViews createRemoteViews(PlaybackStub stub) {
        Logger.debug(LOG_TAG, "createRemoteViews", "create remoteViews");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mr_notification_layout);
        final int originUid = R.id.mr_notification_pending_uid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applied on API 21 and later only; older releases keep the layout's own background.
            views.setInt(R.id.mr_notification_layout_container, "setBackgroundResource", R.color.mr_noti_player_background);
        }
        views.setOnClickPendingIntent(R.id.mr_backskip_btn_prev_notif,
                stub.createPendingIntent(context, originUid, 5));

        PendingIntent playPendingIntent = stub.createPendingIntent(context, originUid,
                4);
        views.setOnClickPendingIntent(R.id.mr_btn_playpause_notif, playPendingIntent);
        views.setOnClickPendingIntent(R.id.mr_backskip_btn_playpause_notif, playPendingIntent);

        PendingIntent nextPendingIntent = stub.createPendingIntent(context, originUid,
                6);
        views.setOnClickPendingIntent(R.id.mr_btn_skip_notif, nextPendingIntent);
        views.setOnClickPendingIntent(R.id.mr_backskip_btn_skip_notif, nextPendingIntent);

        PendingIntent closePendingIntent = stub.createPendingIntent(context, originUid,
                7);
        views.setOnClickPendingIntent(R.id.mr_btn_close_notif, closePendingIntent);
        views.setOnClickPendingIntent(R.id.mr_backskip_btn_close_notif, closePendingIntent);

        PendingIntent showPendingIntent = stub.createPendingIntent(context, originUid,
                1);

        views.setOnClickPendingIntent(R.id.mr_notification_framelayout, showPendingIntent);
        views.setOnClickPendingIntent(R.id.mr_notification_linearlayout, showPendingIntent);
        // Long-press handlers need the stub's binder, so they are attached only when the stub
        // reports itself bindable. The back-skip skip button gets codes 10 and 11 for press and
        // release, and the previous button gets 20 and 21.
        if (stub.getStubCapabilities().isBindable()) {
            PendingIntent onLongpressPendingIntent = stub.createPendingIntent(context, originUid,
                    10);
            PendingIntent onLongpressReleasedPendingIntent = stub.createPendingIntent(context,
                    originUid,
                    11);
            RemoteViewsCompat.setLongClickIntents(views, stub.getBinder(), R.id.mr_backskip_btn_skip_notif,
                    onLongpressPendingIntent,
                    onLongpressReleasedPendingIntent);

            onLongpressPendingIntent = stub.createPendingIntent(context, originUid,
                    20);
            onLongpressReleasedPendingIntent = stub.createPendingIntent(context, originUid,
                    21);
            RemoteViewsCompat.setLongClickIntents(views, stub.getBinder(), R.id.mr_backskip_btn_prev_notif,
                    onLongpressPendingIntent,
                    onLongpressReleasedPendingIntent);
        }

        return views;
    }

	@Override
	public boolean hasPhoneDeviceUI() {
    	return true;
	}

	@Override
	public void onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State networkState) {
		// not caring
	}
	
	/**
	 * Repaints only the cover art and reposts. Unlike onMetadataChanged, a null track calls
	 * unregister even when not registered, which still cancels notification 51110 and the exit
	 * alarm.
	 */
	@Override
	public void onCoverArtChanged(PlaybackStub stub, TrackInfo trackInfo) {
        if (null == trackInfo) {
            Logger.error(LOG_TAG, "onCoverArtChanged", "MetaInfo or track is null");

            unregister();
        } else if (isRegistered && null != getRemoteViews()) {
            setCoverArt(trackInfo);
            updateNotification();
		} else {
            Logger.error(LOG_TAG, "onCoverArtChanged", "unregistered!!");
		}
	}

}
