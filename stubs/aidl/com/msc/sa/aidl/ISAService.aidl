// Stand-in for the device account app's sign-in service interface (not served): only what the app calls.
package com.msc.sa.aidl;

import android.os.Bundle;
import com.msc.sa.aidl.ISACallback;

interface ISAService {
    String registerCallback(String clientId, String clientSecret, String packageName, ISACallback callback);
    boolean unregisterCallback(String registrationCode);
    boolean requestAccessToken(int requestId, String registrationCode, in Bundle data);
}
