// Stand-in for the accessory framework's adapter (com.samsung.accessory.api.SAAdapter): the handle
// the SDK passes to the framework client; here the framework is the in-process FrameworkClient.
package com.samsung.accessory.api;

public class SAAdapter {

    /** Result of a service connection request: the session id, or null when it was refused. */
    public interface ConnectionResultCallback {
        void onResult(String session);
    }
}
