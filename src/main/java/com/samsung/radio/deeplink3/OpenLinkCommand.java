/*
 * Opens the announcement list, an in-app web page or the external browser, picked by the link's
 * "target" parameter. `isValid` accepts only those three targets, and webview or browser also need
 * an http or https link. `execute` then dispatches on the target and posts -999 to the handler on
 * every path. This command makes no service calls, so `onResult` and `handleMessage` do nothing.
 */
package com.samsung.radio.deeplink3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.AnnouncementsActivity;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.util.Logger;

public class OpenLinkCommand extends DeepLinkCommand {
    private static final String LOG_TAG = OpenLinkCommand.class.getSimpleName();
        
    protected String target;
    protected String link;

    public OpenLinkCommand(Handler handler, Context context, Uri uri) {
        super(handler, context, uri);
        
        target = DeepLinkUtils.getDeepLinkCmd("target", uri);
        link = DeepLinkUtils.getDeepLinkCmd("link", uri);
    }

    public boolean shouldFinish() {
        return false;
    }
    

    @Override
    public boolean isValid() {
        // For example, "list" passes whatever the link is, while "browser" with an ftp link fails
        // because its scheme is neither http nor https.
        return !TextUtils.isEmpty(target) 
                && (TextUtils.equals("webview", target) || TextUtils.equals("browser", target) || TextUtils.equals("list", target))
                && ((!TextUtils.equals("webview", target) && !TextUtils.equals("browser", target)) || isWebLink(link));
    }

    private static boolean isWebLink(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        // The scheme is compared case-insensitively, so "HTTPS" is accepted.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void execute(RadioDialFragment dialog) {
        dialogFragment = dialog;
        
        Logger.debug(getLogTag(), "startDeepLinkCmd", "Target(" + target + ") Link(" + link + ")");
        
        if (TextUtils.equals("list", target)) {
            // If the announcement feature is off, nothing opens, but -999 is still posted below.
            if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Announcement)) {
                dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.ANNOUNCEMENT, "");
            }
        }
        else if (TextUtils.equals("webview", target)) {
            Intent intent = new Intent(context, AnnouncementsActivity.class);
            // `FLAG_ACTIVITY_NEW_TASK` is required because the activity is started from the
            // application context rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("web_url", link);
            context.getApplicationContext().startActivity(intent);
        }
        else {
            NetworkUtils.openUrlInBrowser(context, link);
        }
        
        // Reached from every branch, so the command ends right after dispatching.
        handler.sendEmptyMessage(-999);
    }


    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        
        return handled;
    }


    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

}
