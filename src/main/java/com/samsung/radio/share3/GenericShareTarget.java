/*
 * Shares a station as plain text through the platform's ACTION_SEND intent, either through a
 * chooser or directly to a given app component. Both paths join the dialog text and, when present,
 * the extra text on a new line. They then start the activity and log a share event under the same
 * label.
 */
package com.samsung.radio.share3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.samsung.radio.cn.R;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.util.Logger;

public class GenericShareTarget extends ShareHandler {

    private final static String logTag = GenericShareTarget.class.getSimpleName();

    public GenericShareTarget(Activity actv) {
        super(actv);
    }

    public GenericShareTarget(ShareDialogHost host) {
        super(host);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void share(ShareData data) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        StringBuffer sb = new StringBuffer();
        // A null extra text is skipped, so the text then ends with the newline after the dialog
        // text.
        sb.append(data.getDialogText()).append("\n");
        String extra = data.getExtraText();

        if (extra != null) {
            sb.append(extra);
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, appContext.getString(R.string.mr_share_menu_item)));
        logShareEvent("Share via", data);
    }

    public void shareToComponent(ShareData data, ComponentName compName) {
        Logger.debug(logTag, "share", "Share station via 3party apps directly.");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // An explicit component sends straight to that app with no chooser shown.
        sendIntent.setComponent(compName);

        StringBuffer sb = new StringBuffer();
        sb.append(data.getDialogText()).append("\n");
        String extra = data.getExtraText();

        if (extra != null) {
            sb.append(extra);
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
        logShareEvent("Share via", data);
    }

    @Override
    public int getPlatformId() {
        // 1005 is not one of the cases in ShareTextProvider.buildShareText, so this platform gets
        // the default station text there.
        return 1005;
    }

    @Override
    public void doShare(ShareData data) {
    }
}
