// Stand-in for the Kakao SDK's com.kakao.kakaolink.KakaoTalkLinkMessageBuilder (Kakao link SDK, not served by
// Maven Central): collects text, image and web link into a kakaolink://send URI.
package com.kakao.kakaolink;

import android.net.Uri;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {

    private final Uri.Builder uri;
    private boolean hasContent;

    KakaoTalkLinkMessageBuilder(String appKey) {
        uri = new Uri.Builder().scheme("kakaolink").authority("send").appendQueryParameter("appkey", appKey);
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("text is empty");
        }
        uri.appendQueryParameter("text", text);
        hasContent = true;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        if (src == null || width <= 0 || height <= 0) {
            throw new KakaoParameterException("invalid image");
        }
        uri.appendQueryParameter("image", src).appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height));
        hasContent = true;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addWebLink(String text, String url) throws KakaoParameterException {
        if (text == null || url == null) {
            throw new KakaoParameterException("invalid link");
        }
        uri.appendQueryParameter("linktext", text).appendQueryParameter("linkurl", url);
        hasContent = true;
        return this;
    }

    /**
     * Each part gets its own plain query key here, while the Kakao SDK's builder packs text, image
     * and link as JSON objects in one parameter, so the strings differ.
     */
    public String build() throws KakaoParameterException {
        if (!hasContent) {
            throw new KakaoParameterException("nothing to send");
        }
        return uri.build().toString();
    }
}
