// Stand-in for the accessory framework's service description
// (com.samsung.accessory.api.SAServiceDescription): the channels a service connection opens.
package com.samsung.accessory.api;

import java.util.ArrayList;
import java.util.List;

public class SAServiceDescription {

    private final List<SAServiceChannelDescription> channels = new ArrayList<SAServiceChannelDescription>();

    public SAServiceDescription(int... channelIds) {
        for (int id : channelIds) {
            channels.add(new SAServiceChannelDescription(id));
        }
    }

    public List<SAServiceChannelDescription> getChannels() {
        return channels;
    }
}
