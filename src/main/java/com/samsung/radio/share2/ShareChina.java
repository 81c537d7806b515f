/*
 * Drives a four-item share dialog for China. Each click sends a short tag to the dialog host. The
 * handler receives a tag as the message object and, only for "sv", runs the generic share provider
 * and dismisses the dialog. buildShareText formats the truncated station name into one of two
 * Chinese templates chosen by target id. getShareTargets returns a fixed list of eight package or
 * component names.
 */
package com.samsung.radio.share2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.samsung.radio.cn.R;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share3.GenericShareTarget;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share3.ShareProvider;
import com.samsung.radio.util.UrlShortener;

public class ShareChina extends BaseShare implements View.OnClickListener {

    private final String templateAt = "<<%1$s>>电台很不错呦，你也来听听吧!(分享自@曲悦)下载地址:";
    private final String templateHash = "<<%1$s>>电台很不错呦，你也来听听吧!(分享自#曲悦#)下载地址:";

    public ShareChina() {

    }

    public ShareChina(ShareDialogHost dialog, ShareData content) {
        super(dialog, content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mr_dialog_share_four;
    }

    /**
     * The four item ids must exist in the layout returned by getLayoutId; otherwise findViewById
     * returns null and setOnClickListener throws.
     */
    @Override
    public void bindViews(View rootView) {
        rootView.findViewById(R.id.share_item_01).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_02).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_03).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_04).setOnClickListener(this);
    }

    /**
     * These tags are the same strings the handler compares against, and the handler below acts
     * only on "sv".
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.share_item_01:
            dialog.makeDeepLinkUrl("wcf");
            break;
        case R.id.share_item_02:
            dialog.makeDeepLinkUrl("wcm");
            break;
        case R.id.share_item_03:
            dialog.makeDeepLinkUrl("wb");
            break;
        case R.id.share_item_04:
            dialog.makeDeepLinkUrl("sv");
            break;
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs this object, so instances
     * must be created on a thread that has a looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String actionTag = (String) msg.obj;

            if (TextUtils.isEmpty(actionTag)) {
                return;
            }

            // The generic share needs non-empty extra text. When the text is missing, the dialog
            // stays open and nothing is shared. Matching ignores case, so "SV" is accepted too.
            if (actionTag.equalsIgnoreCase("sv")) {
                String url = content.getExtraText();
                if (url == null || url.isEmpty()) {
                    return;
                }
                runAction(1005);
                dialog.dismiss();
            }

        }

    };


    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Only id 1005 yields a provider. No share text is stored into content here, so the provider
     * receives the content with whatever message it already holds.
     */
    @Override
    public ShareProvider createAction(int id) {
        GenericShareTarget provider = null;

        switch (id) {
        case 1005:
            provider = new GenericShareTarget(dialog);
            break;
        }

        return provider;
    }

    /**
     * None of these ids has its own case in buildTruncatedParts, so the station name is clipped at
     * 75 characters: an 80-character name becomes 72 characters plus three dots. Ids other than
     * 1005 and 1009 to 1012, or share types outside 0 to 3, give an empty string.
     */
    @Override
    public String buildShareText(int id, ShareData content) {

        String[] truncatedParts = buildTruncatedParts(id, content);
        int type = content.getShareType();

        StringBuffer txtBuf = new StringBuffer();

        switch (id) {
            case 1005:
            case 1009:
            case 1010:
            case 1011:

                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        txtBuf.append(String.format(templateAt, truncatedParts[2]));
                        break;
                }
                break;

            case 1012:
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        txtBuf.append(String.format(templateHash, truncatedParts[2]));
                        break;
                }
                break;
        }
        return txtBuf.toString();
    }

    @Override
    public String shortenUrl(String originalUrl) {
        return UrlShortener.shorten(originalUrl);
    }

    @Override
    public String[] getShareTargets() {
        // The list is the same on every device and carries no runtime check for installed
        // packages.
        return new String[] { "com.tencent.mm", "com.tencent.mm.ui.tools.AddFavoriteUI", "com.tencent.mobileqq",
                "com.sina.weibo", "com.android.mms", "com.samsung.android.email.composer",
                "com.samsung.android.snote", "com.samsung.android.app.memo" };
    }
}
