// Stand-in for the accessory SDK's channel manager (an SDK internal): creates channels and writes
// packets on them to the peer endpoint the framework bound them to.
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;

import java.util.Arrays;

/**
 * One shared instance makes the channels. write copies the slice to the endpoint bound to the
 * channel, and returns false once there is none, as after releaseChannel. The adapter is ignored.
 */
final class ServiceChannelManager {

    private static final ServiceChannelManager INSTANCE = new ServiceChannelManager();

    static ServiceChannelManager getInstance() {
        return INSTANCE;
    }

    /** The receiver handed to the framework for a channel; it names the channel. */
    static final class ChannelReceiver extends ResultReceiver {
        final SAServiceChannel channel;

        ChannelReceiver(SAServiceChannel channel) {
            super(null);
            this.channel = channel;
        }
    }

    SAServiceChannel createChannel(int id, SAAdapter adapter, SAServiceChannel.Callback callback) {
        return new SAServiceChannel(id, callback);
    }

    ResultReceiver getResultReceiver(SAServiceChannel channel) {
        return new ChannelReceiver(channel);
    }

    int getChannelId(SAServiceChannel channel) {
        return channel.getId();
    }

    /**
     * @return false when the channel has no peer to take the packet
     */
    boolean write(SAServiceChannel channel, byte[] array, int offset, int length) {
        SAServiceChannel.Endpoint endpoint = channel.getEndpoint();
        if (endpoint == null) {
            return false;
        }
        endpoint.onPacket(channel.getId(), Arrays.copyOfRange(array, offset, offset + length));
        return true;
    }

    void releaseChannel(SAServiceChannel channel) {
        channel.setEndpoint(null);
    }
}
