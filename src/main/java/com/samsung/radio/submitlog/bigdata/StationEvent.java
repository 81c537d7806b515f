/*
 * Station event sent with type 3000 that appends station id and type, offline mode, genre and
 * track id to the base fields.
 */
package com.samsung.radio.submitlog.bigdata;

import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;
import com.samsung.radio.util.ToastHelper;

public class StationEvent extends AbstractBigDataEvent {
    protected final String key;

    StationEvent(String key, String pageId, String eventId) {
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
     * Type 3000 is the same code that page views use; track, share and premium events use 1000.
     */
    private int getCode() {
        return 3000;
    }

    private String buildPayload() {
        StringBuilder builder = new StringBuilder();
        appendFields(builder);
        return builder.toString();
    }

    /**
     * Genre goes through ToastHelper.truncate with a limit of 20, and the track id with 35. A
     * missing param still yields an empty field, so positions stay fixed.
     */
    @Override
    protected void appendFields(StringBuilder builder) {
        super.appendFields(builder);
        builder.append("\u00b6");
        builder.append(getParam("StationID"));
        builder.append("\u00b6");
        builder.append(getParam("StationType"));
        builder.append("\u00b6");
        builder.append(getParam("OfflineMode"));
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("GenreId"), 20));
        builder.append("\u00b6");
        builder.append(ToastHelper.truncate(getParam("TrackID"), 35));
    }
}
