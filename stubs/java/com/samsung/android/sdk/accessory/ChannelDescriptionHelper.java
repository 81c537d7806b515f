// Stand-in for the accessory SDK's channel description accessor (an SDK internal).
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAServiceChannelDescription;

final class ChannelDescriptionHelper {

    private static final ChannelDescriptionHelper INSTANCE = new ChannelDescriptionHelper();

    static ChannelDescriptionHelper getInstance() {
        return INSTANCE;
    }

    int getChannelId(SAServiceChannelDescription description) {
        return description.getChannelId();
    }
}
