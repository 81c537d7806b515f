/*
 * Drives a six-item share dialog for Korea and turns each chosen target into a share provider. A
 * click, unless the debounce rejects it, sends a short tag to the dialog host. The handler
 * receives a tag as the message object, refuses tags that need the extra text when that text is
 * null, and otherwise maps the tag to a numeric id for runAction. createAction first stores the
 * share text built for that id in the content, then returns the matching provider, so the message
 * always fits the target.
 */
package com.samsung.radio.share2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.samsung.radio.EventSync;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share3.FacebookShareTarget;
import com.samsung.radio.share3.GenericShareTarget;
import com.samsung.radio.share3.KakaoTalkShareTarget;
import com.samsung.radio.share3.LineShareTarget;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share3.ShareHandler;
import com.samsung.radio.share3.ShareProvider;
import com.samsung.radio.share3.TwitterShareHandler;
import com.samsung.radio.util.ToastHelper;

public class ShareKorea extends BaseShare implements View.OnClickListener {

    private final String templateFormal     = "%1$s - %2$s, %3$s 스테이션.";
    private final String templateBracket    = "%1$s - %2$s (%3$s 스테이션) Tunely로 함께 들어보실래요?";
    private final String templateHashtag    = "%1$s - %2$s, %3$s 스테이션. #튜늘리";
    private final String templateSimple     = "%s 스테이션";

    public ShareKorea() {

    }

    public ShareKorea(ShareDialogHost dialog, ShareData content) {
        super(dialog, content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mr_dialog_share_six;
    }

    /**
     * The six item ids must exist in the layout from getLayoutId; a missing one makes findViewById
     * return null and setOnClickListener throw.
     */
    @Override
    public void bindViews(View rootView) {
        rootView.findViewById(R.id.share_item_01).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_02).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_03).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_04).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_05).setOnClickListener(this);
        rootView.findViewById(R.id.share_item_06).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A true result from debounceClick(500) drops this click before any tag is sent to the
        // dialog.
        if (EventSync.getInstance().debounceClick(500)) {
            return;
        }
        switch(view.getId()) {
        case R.id.share_item_01:
            dialog.makeDeepLinkUrl("kt");
            break;
        case R.id.share_item_02:
            dialog.makeDeepLinkUrl("tw");
            break;
        case R.id.share_item_03:
            dialog.makeDeepLinkUrl("ln");
            break;
        case R.id.share_item_04:
            dialog.makeDeepLinkUrl("ks");
            break;
        case R.id.share_item_05:
            dialog.makeDeepLinkUrl("fb");
            break;
        case R.id.share_item_06:
            dialog.makeDeepLinkUrl("sv");
            break;
        }
    }

    /**
     * Created through new Handler(), which binds to the looper of the constructing thread, so this
     * object must be built on a thread that has a looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String actionTag = (String) msg.obj;

            if (TextUtils.isEmpty(actionTag)) {
                return;
            }

            // A null extra text with tw, ln, sv or ks shows the shorten-failure toast and
            // dismisses the dialog instead of sharing. kt and fb skip this check, and an empty but
            // non-null text passes. Because the check runs before dispatch, a refused tag never
            // reaches runAction.
            if (content.getExtraText() == null &&
                (actionTag.equalsIgnoreCase("tw") ||
                 actionTag.equalsIgnoreCase("ln") ||
                 actionTag.equalsIgnoreCase("sv") ||
                 actionTag.equalsIgnoreCase("ks")))
            {
                ToastHelper.showToast(dialog.getHostActivity(), R.string.share_fail_to_make_shorten_url, Toast.LENGTH_LONG);
                // A failure while dismissing is printed and swallowed, so the handler returns
                // normally.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (actionTag.equalsIgnoreCase("kt"))
                runAction(1000);
            else if (actionTag.equalsIgnoreCase("tw"))
            {
                // Back is ignored for 500 ms for Twitter, whereas the other targets keep the
                // dialog open except the generic one.
                runAction(1001);
                dialog.blockBackKey(500L);
            }
            else if (actionTag.equalsIgnoreCase("ln"))
                runAction(1002);
            else if (actionTag.equalsIgnoreCase("ks"))
                runAction(1003);
            else if (actionTag.equalsIgnoreCase("fb"))
                runAction(1004);
            else if (actionTag.equalsIgnoreCase("sv")) {

                // The generic target shares first, and the dialog is dismissed only afterwards.
                runAction(1005);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    };

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * applyShareText runs before the switch, so content's message is set even for ids without a
     * provider. Ids map as follows: 1000 to KakaoTalk, 1001 to the Twitter handler, 1002 to Line,
     * 1004 to Facebook and 1005 to the generic target. Any other id returns null, which runAction
     * treats as nothing to share.
     */
    @Override
    public ShareProvider createAction(int id) {
        applyShareText(id);
        ShareHandler provider = null;

        switch (id) {
        case 1000:
            provider = new KakaoTalkShareTarget(dialog);
            break;
        case 1001:
            provider = new TwitterShareHandler(dialog);
            break;
        case 1002:
            provider = new LineShareTarget(dialog);
            break;
        case 1004:
            provider = new FacebookShareTarget(dialog);
            break;
        case 1005:
            provider = new GenericShareTarget(dialog);
            break;
        }

        return provider;
    }

    /**
     * For id 1001, buildTruncatedParts clips the artist and track at 30 characters and the station
     * at 27, and the hashtag template joins all three. Id 1004 uses only the station, clipped at
     * 50. Ids without a case, such as 1002, fall to the bracket template with limits of 40, 40 and
     * 75. Share types outside 0 to 3 leave the text empty.
     */
    @Override
    public String buildShareText(int id, ShareData content) {

        String[] truncatedParts = buildTruncatedParts(id, content);
        int type = content.getShareType();

        StringBuffer txtBuf = new StringBuffer();

        switch (id) {
            case 1000:
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        txtBuf.append(String.format(templateFormal, truncatedParts[0], truncatedParts[1],
                                truncatedParts[2]));
                        break;
                }
                break;

            case 1001:
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        txtBuf.append(String.format(templateHashtag, truncatedParts[0], truncatedParts[1],
                                truncatedParts[2]));
                        break;
                }
                break;

            case 1004:
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        txtBuf.append(String.format(templateSimple, truncatedParts[2]));
                        break;
                }
                break;

            default:
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        txtBuf.append(String.format(templateBracket, truncatedParts[0], truncatedParts[1],
                                truncatedParts[2]));
                        break;
                }
                break;
        }
        return txtBuf.toString();
    }

    @Override
    public String shortenUrl(String originalUrl) {
        return com.samsung.radio.util.UrlShortener.shorten(originalUrl);
    }

    /**
     * Always returns three entries: KakaoTalk first when its package is installed, otherwise the
     * email composer on tablets or messaging on phones, followed by Facebook and Twitter.
     */
    @Override
    public String[] getShareTargets() {
        String shareTargets[];

        if (ToastHelper.isPackageInstalled("com.kakao.talk")) {
            shareTargets = new String[] {"com.kakao.talk", "com.facebook.katana", "com.twitter.android"};
        }
        else if (MusicRadioFeature.getInstance().isTablet()) {
            shareTargets = new String[] {"com.samsung.android.email.composer", "com.facebook.katana", "com.twitter.android"};
        }
        else {
            shareTargets = new String[] {"com.android.mms", "com.facebook.katana", "com.twitter.android"};
        }

        return shareTargets;
    }

    // Stores the share text built for the given target in the share data
    private void applyShareText(int id)
    {
        content.setMessage(buildShareText(id, content));
    }

}
