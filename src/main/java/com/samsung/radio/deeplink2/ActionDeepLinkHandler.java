/*
 * Builds the command for an action-style deep link from its action value, ignoring case: play or
 * launch gives a StationDeepLinkCommand, add or addplay a PlayStationCommand, and create or
 * createplay a CreateStationCommand. It does not override runDeepLink, so the base class waits for
 * the services and any prefetch before executing the command.
 */
package com.samsung.radio.deeplink2;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.radio.deeplink3.CreateStationCommand;
import com.samsung.radio.deeplink3.DeepLinkCommand;
import com.samsung.radio.deeplink3.PlayStationCommand;
import com.samsung.radio.deeplink3.StationDeepLinkCommand;
import com.samsung.radio.fragment.dialog.CreateStationByShare;
import com.samsung.radio.util.Logger;

public class ActionDeepLinkHandler extends DeepLinkHandler {

    private static final String TAG = ActionDeepLinkHandler.class.getSimpleName();

    public ActionDeepLinkHandler(Context context, FragmentManager fragmentManager, Uri deeplinkUri) {
        super(context, fragmentManager, deeplinkUri, true);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected DeepLinkCommand createWork(Handler handler, String action, Uri deeplinkUri) {
        final StationDeepLinkCommand command;
        // A missing action, URI or handler gives no command, so isWorkReady reports false.
        if (TextUtils.isEmpty(action) || deeplinkUri == null || handler == null) {
            Logger.error(TAG, "produceDeepLinkWork", "Entry is empty");
            command = null;
        } else if (action.equalsIgnoreCase("play")
                || action.equalsIgnoreCase("launch")) {
            command = new StationDeepLinkCommand(handler, action, context,
                    deeplinkUri);
        } else if (action.equalsIgnoreCase("add")
                || action.equalsIgnoreCase("addplay")) {
            command = new PlayStationCommand(handler, action, context,
                    deeplinkUri);
        } else if (action.equalsIgnoreCase("create")
                || action.equalsIgnoreCase("createplay")) {
            command = new CreateStationCommand(handler, action, context,
                    deeplinkUri);
        } else {
            // Any other action also gives no command.
            command = null;
        }
        return command;
    }

    @Override
    public CreateStationByShare.ICreateStationByShare  getCreateStationByShare() {
         // The share callback is exposed only when the command is a create-type command; otherwise
         // this is null.
         return (work != null && (work instanceof CreateStationCommand)) ? work.getShareCallback() : null;
     }
}
