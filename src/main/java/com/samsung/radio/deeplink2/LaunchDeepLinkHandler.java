/*
 * Maps the launch and emergency actions, ignoring case, to DeepLinkAction and
 * EmergencyNoticeAction, and runs the chosen command straight after the base class's load, country
 * and offline checks, without the service and prefetch wait.
 */
package com.samsung.radio.deeplink2;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.radio.deeplink3.DeepLinkAction;
import com.samsung.radio.deeplink3.DeepLinkCommand;
import com.samsung.radio.deeplink3.EmergencyNoticeAction;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.util.Logger;

public class LaunchDeepLinkHandler extends DeepLinkHandler {

    private static final String TAG = LaunchDeepLinkHandler.class.getSimpleName();

    public LaunchDeepLinkHandler(Context context, FragmentManager fragmentManager, Uri deeplinkUri) {
        super(context, fragmentManager, deeplinkUri, true);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void runDeepLink(RadioDialFragment fragment) {
        // Null when the action was neither launch nor emergency or the link was incomplete, in
        // which case nothing runs.
        if (work != null) {
            work.execute(fragment);
        }
    }

    @Override
    protected DeepLinkCommand createWork(Handler handler, String action, Uri uri) {
        final DeepLinkCommand command;
        // A missing action, URI or handler gives no command, so isWorkReady is false.
        if (TextUtils.isEmpty(action) || uri == null || handler == null) {
            Logger.error(TAG, "produceDeepLinkWork", "Entry is empty");
            command = null;
        } else if (action.equalsIgnoreCase("launch")) {
            // activity is already set because the base constructor assigns it before calling
            // createWork.
            command = new DeepLinkAction(handler, activity, uri);
        } else if (action.equalsIgnoreCase("emergency")) {
            command = new EmergencyNoticeAction(handler, activity, uri);
        } else {
            command = null;
        }
        return command;
    }

}
