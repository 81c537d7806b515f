// Stand-in for the Kakao SDK's com.kakao.util.KakaoParameterException (Kakao link SDK, not served by Maven Central).
package com.kakao.util;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
