/*
 * Immutable value object for one big data log: every field is set once in the constructor and read
 * back through getters. getBody turns five of the fields into a JSON string. interactionType and
 * termsVersion have no getters and reach callers only through getBody. The type, feature id,
 * priority, user, product, version, activity and timestamp are not part of the body.
 */
package com.samsung.radio.submitlog.bigdata.send;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One big data log as queued by BigDataLogManager and sent through DlcClient. The log type is
 * 1000 (normal), 2000 (urgent), 3000 (summary) or 4000 (not sent).
 */
public class BigDataLogEntry {

    private final int logType;
    private final String featureId;
    private final String priority;
    private final String entryPoint;
    private final String userId;
    private final String productSaid;
    private final String version;
    private final String activity;
    private final String inputType;
    private final String interactionType;
    private final String trackId;
    private final String termsVersion;
    /**
     * The timestamp is stored exactly as given; this class neither checks nor converts it.
     */
    private final long clientTimestamp;

    public BigDataLogEntry(int logType, String featureId, String priority, String entryPoint, String userId,
            String productSaid, String version, String activity, String inputType, String interactionType,
            String trackId, String termsVersion, long clientTimestamp) {
        this.logType = logType;
        this.featureId = featureId;
        this.priority = priority;
        this.entryPoint = entryPoint;
        this.userId = userId;
        this.productSaid = productSaid;
        this.version = version;
        this.activity = activity;
        this.inputType = inputType;
        this.interactionType = interactionType;
        this.trackId = trackId;
        this.termsVersion = termsVersion;
        this.clientTimestamp = clientTimestamp;
    }

    public int getLogType() {
        return logType;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getPriority() {
        return priority;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductSaid() {
        return productSaid;
    }

    public String getVersion() {
        return version;
    }

    public String getActivity() {
        return activity;
    }

    public String getInputType() {
        return inputType;
    }

    public String getTrackId() {
        return trackId;
    }

    public long getClientTimestamp() {
        return clientTimestamp;
    }

    /** The log body: entry point, input and interaction type, track and terms version as JSON. */
    public String getBody() {
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so a missing field is left
            // out of the body rather than written as null.
            body.put("EntryPoint", entryPoint);
            body.put("InputType", inputType);
            body.put("InteractionType", interactionType);
            body.put("TrackId", trackId);
            body.put("TermsVersion", termsVersion);
        } catch (JSONException e) {
            // A JSONException only prints its stack trace, and the fields put before it are still
            // returned.
            e.printStackTrace();
        }
        return body.toString();
    }
}
