/*
 * Wraps any link in an OpenLinkCommand, whatever its action, and runs it directly once the base
 * class's load, country and offline checks pass, without the prefetch wait.
 */
package com.samsung.radio.deeplink2;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.samsung.radio.deeplink3.DeepLinkCommand;
import com.samsung.radio.deeplink3.OpenLinkCommand;
import com.samsung.radio.fragment.RadioDialFragment;

public class StationDeepLinkHandler extends DeepLinkHandler {

    public StationDeepLinkHandler(Context context, FragmentManager fragmentManager, Uri deeplinkUri) {
        super(context, fragmentManager, deeplinkUri, true);
    }

    @Override
    protected void runDeepLink(RadioDialFragment fragment) {
        if (work != null) {
            work.execute(fragment);
        }
    }

    @Override
    protected String getLogTag() {
        return StationDeepLinkHandler.class.getSimpleName();
    }

    @Override
    protected DeepLinkCommand createWork(Handler handler, String action, Uri deeplinkUri) {
        // context here is the application context, set by the base constructor before createWork.
        return new OpenLinkCommand(handler, context, deeplinkUri);
    }

}
