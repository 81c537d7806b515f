// Stand-in for the accessory framework's service connection
// (com.samsung.accessory.api.SAServiceConnection): the channels of one connection and its session.
package com.samsung.accessory.api;

import java.util.List;

public class SAServiceConnection {

    /** Events the framework reports on a connection. */
    public interface Callback {
        int onDisconnected();

        int onConnectionError(int error);
    }

    private final List<SAServiceChannel> channels;
    private final Callback callback;
    private String sessionId;

    public SAServiceConnection(List<SAServiceChannel> channels, Callback callback) {
        this.channels = channels;
        this.callback = callback;
    }

    public List<SAServiceChannel> getChannels() {
        return channels;
    }

    public Callback getCallback() {
        return callback;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
