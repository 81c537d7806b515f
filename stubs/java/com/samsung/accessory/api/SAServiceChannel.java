// Stand-in for the accessory framework's service channel (com.samsung.accessory.api.SAServiceChannel):
// one channel of a connection, bound to the peer endpoint that receives what is written on it.
package com.samsung.accessory.api;

public class SAServiceChannel {

    /** Events the framework reports on a channel. */
    public interface Callback {
        int onError(String channelKey, int channelError);

        int onRead(byte[] buffer, int dataBufSize, int offset);

        void onSpaceAvailable(boolean success);
    }

    /** Receiver of the packets written on a channel (the connected peer). */
    public interface Endpoint {
        void onPacket(int channelId, byte[] packet);
    }

    private final int id;
    private final Callback callback;
    private volatile Endpoint endpoint;

    public SAServiceChannel(int id, Callback callback) {
        this.id = id;
        this.callback = callback;
    }

    public int getId() {
        return id;
    }

    public Callback getCallback() {
        return callback;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }
}
