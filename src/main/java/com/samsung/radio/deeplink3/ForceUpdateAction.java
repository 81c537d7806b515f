/*
 * Shows a forced update dialog built from the title, message and target values of a deep link URI,
 * where target is passed to the dialog as its popup type. The command is valid whenever target is
 * present; title and message may be null.
 */
package com.samsung.radio.deeplink3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.dialog.ForceUpdateMILKDialog;
import com.samsung.radio.util.Logger;

/**
  * @desc     Class of deep link command - ForceUpdatePopup
*/
public class ForceUpdateAction extends DeepLinkCommand {
    final static private String LOG_TAG = ForceUpdateAction.class.getSimpleName();

    /**
     * Read once in the constructor and passed unchanged to the dialog.
     */
    protected String title;
    protected String message;
    protected String targetType;

  public ForceUpdateAction(Handler handler, Context context, Uri uri) {
    super(handler, context, uri);

    title = DeepLinkUtils.getDeepLinkCmd("title", uri);
    message = DeepLinkUtils.getDeepLinkCmd("message", uri);
    targetType = DeepLinkUtils.getDeepLinkCmd("target", uri);
  }

  @Override
  public boolean isValid() {
    return !TextUtils.isEmpty(targetType);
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
    Logger.debug(getLogTag(), "startDeepLinkCmd", "Title(" + title + ") Body(" + message + ") TargetType("
        + targetType + ")");

    // Without a fragment manager no dialog appears, yet the handler still receives -999 in either
    // case.
    if (fragmentManager != null) {
      ForceUpdateMILKDialog dialog = new ForceUpdateMILKDialog();
      dialog.setDialogTitle(title);
      dialog.setDialogMessage(message);
      dialog.setDialogPopupType(targetType);
      dialog.show(fragmentManager, null);
    }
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
