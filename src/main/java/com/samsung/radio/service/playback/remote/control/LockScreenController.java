/*
 * Publishes the active track to the platform's lock-screen remote control through a
 * RemoteControlClient that it registers with the AudioManager. MetadataNotifier drives it as an
 * observer: onMetadataChanged stores the latest stub and refreshes the buttons, the text fields
 * and the cover, in that order, while onCoverArtChanged refreshes only the cover. Every update
 * method does nothing while no client is registered, so registerRemoteControl must run first, and
 * release drops the client. From JELLY_BEAN_MR2 up to but not including LOLLIPOP, seek events from
 * the lock screen are turned into previous and next station commands sent to PlaybackService.
 */
package com.samsung.radio.service.playback.remote.control;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.samsung.radio.broadcast.RemoteControlCompat;
import com.samsung.radio.provider.RadioContract.CoverArt;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackStub;
import com.samsung.radio.util.Logger;

public class LockScreenController implements AudioManager.OnAudioFocusChangeListener, RemoteControlObserver {
  private static final String TAG = LockScreenController.class.getSimpleName();
  private AudioManager audioManager;
  private Context context;
  private RemoteControlClient remoteControlClient = null;
  /**
   * Holds the bits from the latest updateButtons call, while lastTransportFlags keeps the previous
   * call's bits so that a newly added next or previous button can be detected.
   */
  private int transportFlags = 0;
  private int lastTransportFlags = 0;
  /**
   * Debounce gate for seek-driven station changes: it is cleared when a command is sent and set
   * again 5 seconds later, so seeks in between are ignored.
   */
  private boolean playing = true;
  private ComponentName componentName = null;
  private boolean supportsPrevious = false;
  /**
   * Set only by onMetadataChanged, so it is null until the first metadata event.
   */
  private PlaybackStub playbackClient;

  public LockScreenController(Context context, ComponentName componentName,
      AudioManager audioManager) {
    this.context = context;
    this.componentName = componentName;
    this.audioManager = audioManager;
  }

  /**
   * Builds and registers a client only when none exists, so a repeat call, such as the one on each
   * audio focus gain, leaves a registered client as it is. After unregisterRemoteControl, the next
   * call builds a new client. Media button presses arrive as an ACTION_MEDIA_BUTTON broadcast to
   * componentName.
   */
  @SuppressLint("InlinedApi")
  public void registerRemoteControl() {

    if (remoteControlClient == null) {
      Logger.debug(TAG, "register", "register remoteControlClient");
      Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
      mediaButtonIntent.setComponent(componentName);
      PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
              context,
              0/* requestCode, ignored */, mediaButtonIntent, 0);
      remoteControlClient = new RemoteControlClient(mediaPendingIntent);

      // Only this API range gets the full flag set and the position listeners; other versions
      // start with no buttons until updateButtons sets them.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
              && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

        // every transport key from previous (1) up to position update (256)
        remoteControlClient.setTransportControlFlags(511);
        remoteControlClient
                .setPlaybackPositionUpdateListener(new RemoteControlClient.OnPlaybackPositionUpdateListener() {
                  @Override
                  public void onPlaybackPositionUpdate(long newPositionMs) {
                    Logger.debug(TAG, "onPlaybackPositionUpdate", " is called");
                    // A seek to 0 or below means previous station, and any positive position means
                    // next station; for example, a seek to 120000 ms sends NEXT_STATION. The
                    // Handler uses the calling thread's Looper, and its runnable reopens the gate
                    // after 5000 ms.
                    if(playing) {
                      playing = false;
                      if(newPositionMs<=0) {
                        sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_STATION");
                      }
                      else {
                        sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_STATION");
                      }
                      (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          playing = true;
                          Logger.debug(TAG, "onPlaybackPositionUpdate", "mbNextOrPrevStation set true");
                        }
                      }, 5000);
                    }
                  }
                });
        remoteControlClient
                .setOnGetPlaybackPositionListener(new RemoteControlClient.OnGetPlaybackPositionListener() {
                  @Override
                  public long onGetPlaybackPosition() {
                    Logger.debug(TAG, "onGetPlaybackPosition", " is called");
                    // The field is read once so that the null check and the call use the same
                    // stub. The value returned is whatever getPlaybackState gives; it is not a
                    // position computed here.
                    PlaybackStub client = playbackClient;
                    if (client == null) {
                      // A negative value tells the platform the position is not known.
                      return -1;
                    }
                    return client.getPlaybackState();
                  }
                });
      } else {
        remoteControlClient.setTransportControlFlags(0);
      }
      audioManager.registerRemoteControlClient(remoteControlClient);
    }
  }

  public void unregisterRemoteControl() {
    if (remoteControlClient != null) {
      Logger.info(TAG, "unregisterRemoteControlClient", "called");
      audioManager.unregisterRemoteControlClient(remoteControlClient);
      remoteControlClient = null;
    }
  }

  private void sendServiceCommand(String intentCommand) {
    Logger.info(TAG, "startServiceCommand", "intentCommand: " + intentCommand);
    Intent serviceIntent = new Intent(context, PlaybackService.class);
    serviceIntent.setAction(intentCommand);
    context.startService(serviceIntent);
  }

  /**
   * The stub is kept even when the info is rejected. Info without a track id is logged and
   * ignored, which also covers the null info that MetadataNotifier passes when it has no earlier
   * metadata.
   */
  @Override
  public void onMetadataChanged(PlaybackStub stub, TrackInfo lastInfo,
                                boolean bAllowDelay) {
    playbackClient = stub;

    if (lastInfo != null && lastInfo.getTrackId() != null) {
      updateButtons(lastInfo);
      updateMetadata(lastInfo);
      updateCover(lastInfo.getStationId(), lastInfo.getExtra());
    } else {
      Logger.error(TAG, "onMetadataChanged", "MetaInfo or track is null");
    }
  }

  /**
   * Loads the cover art, falling back to the default one, and puts it on the lock screen.
   */
  private synchronized void updateCover(String stationId, String trackId) {
    // Asks CoverArt for the original-size image of this station and extra value, then retries with
    // null station and track, and gives up if both return null. The method is synchronized because
    // both metadata and cover callbacks reach it.
    if (remoteControlClient != null) {
      Bitmap bitmap =
          CoverArt.getThumbnailByUrl(context.getContentResolver(),
              "original", stationId, trackId, 0,
              null);

      if (bitmap == null) {
        Logger.error(TAG, "setCoverArt", "bitmap is null!!");
        bitmap =
            CoverArt.getThumbnailByUrl(context.getContentResolver(),
                "original", null, null, 0, null);
      }

      if (null != bitmap) {
        try {
          // editMetadata(false) keeps the fields already set, so adding the artwork leaves the
          // title and artist in place; any failure is printed, not thrown.
          RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(false);
          editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
          editor.apply();
          Logger.debug(TAG, "updateCover", "lock screen cover is updated.");
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Logger.error(TAG, "updateCover", "bitmap is null");
      }
    }
  }

  /**
   * Rebuilds the bits on every call from a base of rewind, play-pause and fast-forward. For a
   * skipable track with back skip and previous support the result is 74 | 128 | 1 = 203; a
   * skipable track alone gives 202, and neither gives 74. Since 2 and 64 are already in the base,
   * the second branch adds only the previous bit.
   */
  private void updateButtons(TrackInfo info) {
    if (remoteControlClient != null && info != null) {
      transportFlags = 74; // 2 + 8 + 64 (rewind, playPause, fastForward)
      supportsPrevious = info.isSupportPrevious();
      if (info.isSkipable()) {
        transportFlags |= RemoteControlClient.FLAG_KEY_MEDIA_NEXT; // 128
      }

      if (info.isBackSkipable() && supportsPrevious) {
        transportFlags |= RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS // 1
                | RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD // 64
                | RemoteControlClient.FLAG_KEY_MEDIA_REWIND; // 2
      }

      remoteControlClient.setTransportControlFlags(transportFlags);
      Logger.info(TAG, "updateButton", "transportControlFlags - "
              + transportFlags);

      int state = RemoteControlClient.PLAYSTATE_PLAYING;
      if (info.isPlaying() == false) {
        state = RemoteControlClient.PLAYSTATE_PAUSED;
      }
      Logger.debug(TAG, "setRemoteControlPlaybackState", "playstate: " + state);
      RemoteControlCompat.setPlaybackStateCompat(remoteControlClient, state);

      // bJelly becomes true only when the next or previous bit is set now but was clear on the
      // previous call. Because lastTransportFlags starts at 0, the first call that enables either
      // button counts, and in that case the title alone is written again.
      boolean bJelly = false;
      if (hasFlag(transportFlags, RemoteControlClient.FLAG_KEY_MEDIA_NEXT)
              && hasFlag(lastTransportFlags,
              RemoteControlClient.FLAG_KEY_MEDIA_NEXT) == false) {
        bJelly = true;
      }

      if (hasFlag(transportFlags,
              RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS)
              && hasFlag(lastTransportFlags,
              RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS) == false) {

        bJelly = true;
      }

      if (bJelly && info.getTitle() != null) {
        try {
          RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(false);
          editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                  info.getTitle());

          editor.apply();
          Logger.info(TAG, "updateButton", "update remote control client");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // This is saved only after the comparisons above, so the next call compares against these
      // bits.
      lastTransportFlags = transportFlags;
    }
  }

  /**
   * Writes the text without clearing earlier fields. The title falls back to the playlist name,
   * artist and album artist fall back to an empty string, the album is the playlist name, and the
   * duration is always 0.
   */
  private void updateMetadata(TrackInfo info) {
    if (remoteControlClient != null) {
      Logger.debug(TAG, "updateMetadata", "last - " + info.getTrackId());
      try {
        RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(false);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
            info.getTitle() != null ? info.getTitle() : info.getPlaylistName());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
            info.getArtistName() != null ? info.getArtistName() : "");
        editor
            .putString(
                MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
                info.getArtistName() != null ? info.getArtistName() : "");
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
            info.getPlaylistName() != null ? info.getPlaylistName()
                : "");
        editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
            0L);
        editor.apply();
      } catch (Exception e) {
        e.printStackTrace();
      }
      Logger.debug(TAG, "setPlayingMetadata",
          "lockscreen metadata updated. ");
    }
  }

  /**
   * Only a focus gain is acted on, by registering a client if none is registered; a loss leaves
   * the client registered.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        registerRemoteControl();
        break;
    }
  }

  /**
   * Returning true makes MetadataNotifier skip this observer while device UI updates are disabled.
   */
  @Override
  public boolean hasPhoneDeviceUI() {
    return true;
  }

  @Override
  public void release() {
    unregisterRemoteControl();
  }

  @Override
  public void onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state) {
  }

  /**
   * @return true if any bit of compareFlag is set in sourceFlag
   */
  private static boolean hasFlag(int sourceFlag, int compareFlag) {
    // For example, hasFlag(203, 128) is true and hasFlag(74, 128) is false.
    return (sourceFlag & compareFlag) == 0 ? false : true;
  }

  /**
   * Refreshes only the artwork; unlike onMetadataChanged, it neither stores the stub nor touches
   * the buttons or text.
   */
  @Override
  public void onCoverArtChanged(PlaybackStub stub, TrackInfo info) {
    if (info != null && info.getTrackId() != null) {
      updateCover(info.getStationId(), info.getExtra());
    } else {
      Logger.error(TAG, "onCoverArtChanged", "MetaInfo or track is null");
    }
  }
}
