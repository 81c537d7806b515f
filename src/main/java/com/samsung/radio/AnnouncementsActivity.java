/*
 * Shows a web page in the inherited webView, loading the URL from the "web_url" intent extra.
 */
package com.samsung.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.Logger;

public class AnnouncementsActivity extends MusicRadioWebViewActivity {

    private static final String TAG = AnnouncementsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On tablet builds the web view is stretched to fill its parent in both directions.
        if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            ViewGroup.LayoutParams lp = webView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        Intent intent = getIntent();
        String url = intent.getStringExtra("web_url");
        if (url != null) {
            webView.loadUrl(url);
        } else {
            // Without a URL there is nothing to show, so the activity logs the problem and closes.
            Logger.error(TAG, "onCreate", "Announcements url is null.");
            finish();
        }
    }
}
