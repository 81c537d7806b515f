/*
 * Playback request whose parameter getters return fixed values, so the URL built by the base
 * appendParams uses them instead of login, device and settings state; station id, user id and
 * finetune still come from the base fields.
 */
package com.samsung.radio.net.request;

public class DefaultPlaybackRequest extends PlaybackRequest {

    @Override
    protected String getAccessToken() {
        return "ACCESS_TOKEN_PLACEHOLDER";
    }

    @Override
    protected String getShopId() {
        return "2";
    }

    @Override
    protected String getDeviceId() {
        return "SM-G901F";
    }

    @Override
    protected String getStationType() {
        return "01";
    }

    @Override
    protected String getBitrate() {
        return "64000";
    }

    @Override
    protected String getCodec() {
        return "aac";
    }

    @Override
    protected String getUniqueId() {
        return "UNIQUE_ID_PLACEHOLDER";
    }

    @Override
    protected String getAdultFlag() {
        return "0";
    }

    @Override
    protected String getExplicitFlag() {
        return "0";
    }

    @Override
    protected int getTrackCount() {
        return 50;
    }

    protected DefaultPlaybackRequest() {
        // Calls the eight-argument base constructor, so api type and target id are 0 and the
        // listener and station fields are null.
        super(0, 0, null, null, null, null, null, null);
    }

}
