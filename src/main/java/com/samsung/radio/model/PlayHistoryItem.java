package com.samsung.radio.model;

import com.samsung.radio.service.playback.event.PlaybackState;
import com.samsung.radio.util.ServerTime;

/**
 * This receiver class contains information passed in after a {@link Track} has
 * been played.
 * 
 */
public class PlayHistoryItem {

    /**
     * The id of the item or {@link Track}
     */
    private String itemId;

    /**
     * The type of item that was played
     */
    private String itemType;

    /**
     * The source of the item, such as the name of the station
     */
    private String source;

    /**
     * The time at which this track began playing
     */
    private long startTime;

    /**
     * The time spent playing this before changing to the next track
     */
    private int elapsedTime;

    /**
     * The timestamp for when this item was played
     */
    private long timestamp;

    /**
     * elapsedTime is the playback position when this is called.
     */
    public static PlayHistoryItem fromPlayback(PlaybackState playback, String sourceName) {
        return fromTrack(playback.getTrack(), sourceName, playback.getPosition());
    }

    public static PlayHistoryItem fromTrack(Track track, String sourceName, int elapsedTime) {
        // The station id becomes itemId and the track id becomes itemType. The track offset is
        // recorded as startTime.
        return createWithTimes(track.getStationId(), track.getTrackId(), sourceName,
                track.getOffset(),
                elapsedTime, ServerTime.getTimeMillisOrDevice(true));
    }

    /**
     * Creates an item stamped with the current time.
     * 
     * @param itemId
     * @param itemType
     * @param source
     * @return new instance of {@link com.samsung.radio.model.PlayHistoryItem}
     */

    public static PlayHistoryItem create(String itemId,
            String itemType,
            String source) {
        PlayHistoryItem item = new PlayHistoryItem();
        item.itemId = itemId;
        item.itemType = itemType;
        item.source = source;
        // Timestamps come from ServerTime, falling back to device time.
        item.timestamp = ServerTime.getTimeMillisOrDevice(true);
        return item;
    }

    public static PlayHistoryItem createWithTimes(String itemId,
            String itemType,
            String source,
            long startTime,
            int elapsedTime,
            long timestamp) {
        PlayHistoryItem item = create(itemId, itemType, source);
        item.startTime = startTime;
        item.elapsedTime = elapsedTime;
        // This overrides the current-time stamp set by create() with the caller's value.
        item.timestamp = timestamp;
        return item;
    }

    /**
     * @return the itemId
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * @return the itemType
     */
    public String getItemType() {
        return itemType;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @return the elapsedTime
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The label "id" prints itemType and the label "type" prints source; itemId is not
        // printed.
        return "id - " + getItemType() + ", type - " + getSource() + ", start - " + getStartTime()
                + ", elapsed - " + getElapsedTime() + ", timestamp - " + getTimestamp()
                + ", " + ServerTime.formatTime(getTimestamp());
    }

}
