/*
 * Turns an update action, in any letter case, into a ForceUpdateAction and runs it directly once
 * the base class's load, country and offline checks pass; any other or missing action gives no
 * command, so runDeepLink does nothing.
 */
package com.samsung.radio.deeplink2;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.radio.deeplink3.DeepLinkCommand;
import com.samsung.radio.deeplink3.ForceUpdateAction;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.util.Logger;

public class UpdateDeepLinkHandler extends DeepLinkHandler {

    public UpdateDeepLinkHandler(Context context, FragmentManager fragmentManager, Uri deeplinkUri) {
        super(context, fragmentManager, deeplinkUri, true);
    }

    @Override
    protected void runDeepLink(RadioDialFragment fragment) {
        // Null when the action was not update or the link was incomplete.
        if (work != null) {
            work.execute(fragment);
        }
    }

    @Override
    protected String getLogTag() {
        return UpdateDeepLinkHandler.class.getSimpleName();
    }

    @Override
    protected DeepLinkCommand createWork(Handler handler, String action, Uri deeplinkUri) {
        final DeepLinkCommand command;
        // A missing action, URI or handler gives no command, so isWorkReady reports false.
        if (TextUtils.isEmpty(action) || deeplinkUri == null || handler == null) {
            Logger.error(getLogTag(), "produceDeepLinkWork", "Entry is empty");
            command = null;
        } else if (action.equalsIgnoreCase("update")) {
            command = new ForceUpdateAction(handler, context, deeplinkUri);
        } else {
            command = null;
        }
        return command;
    }

}
