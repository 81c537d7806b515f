/*
 * Builds a TargetDeepLinkCommand from the link for any action and executes it straight after the
 * base class's load, country and offline checks, skipping the service and prefetch wait; the base
 * constructor still binds the services.
 */
package com.samsung.radio.deeplink2;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.samsung.radio.deeplink3.DeepLinkCommand;
import com.samsung.radio.deeplink3.TargetDeepLinkCommand;
import com.samsung.radio.fragment.RadioDialFragment;

public class DirectDeepLinkHandler extends DeepLinkHandler {

    private static final String TAG = DirectDeepLinkHandler.class.getSimpleName();

    public DirectDeepLinkHandler(Context context, FragmentManager fragmentManager, Uri deeplinkUri) {
        super(context, fragmentManager, deeplinkUri, true);
    }


    /**
     * The command runs on the caller's thread as soon as loading is done.
     */
    @Override
    protected void runDeepLink(RadioDialFragment fragment) {
        if (work != null) 
            work.execute(fragment);
    }


    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected DeepLinkCommand createWork(Handler newHandler, String action, Uri deeplinkUri) {
        // The action is ignored; newHandler is the base handler, so the command's messages reach
        // the base's message switch.
        return new TargetDeepLinkCommand(newHandler, context, deeplinkUri);
    }
}
