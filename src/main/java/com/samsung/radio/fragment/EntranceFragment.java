/*
 * Shows a splash screen that mirrors the currently playing station and track, then signals its
 * owner through a Handler when the screen may be replaced. onCreateView looks up the views, hides
 * the placeholder and player views, and calls initialize. initialize fills in the labels, places
 * the dial and shows a player view with every control disabled. When online and the track has
 * album art, it loads the cover before signalling. Each path through initialize leads to
 * sendReplaceFragment, either at once or from the cover-loading callback, and the message carries
 * the cover bitmap or null.
 */
package com.samsung.radio.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.DefaultRadioPlayerView;
import com.samsung.radio.view.widget.ScrollTextView;

public class EntranceFragment extends MusicRadioBaseFragment {

    private final static String LOG_TAG = EntranceFragment.class.getSimpleName();

    private LinearLayout mFakeView;

    private DefaultRadioPlayerView mPlayerView;

    private TextView mStationTitle;

    private ScrollTextView mTrackTitle;

    private ScrollTextView mArtistName;

    private CoverArtCache mImageLoader;

    /**
     * Captured once in the Handler constructor; the no-argument constructor leaves it false, so
     * that instance always takes the online cover-loading path.
     */
    private boolean mIsOfflineMode = false;

    private ViewGroup mDialCtrContainerView;

    /**
     * Receives the replace message; null under the no-argument constructor, in which case
     * sendReplaceFragment sends nothing.
     */
    private Handler mHandler;

    /**
     * Set only when the cover callback delivers both bitmaps; otherwise the replace message
     * carries null.
     */
    private Bitmap mCoverImage;

    private Context mContext;

    private ProgressBar mLoadindg ;

    /**
     * Side length in pixels that transCropMatrix assumes for the cover bitmap when computing its
     * scale.
     */
    private final static int ART_SIZE = 600;

    public EntranceFragment() {
        // default Constructor

    }

    /**
     * The offline flag is read here rather than in initialize, so a mode change after construction
     * is not seen by this fragment.
     */
    public EntranceFragment(Handler handler) {
        mHandler = handler;
        mIsOfflineMode = OfflineManager.getInstance().isOfflineMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(getMainLayoutResID(), container, false);
        // transCropMatrix later reads display metrics through this context, from inside the
        // cover-loading callback.
        mContext = getActivity().getApplicationContext();
        ImageView rootView = (ImageView) fragmentLayout.findViewById(R.id.root_background);
        mImageLoader = CoverArtCache.getInstance(mContext);
        mLoadindg = (ProgressBar) fragmentLayout.findViewById(R.id.mr_splash_loading_progress);
        mFakeView = (LinearLayout) fragmentLayout.findViewById(R.id.mr_fake_view);
        // Both the placeholder and the player view start hidden; initialize reveals them only when
        // a current track and station exist.
        mFakeView.setVisibility(View.GONE);
        mStationTitle = (TextView) fragmentLayout.findViewById(R.id.mr_element_text);
        mTrackTitle = (ScrollTextView) fragmentLayout.findViewById(R.id.mr_song_label);
        mArtistName = (ScrollTextView) fragmentLayout.findViewById(R.id.mr_artist_label);
        mPlayerView = (DefaultRadioPlayerView) fragmentLayout
                .findViewById(R.id.mr_radio_splash_player_view);
        mPlayerView.setVisibility(View.GONE);
        mDialCtrContainerView = (ViewGroup) fragmentLayout
                .findViewById(R.id.mr_splash_dial_ctr_container);

        // Runs after every view field is assigned, because initialize dereferences them all.
        initialize(rootView);

        return fragmentLayout;
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return null;
    }

    protected int getMainLayoutResID() {
        return R.layout.mr_music_radio_entrance_fragment;
    }

    /**
     * Fills the splash screen from the playback helper's current track and station. If the helper,
     * track or station is missing, or the track has no album art, it skips the cover and signals
     * the owner at once; offline it shows the fixed splash drawable instead of fetching art.
     */
    private void initialize(final ImageView rootBgView) {

        mLoadindg.setVisibility(View.VISIBLE);
        if (mPlaybackServiceHelper != null && mPlaybackServiceHelper.getCurrentTrack3() != null) {
            Track animatingTrack = mPlaybackServiceHelper.getCurrentTrack3();
            Station station = mPlaybackServiceHelper.getCurrentStation3();
            if (animatingTrack != null && station != null) {
            String artUrl = animatingTrack.getAlbumArtUrl();
            String stationType = station.getStationType();
            String stationSubType = station.getSubType();

            mFakeView.setVisibility(View.VISIBLE);

            // station label( title)
            if (ToastHelper.isStationType03(stationType) && stationSubType.equals("103")) {
                mStationTitle.setText(getString(R.string.mr_playlist_free_playlist));
            } else if (ToastHelper.isStationType03(stationType) && stationSubType.equals("102")) {
                mStationTitle.setText(getString(R.string.mr_playlist_favourite_songs));
            } else {
                mStationTitle.setText(station.getStationTitle());
            }

            // track label( title)
            mTrackTitle.setText(animatingTrack.getTrackTitle());

            // artist label
            mArtistName.setText(animatingTrack.getReadableArtists());

            // Throws IllegalArgumentException if the stored setting is neither alignment constant.
            checkDialAlign(SettingsFragment.getDialSetting());

            // mr player view
            mPlayerView.setVisibility(View.VISIBLE);
            // The player view is display-only here: button updates and all controls are disabled,
            // and it is shown paused.
            mPlayerView.setEnableButtonUpdate(false);
            mPlayerView.getOptionsMenuView().setEnabled(false);
            mPlayerView.getPlayPauseButton().setEnabled(false);
            mPlayerView.getPrevButton().setEnabled(false);
            mPlayerView.getNextButton().setEnabled(false);
            mPlayerView.pause();

            // blur img with cover img
            if (artUrl != null && !artUrl.isEmpty()) {
                if (mIsOfflineMode) {
                    rootBgView.setImageResource(R.drawable.spl_bg);
                    sendReplaceFragment();
                } else {
                    // The request is keyed by LOG_TAG and the station id; only the two-bitmap
                    // callback below acts, and the single-bitmap overload does nothing.
                    mImageLoader.getCoverAndBlurImage(LOG_TAG,
                            station.getStationId(), artUrl, new CoverArtCache.LoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageKey, Bitmap bitmap) {
                                }

                                @Override
                                public void onLoadingComplete(String imageKey,
                                        Bitmap bitmap, Bitmap blurredBitmap) {
                                    // The unblurred cover, not blurredBitmap, becomes the
                                    // background and the message payload; if either bitmap is null
                                    // the background is left unchanged and mCoverImage stays null,
                                    // but the owner is still signalled.
                                    if (blurredBitmap != null && bitmap != null) {
                                        Matrix matrix = transCropMatrix();
                                        rootBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        rootBgView.setImageMatrix(matrix);
                                        rootBgView.setImageBitmap(bitmap);
                                        mCoverImage = bitmap;
                                    }
                                    sendReplaceFragment();
                                }

                            });
                }
            } else {
                sendReplaceFragment();
            }
        } else {
            sendReplaceFragment();
        }
    } else {
        sendReplaceFragment();
    }

    }

    /**
     * Positioning FM Dial correctly according to left/right handedness settings
     *
     * @param dialAlign 40 (dial left) or 41 (dial right)
     */
    private void checkDialAlign(int dialAlign) {

        // Does nothing when the container view is absent from the layout.
        if (mDialCtrContainerView != null) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mDialCtrContainerView
                    .getLayoutParams();
            switch (dialAlign) {
                case SettingsFragment.SETTING_DIAL_ALIGNMENT_LEFT:
                    // Passing 0 removes the opposite parent-alignment rule first; leaving both set
                    // would pin the container to both edges.
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case SettingsFragment.SETTING_DIAL_ALIGNMENT_RIGHT:
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unrecognized dial alignment setting in shared preferences. Use only "
                                    + "HandednessSettingsFragment.SETTING_DIAL_ALIGN_LEFT or "
                                    + "HandednessSettingsFragment.SETTING_DIAL_ALIGN_RIGHT");
            }
        }
    }

    /**
     * Sends a fresh Message whose what stays 0 and whose obj is the cover bitmap or null.
     */
    private void sendReplaceFragment() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = mCoverImage;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Just like CENTER_CROP, but the scale value is fixed to 600/600.
     */
    private Matrix transCropMatrix() {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        float scale;
        float dx = 0;
        float dy = 0;

        // Both sides are multiplied by ART_SIZE, so this reduces to comparing height with width.
        // For a 1080x1920 portrait screen, scale = 1920/600 = 3.2, the scaled art is 1920 wide,
        // and dx = (1080 - 1920) * 0.5 = -420 centres it horizontally.
        if (screenHeight * ART_SIZE > screenWidth * ART_SIZE) {
            scale = (float) screenHeight / ART_SIZE;
            dx = (screenWidth - scale * ART_SIZE) * 0.5f;
        } else {
            // Landscape or square screens fit the width instead; for 1920x1080, scale = 3.2 and dy
            // = (1080 - 1920) * 0.5 = -420.
            scale = (float) screenWidth / ART_SIZE;
            dy = (screenHeight - scale * ART_SIZE) * 0.5f;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Adding 0.5 and casting to int truncates toward zero, so an offset of -420 becomes (int)
        // -419.5 = -419.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        return matrix;
    }

}
