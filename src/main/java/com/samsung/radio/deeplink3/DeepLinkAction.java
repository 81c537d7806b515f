/*
 * Turns a deep link URI into an action that sends the user to a web page: the constructor reads
 * the target and link query values, isValid accepts only a non-empty link and a target of webview,
 * browser or application, and execute dispatches on the target. A webview target is forwarded as a
 * UI update broadcast carrying the link. A browser target opens the link externally. Every
 * recognised target then posts the empty message -999 to the shared handler.
 */
package com.samsung.radio.deeplink3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.deeplink.DeepLinkUtils;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.util.Logger;

/**
  * @file    DeepLinkAction.java
  * @desc    Class of deep link command - DeepLinkPopup
*/
public class DeepLinkAction extends DeepLinkCommand {
    final static private String LOG_TAG = DeepLinkAction.class.getSimpleName();

    protected String target;
    protected String link;

  /**
   * Both values come straight from the URI and may be null or empty; nothing is checked until
   * isValid.
   */
  public DeepLinkAction (Handler handler, Context context, Uri uri) {
    super(handler, context, uri);

    target = DeepLinkUtils.getDeepLinkCmd("target", uri);
    link = DeepLinkUtils.getDeepLinkCmd("link", uri);
  }

  @Override
  public boolean isValid() {
    return !TextUtils.isEmpty(target) && !TextUtils.isEmpty(link)
        && (target.equalsIgnoreCase("webview") || target.equalsIgnoreCase("browser") || target
            .equalsIgnoreCase("application"));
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
    Logger.debug(getLogTag(), "startDeepLinkCmd",
        "LinkType(" + target + ") URL(" + link + ")");

    // Only the exact lowercase spellings reach a branch; any other value is logged and the method
    // returns before the handler is notified.
    if ("webview".equals(target)) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_ATTACH_DATA);
      intent.addCategory("com.samsung.radio.category.UI_UPDATE");
      intent.setData(Uri.parse("radio://com.samsung.radio.main-page/show_promotion"));
      // The URL travels as the web_url extra, while the data URI only selects the promotion page
      // for whoever handles the broadcast.
      intent.putExtra("web_url", link);
      BroadcastHelper.sendWithFlags(context, intent);
      Logger.info(LOG_TAG, "executeLinkBrowser", "Sent intent to create Promotion activity to MainActivity.");
    } else if ("browser".equals(target)) {
      NetworkUtils.openUrlInBrowser(context, link);
    } else if ("application".equals(target)) {
      // nothing to launch for application targets
    } else {
      Logger.debug(LOG_TAG, "invalid Target App ", target);
      return;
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
