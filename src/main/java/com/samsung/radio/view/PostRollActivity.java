/*
 * Shows a full-screen post-roll advert taken from AdInfoManager and reports how it ended through
 * the activity result: 1000 for the close button, and 1001 for a missing or invalid ad or the back
 * key. onCreate loads the ad image through CoverArtCache and, once it arrives, passes the ad's
 * impression URL to requestPostRollAdjustment; tapping the image opens the ad's web link. Where
 * KeyboardCoveredCompat reports keyboard-cover support, the layouts are rescaled whenever the
 * cover state changes.
 */
package com.samsung.radio.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.ad.AdInfoManager;
import com.samsung.radio.broadcast.KeyboardCoveredCompat;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.AdInfo;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.Logger;

public class PostRollActivity extends MusicRadioBaseActivity{
    private static final String TAG = PostRollActivity.class.getSimpleName();
    private AdInfo adInfo;
    /**
     * Last cover state read from the configuration; updateLayoutScale treats 1 as covered.
     */
    private int keyboardCoveredState = 0;
    private View postRollLayout;
    private View closeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_activity_postroll);

        postRollLayout = findViewById(R.id.postroll);
        closeLayout = findViewById(R.id.bt_close_layout);
        final ImageView postRollImage = (ImageView) findViewById(R.id.mr_postroll_img);
        ViewCompat.setImportantForAccessibility(postRollImage, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        CoverArtCache coverArtCache = CoverArtCache.getInstance(MusicRadioApp.getAppContext().getApplicationContext());

        adInfo = AdInfoManager.getInstance().getAdInfo();

        // Without a valid ad, nothing else is set up: the result is 1001 and the activity closes
        // before any image load or listener starts.
        if (adInfo == null || !adInfo.isValid() ){
            Logger.error(TAG,"getAdInfo() is null ","" );
            setResult(1001);
            finish();
            return;
        }
        // The request runs only inside this callback, so the impression URL is sent only once the
        // image is shown; a failed download sends nothing.
        coverArtCache.getCoverArtImage(TAG, null, adInfo.getBgImgUrl(), new CoverArtCache.LoadingListener() {
            @Override
            public void onLoadingComplete(String imgUrl, Bitmap bitmap) {
                if (bitmap != null) {
                    Logger.debug(TAG, "onLoadingComplete ", "");
                    postRollImage.setImageBitmap(bitmap);
                    // The helper comes from the base activity; when it is null, the request is
                    // dropped and only logged.
                    if (mMusicRadioServiceHelper != null) {
                        mMusicRadioServiceHelper.requestPostRollAdjustment(mMusicServiceAppID, adInfo.getImpsUrl());
                    } else {
                        Logger.error(TAG, "onLoadingComplete", "ServiceHelper is null");
                    }
                } else {
                    Logger.info(TAG, "onLoadingComplete ", "fail to download ad image");
                }
            }

            @Override
            public void onLoadingComplete(String coverArtUrl, Bitmap original, Bitmap blur) {
                Logger.debug(TAG, "onLoadingComplete w blurImage", "");
            }
        });

        postRollImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads adInfo at click time; onCreate has already checked it as valid before
                // setting this listener.
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getWebLinkUrl()));
                startActivity(browser);
            }
        });

        final ImageView imageView = (ImageView) findViewById(R.id.bt_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(1000);
                finish();
            }
        });

        // Applies the scale for the cover state at startup; later changes arrive through
        // onConfigurationChanged.
        if (KeyboardCoveredCompat.isKeyboardCovered()) {
            keyboardCoveredState = KeyboardCoveredCompat.getKeyboardCovered(getResources().getConfiguration());
            updateLayoutScale();
        }

    }

    private void updateLayoutScale() {

        if (!KeyboardCoveredCompat.isKeyboardCovered()) {
            return;
        }
        int state = keyboardCoveredState;
        Configuration conf = MusicRadioApp.getAppContext().getResources().getConfiguration();
        // 1: the mobile keyboard covers the screen
        if (state == 1) {
            // With the cover on, the ad shrinks to 0.65 and the close button grows by 1.53; the
            // else branch puts both back to 1.0.
            closeLayout.setScaleX(1.53f);
            closeLayout.setScaleY(1.53f);
            postRollLayout.setScaleX(0.65f);
            postRollLayout.setScaleY(0.65f);
        } else {
            closeLayout.setScaleX(1.0f);
            closeLayout.setScaleY(1.0f);
            postRollLayout.setScaleX(1.0f);
            postRollLayout.setScaleY(1.0f);
        }
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // Supplies no service callback object to the base activity.
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back counts as leaving without the close button, the same 1001 as a missing ad.
        setResult(1001);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rescales only when the cover state has actually changed, then stores the new state so
        // that repeated changes with the same state do nothing.
        if (KeyboardCoveredCompat.isKeyboardCovered() && keyboardCoveredState != KeyboardCoveredCompat.getKeyboardCovered(newConfig)) {
            keyboardCoveredState = KeyboardCoveredCompat.getKeyboardCovered(newConfig);
            Logger.debug(TAG, "onConfigurationChanged", "by MobileKeyboaredCovered ");
            updateLayoutScale();

        }
        super.onConfigurationChanged(newConfig);
    }

}
