/*
 * Hosts the tutorial screens in front of a full-screen background image. onCreate picks the
 * fragment: an entry from the tips page gets TutorialFragment with the splash background, and
 * where PlaylistSupportCountry is supported NewUserTutorialFragment is shown with its own
 * background and no overlay. Otherwise TutorialFragment is shown, and the splash background is set
 * only once the playback service is bound and has no current station, so onServiceConnected
 * repeats that check when the service connects later. The fragment reads and restores the
 * background through OnBackgroundStateListener.
 */
package com.samsung.radio.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.util.Logger;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.view.widget.RadioImageView;

public class TermsAndTutorialActivity extends MusicRadioBaseActivity implements
        TutorialFragment.OnBackgroundStateListener {

    private static final String LOG_TAG = "TermsAndTutorialActivity";

    /**
     * Intent extra key; TipsPageFragment sends it with EXTRA_ENTER_FROM_TIPS as its value.
     */
    public static final String KEY_INTENT_WHERE_FROM = "wherefrom";
    public static final String EXTRA_ENTER_FROM_TIPS = "enter_from_tips";
    

    private RadioImageView mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mr_activity_terms_tutorial);

        mBackground = (RadioImageView) findViewById(R.id.root_background);
        mBackground.setVisibility(View.VISIBLE);
        
        MusicRadioBaseFragment frag = null;

        if(EXTRA_ENTER_FROM_TIPS.equals(getIntent().getStringExtra(KEY_INTENT_WHERE_FROM))) {
            frag = new TutorialFragment();
            mBackground.setImageResource(R.drawable.spl_bg);
        }
        else if(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.PlaylistSupportCountry)) {
            frag = new NewUserTutorialFragment();
            findViewById(R.id.background_overay).setVisibility(View.GONE);
            mBackground.setImageResource(R.drawable.mr_newuser_tutorial_bg);
        }
        else {
            frag = new TutorialFragment();
            // The service may not be bound yet at creation; in that case onServiceConnected sets
            // the image instead.
            if (mPlaybackServiceHelper.isBound()) {
                if (mPlaybackServiceHelper.getCurrentStation3() == null) {
                    mBackground.setImageResource(R.drawable.spl_bg);
                }
            }
        }

        if (frag != null) {
            final FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // replace removes any fragment already in the container before adding this one.
            ft.replace(R.id.ll_tutorial, frag);
            ft.commit();
        }
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return null; // no callbacks from the service are needed here
    }

    @Override
    public boolean isBackgroundExist() {
        // Reports visibility only; which image is set is not checked.
        final boolean isExist = mBackground.getVisibility() == View.VISIBLE;
        Logger.info(LOG_TAG, "isBackgroundExist", String.valueOf(isExist));
        return isExist;
    }

    @Override
    public void setBackground() {
        Logger.info(LOG_TAG, "isBackgroundExist", "set background on activity!");
        mBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);

        if (name == null) {
            return;
        }

        final String className = name.getClassName();

        // Only a connection to PlaybackService matters here; the same conditions as the last
        // branch of onCreate decide the splash image.
        if (className.equals(PlaybackService.class.getName())) {
            doForegroundSigning();
            if (mBackground != null
                    && !MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.PlaylistSupportCountry)
                    && mPlaybackServiceHelper.getCurrentStation3() == null) {
                mBackground.setImageResource(R.drawable.spl_bg);
            }
        }
    }

}
