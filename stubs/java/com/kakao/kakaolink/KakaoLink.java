// Stand-in for the Kakao SDK's com.kakao.kakaolink.KakaoLink (Kakao link SDK, not served by Maven Central):
// hands a built link message to KakaoTalk by its kakaolink:// scheme.
package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.util.KakaoParameterException;

public class KakaoLink {

    private final String appKey;

    private KakaoLink(String appKey) {
        this.appKey = appKey;
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) {
            throw new KakaoParameterException("context is null");
        }
        // The package name serves as app key here; the Kakao SDK reads the app key from the
        // manifest metadata.
        return new KakaoLink(context.getPackageName());
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder(appKey);
    }

    public void sendMessage(String linkMessage, Context context) throws KakaoParameterException {
        if (linkMessage == null) {
            throw new KakaoParameterException("message is null");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkMessage));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
