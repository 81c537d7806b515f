/*
 * Base class for the share targets in this package. A subclass supplies initialize, its platform
 * id and doShare, and its share method can route through showShareEditDialog. That dialog's
 * positive button stores the edited text as the message and then calls doShare. The activity
 * constructors set activity and the application context and then call initialize, while the
 * no-argument constructor sets only appContext and leaves activity null. logShareEvent sends one
 * analytics event with the platform name and the data's deep link and station.
 */
package com.samsung.radio.share3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.deeplink.DeepLinkHandler;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share.ShareEditDialog;
import com.samsung.radio.submitlog.AnalyticsLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the share targets: holds the activity and application context, runs initialize when
 * made, shows the edit dialog before doShare and logs the share.
 */
public abstract class ShareHandler implements ShareProvider {

    /**
     * Host for dialogs and for starting activities; it stays null when the no-argument constructor
     * is used.
     */
    protected Activity activity;

    protected Context appContext;

    public ShareHandler() {
        appContext = MusicRadioApp.getAppContext();
    }

    public ShareHandler(Activity actv) {
        activity = actv;
        appContext = actv.getApplicationContext();
        // This runs before the subclass constructor body and before subclass field initializers,
        // so subclass fields are not yet assigned when initialize runs.
        initialize();
    }

    public ShareHandler(ShareDialogHost host) {
        // The host must return a non-null activity, because the chained constructor calls
        // getApplicationContext on it.
        this(host.getHostActivity());
    }

    public abstract void initialize();

    public abstract void share(ShareData data);

    public abstract int getPlatformId();

    public abstract void doShare(ShareData data);

    /**
     * Lets the user edit the text; the edited text becomes the message that doShare sends.
     */
    protected void showShareEditDialog(final ShareData data, String label) {
        final ShareEditDialog dialog = new ShareEditDialog(getPlatformId(), data.getTrackTitle(),
                data.getArtistName(), data.getImageUrl());
        dialog.setTitle(label);
        // A message that is already set, for example by an earlier edit of the same data, is shown
        // instead of the default dialog text.
        dialog.setInitialText(data.getMessage() != null ? data.getMessage() : data.getDialogText());
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text replaces the message before doShare reads it, and the dialog is
                // dismissed only after doShare returns.
                data.setMessage(dialog.getText());
                doShare(data);
                dialog.dismiss();
            }
        });
        // This uses the platform FragmentManager of activity, so it needs one of the activity
        // constructors.
        dialog.show(activity.getFragmentManager(), ShareEditDialog.class.getSimpleName());
    }

    protected void logShareEvent(String platform, ShareData data) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SharePlatform", platform);
        // HashMap accepts null values, so a missing deep link, station id or station name is
        // passed on as null.
        params.put("ShareDeepLinkCMD", data.getDeeplink());
        params.put("StationId", data.getStationId());
        params.put("StationName", data.getStationName());
        AnalyticsLogger.getInstance(appContext).logShareEvent("1000", "2206", params,
                new ArrayList<DeepLinkHandler.StationSeed>());
    }
}
