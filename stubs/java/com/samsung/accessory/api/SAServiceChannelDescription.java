// Stand-in for the accessory framework's channel description
// (com.samsung.accessory.api.SAServiceChannelDescription): the id of one channel of a service.
package com.samsung.accessory.api;

public class SAServiceChannelDescription {

    private final int channelId;

    public SAServiceChannelDescription(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }
}
