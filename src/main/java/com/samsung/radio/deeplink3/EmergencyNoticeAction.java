/*
 * Shows an emergency notice dialog described by the title, message, type and link values of a deep
 * link URI, and closes the app when the user answers it. Only type is required for the command to
 * be valid. execute hides any buffering progress, shows the dialog through the inherited fragment
 * manager and posts -999 to the handler right away, before the user has responded.
 */
package com.samsung.radio.deeplink3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.NoticeEmergencyDialog;
import com.samsung.radio.platform.device.NetworkUtils;

/**
  * @desc     Class of deep link command - EmergencyNotice
*/
public class EmergencyNoticeAction extends DeepLinkCommand {
    final static private String LOG_TAG = EmergencyNoticeAction.class.getSimpleName();

    protected String title;
    protected String message;
    protected String type;
    protected String link;

  public EmergencyNoticeAction(Handler handler, Context context, Uri uri) {
    super(handler, context, uri);

    title = DeepLinkUtils.getDeepLinkCmd("title", uri);
    message = DeepLinkUtils.getDeepLinkCmd("message", uri);
    type = DeepLinkUtils.getDeepLinkCmd("type", uri);
    link = DeepLinkUtils.getDeepLinkCmd("link", uri);
  }


  @Override
  public boolean isValid() {
    return !TextUtils.isEmpty(type);
  }

  @Override
  public boolean shouldFinish() {
    return false;
  }

  @Override
  protected String getLogTag() {
    return LOG_TAG;
  }

  @Override
  public void execute(RadioDialFragment dialogFragment) {
    this.dialogFragment = dialogFragment;
    // The fragment is optional; with null the progress step is skipped.
    if (this.dialogFragment != null) {
      this.dialogFragment.hideBufferingProgress();
    }

    NoticeEmergencyDialog dialog = new NoticeEmergencyDialog(title, message, type);
    dialog.setEmergencyNoticePopupListener(new NoticeEmergencyDialog.EmergencyNoticePopupListener() {

      // Both buttons end in exit, which requires the context to be a MusicRadioBaseActivity or the
      // cast throws.
      @Override
      public void onDialogPositiveClick() {
        ((MusicRadioBaseActivity) context).exit();
      }

      @Override
      public void onDialogMoreClick() {
        // A missing or empty link skips the browser but still exits.
        if (!TextUtils.isEmpty(link)) {
          NetworkUtils.openUrlInBrowser(context, link);
        }
        ((MusicRadioBaseActivity) context).exit();
      }

    });
    // show returns at once, so the handler message below is sent before either button is pressed.
    dialog.show(fragmentManager, null);
    // notify the handler
    handler.sendEmptyMessage(-999);

  }


  @Override
  public boolean handleMessage(Message msg) {
    return false;
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent intent) {
  }
}
