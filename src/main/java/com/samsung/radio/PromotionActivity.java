/*
 * Loads the "web_url" extra, with "?uid=" and the app's unique id appended, in the inherited
 * WebView. If the extra is missing, the activity closes.
 */
package com.samsung.radio;

import android.os.Bundle;

import com.samsung.radio.util.Logger;

public class PromotionActivity extends MusicRadioWebViewActivity {
    private static final String LOG_TAG = PromotionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String promotionUrl = getIntent().getStringExtra("web_url");
        if (promotionUrl != null) {
            String webUrl = promotionUrl + "?uid=" + MusicRadioApp.getUniqueId();
            webView.loadUrl(webUrl);
        } else {
            Logger.error(LOG_TAG, "onCreate", "Promotion url is null.");
            finish();
        }
    }
}
