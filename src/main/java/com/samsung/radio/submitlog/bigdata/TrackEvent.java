/*
 * Track event sent with type 1000. Its payload appends to the base fields the station, track,
 * album, artist, provider and play time fields, then the param named by the key, entry point,
 * offline mode and genre. BigDataLogger.logTrack creates it with the current page id as the key.
 */
package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;
import com.samsung.radio.util.ToastHelper;

public class TrackEvent extends AbstractBigDataEvent {
    protected final String key;

    TrackEvent(String key, String pageId, String eventId) {
        super(pageId, eventId);
        this.key = key;
    }

    @Override
    protected void doSend(BigDataLogManager sender) {
        if (sender != null) {
            String payload = buildPayload();
            sender.logEvent(getCode(), pageId, eventId, payload, key, params);
        }
    }

    /**
     * Same type code as share and premium events.
     */
    private int getCode() {
        return 1000;
    }

    private String buildPayload() {
        StringBuilder builder = new StringBuilder();
        appendFields(builder);
        return builder.toString();
    }

    /**
     * Track, album and artist ids go through ToastHelper.truncate with a limit of 35, and the
     * genre with 20. Provider type and play time are appended as given.
     */
    @Override
    protected void appendFields(StringBuilder builder) {
        super.appendFields(builder);
        builder.append("\u00b6");
        builder.append(getParam("StationID"));
        builder.append("\u00b6");
        builder.append(getParam("StationType"));
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("TrackID"), 35));
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("TrackAlbumID"), 35));
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("TrackArtistID"), 35));
        builder.append("\u00b6");
        builder.append(getParam("TrackProviderType"));
        builder.append("\u00b6");
        builder.append(getParam("TrackPlayTime"));
        builder.append("\u00b6");
        // The key is the previous page id, so this appends the param stored under that name, or an
        // empty field when there is none.
        builder.append(getParam(key));
        builder.append("\u00b6");
        builder.append(getParam("EntryPoint"));
        builder.append("\u00b6");
        builder.append(getParam("OfflineMode"));
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("GenreId"), 20));
    }
}
