// Stand-in for the accessory SDK's service description accessor (an SDK internal).
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * Returns the description's own channel list, with no further lookup.
 */
final class ServiceDescriptionHelper {

    private static final ServiceDescriptionHelper INSTANCE = new ServiceDescriptionHelper();

    static ServiceDescriptionHelper getInstance() {
        return INSTANCE;
    }

    List<SAServiceChannelDescription> getChannelDescriptions(SAServiceDescription description) {
        return description.getChannels();
    }
}
