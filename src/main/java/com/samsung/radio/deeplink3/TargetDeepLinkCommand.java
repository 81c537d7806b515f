/*
 * Opens an app screen or menu named by the link's target query value instead of playing anything.
 * isValid accepts only 14 known target names, and execute maps each one to a drawer menu on the
 * given RadioDialFragment, some only when a feature is supported, then sends -999 to end the
 * command at once. No handler messages or service results are used: handleMessage returns false,
 * onResult does nothing and shouldFinish returns false.
 */
package com.samsung.radio.deeplink3;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.SendErrorReportDialog;
import com.samsung.radio.util.SupportLauncher;

public class TargetDeepLinkCommand extends DeepLinkCommand{
    private static final String TAG = TargetDeepLinkCommand.class.getSimpleName();
    private String target;
    private String targetId;

    public TargetDeepLinkCommand(Handler handler, Context context, Uri uri) {
        super(handler, context, uri);
        // targetid is used only by the editstation target.
        this.target = DeepLinkUtils.getDeepLinkCmd("target", uri);
        this.targetId = DeepLinkUtils.getDeepLinkCmd("targetid", uri);
    }

    @Override
    public boolean isValid() {
        // An absent or empty target is rejected before the name check.
        if(TextUtils.isEmpty(this.target)){
            return false;
        }

        // Matching is exact and case-sensitive, so a target written as CreateStation is rejected.
        if(!(TextUtils.equals("createstation", this.target)
                || TextUtils.equals("customizedial", this.target)
                || TextUtils.equals("managemystations", this.target)
                || TextUtils.equals("history", this.target)
                || TextUtils.equals("favoritesongs", this.target)
                || TextUtils.equals("editstation", this.target)
                || TextUtils.equals("lyricsong", this.target)
                || TextUtils.equals("announcement", this.target)
                || TextUtils.equals("csandfaq", this.target)
                || TextUtils.equals("senderrorreport", this.target)
                || TextUtils.equals("gopremium", this.target)
                || TextUtils.equals("promotion", this.target)
                || TextUtils.equals("merchandise", this.target)
                || TextUtils.equals("settings", this.target))){
            return false;
        }

        return true;
    }

    @Override
    public void execute(RadioDialFragment fragment) {
        this.dialogFragment = fragment;
        if (TextUtils.equals("createstation", this.target)) {
            // Support for either create-station feature is enough.
            if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStation)|| MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
                dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.CREATE_STATION, "");
            }
        } else if (TextUtils.equals("managemystations", this.target)) {
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.MANAGEMENT_STATION,"");
        } else if (TextUtils.equals("customizedial", this.target)) {
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.CUSTOMIZE_DIAL,"");
        } else if (TextUtils.equals("favoritesongs", this.target)){
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.VIEW_FAVORITE_SONGS,"");
        } else if(TextUtils.equals("history", this.target)){
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.VIEW_PLAY_HISTORY,"");
        } else if(TextUtils.equals("editstation", this.target)){
            // An empty targetid is passed on as an empty string.
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.EDIT_STATION,TextUtils.isEmpty(this.targetId) ? "" : this.targetId);
        } else if(TextUtils.equals("lyricsong", this.target)){
            if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Lyrics)) {
                dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.LYRICS_SONG,"");
            }
        } else if(TextUtils.equals("announcement", this.target)){
            if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Announcement)) {
                dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.ANNOUNCEMENT,"");
            }
        } else if(TextUtils.equals("gopremium", this.target)){
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.VIEW_SUBSCRIPTION_DETAIL,"");
        } else if(TextUtils.equals("settings", this.target)){
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.SETTINGS,"");
        } else if(TextUtils.equals("csandfaq", this.target)){
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.VIEW_HELP_SUPPORTS, "");
            // Help and support opens the menu and also a support page through SupportLauncher,
            // with the argument 2.
            SupportLauncher.openPage(this.context.getApplicationContext(), 2);
        } else if(TextUtils.equals("senderrorreport", this.target)){
            // Opens the help menu, then adds a SendErrorReportDialog only when no fragment is
            // found under the tag it looks up; commitAllowingStateLoss lets the transaction commit
            // even after the activity state has been saved.
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.VIEW_HELP_SUPPORTS, "");
            DialogFragment dialog = (DialogFragment) this.fragmentManager.findFragmentByTag("SendErrorReportDialog");
            if(dialog == null){
                dialog = new SendErrorReportDialog();
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                ft.add(dialog, "SEND_ERROR_REPORT_DIALOG_FRAGMENT_TAG");
                ft.commitAllowingStateLoss();
            }
        } else if(TextUtils.equals("promotion", this.target)){
            dialogFragment.deepLinkMoveToMenu(OnJumpToDrawerMenuListener.DrawerMenu.VIEW_PROMOTION,"");
        } else if(TextUtils.equals("merchandise", this.target)){
            // The only target that uses a separate fragment call instead of deepLinkMoveToMenu.
            dialogFragment.deepLinkOpenExhibitionMenu();
        }

        // Sent for every target, including ones that opened nothing.
        this.handler.sendEmptyMessage(-999);
    }

    @Override
    public boolean shouldFinish() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
