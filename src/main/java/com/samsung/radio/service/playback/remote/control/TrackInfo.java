/*
 * Holds a snapshot of a playback stub's current track, built by create, which MetadataNotifier
 * stores as lastMetaInfo and hands to observers. Equality looks only at the playing and skip flags
 * and the station and track ids, so it decides when an unforced update counts as a change. copy
 * makes a field-by-field clone, so a stored snapshot is a separate object from the one handed out.
 */
package com.samsung.radio.service.playback.remote.control;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.playback.PlaybackStub;
import com.samsung.radio.util.Logger;

/**
 * track data for restore meta data / cover art
 * 
 */
public final class TrackInfo implements Cloneable {
  private static final String TAG = TrackInfo.class.getSimpleName();

  private String trackId;
  private String stationId;
  private String playlistName;
  private String statusCode;
  private String playlistType;
  private String artistName;
  private String album;
  private String title;
  private String extra;
  private boolean playing = false;
  private boolean skipable = false;
  private boolean backSkipable = false;
  private boolean supportPrevious = false;
  /**
   * True unless create finds status code "03" with no track id.
   */
  private boolean hasSong;
  private boolean pending = false;

  @Override
  public Object clone() {
    return this.copy();
  }

  private TrackInfo() {
  }

  /**
   * The stub's getters answer under other names: getCurrentTrackArtist gives the station type,
   * getCurrentAudioUrl the station sub type, getCurrentStreamUrl the cover art URL,
   * getCurrentStationName the artist and getCurrentAlbumName the station name.
   */
  public static TrackInfo create(PlaybackStub client) {

    // Beyond the getters named above, album comes from getCurrentImageUrl, backSkipable from
    // isRepeatEnabled, skipable from isShuffleEnabled, and supportPrevious from the capabilities'
    // isStartable.
    TrackInfo info = new TrackInfo();
    info.trackId = client.getCurrentTrackId();
    info.stationId = client.getCurrentStationId();
    info.playlistName = client.getCurrentAlbumName();
    info.album = client.getCurrentImageUrl();
    info.backSkipable = client.isRepeatEnabled();
    info.playing = client.isPlaying2();
    info.skipable = client.isShuffleEnabled();
    info.title = client.getCurrentTrackTitle();
    info.artistName = client.getCurrentStationName();
    info.supportPrevious = client.getStubCapabilities().isStartable();
    info.hasSong = true;
    info.statusCode = client.getCurrentTrackArtist();
    info.playlistType = client.getCurrentAudioUrl();

    // hasSong is decided before the buffering placeholder below, so a buffering stub with status
    // "03" and no track id gets hasSong false yet a track id of "buffering".
    if ("03".equals(info.statusCode) && info.trackId == null) {
      info.hasSong = false;
    }

    // The placeholder id lets a buffering snapshot pass the track-id checks in MetadataNotifier
    // and LockScreenController instead of being treated as missing.
    if (client.isBuffering2() && info.trackId == null) {
      info.trackId = "buffering";
      Logger.info(TAG, "createInfo", "buffering. so add dummy id");
    }

    info.extra = client.getCurrentStreamUrl();
    return info;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
  }

  public boolean isPlaying() {
    return playing;
  }

  public boolean isSkipable() {
    return skipable;
  }

  public boolean isBackSkipable() {
    return backSkipable;
  }

  public boolean isSupportPrevious() {
    return supportPrevious;
  }

  public String getTrackId() {
    return trackId;
  }

  public String getStationId() {
    return stationId;
  }

  /**
   * For playlist type "103" or "102", this overwrites the stored name with a localized string on
   * each call; any other type returns the name taken from the stub.
   */
  public String getPlaylistName() {

    if ("103".equals(playlistType)) {
      playlistName = MusicRadioApp.getAppContext().getResources().getString(R.string.mr_playlist_free_playlist);
    } else if ("102".equals(playlistType)) {
      playlistName = MusicRadioApp.getAppContext().getResources().getString(R.string.mr_playlist_favourite_songs);
    }
    return playlistName;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public String getPlaylistType() {
    return playlistType;
  }

  public String getArtistName() {
    return artistName;
  }

  public String getTitle() {
    return title;
  }

  public String getExtra() {
    return extra;
  }

  public boolean hasSong() {
    return hasSong;
  }

  /**
   * @return TrackInfo
   */
  public TrackInfo copy() {
    // Object.clone copies fields by reference, which leaves the String fields shared but
    // unchangeable. Because the class implements Cloneable, the catch is not reached.
    try {
      return (TrackInfo) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      throw new AssertionError(); // CloneNotSupportedException
    }
  }

  @Override
  public String toString() {
    return "group - " + stationId + ", track - " + trackId + ", isPlaying - "
        + playing + ", skipable - " + skipable + ", hasSong - " + hasSong;
  }

  @Override
  public boolean equals(Object info) {

    // The identity check comes first, so an info with a null station id equals itself even though
    // isSameTrack would reject it.
    if (info == this) {
      return true;
    }
    if ((info instanceof TrackInfo) == false) {
      return false;
    }

    return isSameTrack((TrackInfo) info);
  }

  @Override
  public int hashCode() {
    // Adds the flag bits and id hashes to 527, so objects equal under isSameTrack get the same
    // value. For example, all flags false and both ids null gives 527.
    int result = 527;
    result += (this.isSkipable() ? 1 : 0) + (this.isPlaying() ? 1 : 0);
    result += (this.isBackSkipable() ? 1 : 0);
    result += (this.isSupportPrevious() ? 1 : 0);
    result += (stationId != null ? stationId.hashCode() : 0);
    result += (trackId != null ? trackId.hashCode() : 0);

    return result;
  }

  /**
   * Any difference in the skip, playing, back-skip or previous flags, or a null station or track
   * id on either side, makes the tracks different. Title, artist, playlist and extra are not
   * compared.
   */
  public boolean isSameTrack(TrackInfo info) {

    if (info == null) {
      Logger.error(TAG, "compare", "info is null");
      return false;
    }

    if (this.isSkipable() != info.isSkipable()) {
      Logger.info(TAG, "compare", "skipable is different - " + this.isSkipable());
      return false;
    }

    if (this.isPlaying() != info.isPlaying()) {
      Logger.info(TAG, "compare", "isPlaying is different - " + this.isPlaying());
      return false;
    }

    if (this.isBackSkipable() != info.isBackSkipable()) {
      Logger.info(TAG, "compare", "isBackSkipable is different - " + this.isBackSkipable());
      return false;
    }

    if (this.isSupportPrevious() != info.isSupportPrevious()) {
      Logger
          .info(TAG, "compare", "isSupportPrevious is different - " + this.isSupportPrevious());
      return false;
    }

    if (stationId == null || info.getStationId() == null) {
      Logger.info(TAG, "compare", "station is null");
      return false;
    }

    if (trackId == null || info.getTrackId() == null) {
      Logger.info(TAG, "compare", "track is null");
      return false;
    }

    if (stationId.equals(info.getStationId()) == false) {
      Logger.info(TAG, "compare", "station is different. before - " + stationId + ", after - "
          + info.getStationId());
      return false;
    }

    if (trackId.equals(info.getTrackId()) == false) {
      Logger.info(TAG, "compare", "track is different. before - " + trackId + ", after - "
          + info.getTrackId());
      return false;
    }

    return true;
  }
}
