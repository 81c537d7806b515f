/*
 * Sends a station to KakaoTalk as a KakaoLink message made of the message text, a 600 by 600 image
 * and a web link to the deep link. share checks that the app is installed, opening its store page
 * if not, and then shows the edit dialog. doShare builds and sends the message on a background
 * AsyncTask and logs the event. initialize creates the KakaoLink and the message builder that
 * SendTask uses, so it has to run before any send.
 */
package com.samsung.radio.share3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.util.ToastHelper;

public class KakaoTalkShareTarget extends ShareHandler {

    /**
     * Created in initialize. It stays null if KakaoParameterException is thrown there, and
     * SendTask dereferences it.
     */
    private KakaoLink kakaoLink;
    /**
     * Holds one message at a time: SendTask adds the parts and then replaces it with a fresh
     * builder.
     */
    private KakaoTalkLinkMessageBuilder linkBuilder;

    public KakaoTalkShareTarget() {
    }

    public KakaoTalkShareTarget(Activity actv) {
        super(actv);
    }

    public KakaoTalkShareTarget(ShareDialogHost host) {
        super(host);
    }

    @Override
    public void initialize() {
        try {
            kakaoLink = KakaoLink.getKakaoLink(activity);
            linkBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
        } catch (KakaoParameterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share(ShareData data) {
        if (isKakaoInstalled()) {
            // Nothing is shared when the app is missing, because isKakaoInstalled has already
            // opened the store page.
            showShareEditDialog(data, getShareLabel());
        }
    }

    private boolean isKakaoInstalled() {
        boolean isInstalled = false;
        // When the package is missing, this check also launches the store page, so calling it has
        // a side effect.
        boolean hasKakaoTalk = ToastHelper.isPackageInstalled("com.kakao.talk");
        if (hasKakaoTalk) {
            isInstalled = true;
        } else {
            try {
                Uri marketUri = Uri.parse("market://details?id=com.kakao.talk");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                activity.startActivity(marketIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isInstalled;
    }

    private void sendLink(ShareData data) {
        SendTask sendTask = new SendTask();
        sendTask.setContent(data);
        sendTask.execute();
        // The event is logged as soon as the task is started, before the send succeeds or fails.
        logShareEvent("KakaoTalk", data);
    }

    @Override
    public int getPlatformId() {
        return 1000;
    }

    @Override
    public void doShare(ShareData data) {
        sendLink(data);
    }

    public static String getShareLabel() {
        return MusicRadioApp.getAppContext().getApplicationContext().getString(R.string.mr_share_kakaotalk);
    }

    public static Drawable getIcon() {
        return MusicRadioApp.getAppContext().getResources().getDrawable(R.drawable.ic_popup_share_kakaotalk);
    }

    private class SendTask extends AsyncTask<Void, Integer, Integer> {

        private ShareData content;

        public SendTask() {
        }

        public void setContent(ShareData content) {
            this.content = content;
        }

        protected Integer doInBackground(Void... params) {
            int result = -1;
            // With no content the task returns -1 and leaves the builder untouched.
            if (content != null) {
                try {
                    String msg = content.getMessage();
                    // Null or empty messages are left out. The image is requested at 600 by 600,
                    // and the link label comes from a string resource.
                    if (msg != null && !"".equals(msg)) {
                        linkBuilder.addText(msg);
                    }

                    if (content.getImageUrl() != null) {
                        linkBuilder.addImage(content.getImageUrl(), 600, 600);
                    }

                    if (content.getDeeplink() != null) {
                        linkBuilder.addWebLink(appContext.getString(R.string.connect_milk), content.getDeeplink());
                    }

                    kakaoLink.sendMessage(linkBuilder.build(), activity);
                    // 0 means the message was sent. -1 remains when building or sending throws
                    // KakaoParameterException.
                    result = 0;
                } catch (KakaoParameterException e) {
                    e.printStackTrace();
                }

                // Replaced after every attempt, success or failure, so the next message starts
                // with no leftover text, image or link.
                linkBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        protected void onResult(Integer result) {
            super.onPostExecute(result);
            if (result >= 0) {
            } else {
            }
        }
    }
}
