package com.samsung.radio.share3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.util.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LineShareTarget extends ShareHandler {

    public LineShareTarget(Activity actv) {
        super(actv);
    }

    public LineShareTarget(ShareDialogHost host) {
        super(host);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void share(ShareData data) {
        boolean isInstalled = ToastHelper.isPackageInstalled("jp.naver.line.android");
        if (isInstalled) {
            showShareEditDialog(data, getShareLabel());
        } else {
            try {
                Uri marketUri = Uri.parse("market://details?id=jp.naver.line.android");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                activity.startActivity(marketIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getPlatformId() {
        return 1002;
    }

    @Override
    public void doShare(ShareData data) {
        StringBuffer sb = new StringBuffer();
        // Message and extra text are joined by a newline. For example, "Hi" and "go now" encode to
        // Hi%0Ago+now, because URLEncoder writes spaces as +.
        sb.append(data.getMessage()).append("\n");
        if (data.getExtraText() != null ) {
            sb.append(data.getExtraText());
        }

        String json = null;
        try {
            json = URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch should not run. If it did, json
            // would stay null and nothing would be sent.
            e.printStackTrace();
        }

        if (json != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + json));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            logShareEvent("LINE", data);
        }
    }

    public static String getShareLabel() {
        return MusicRadioApp.getAppContext().getApplicationContext().getString(R.string.mr_share_line);
    }

    public static Drawable getIcon() {
        return MusicRadioApp.getAppContext().getResources().getDrawable(R.drawable.ic_popup_share_line);
    }
}
