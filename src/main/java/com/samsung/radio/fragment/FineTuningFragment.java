/*
 * Shows three sliders (popular, newer, favorite) that tune what the current station plays, loads
 * the saved values for that station and sends the user's changes to the remote music service. The
 * host activity implements FineTuneSetting and supplies the station id. updateFineTuneSetting
 * stores that id in mCurrentStationId and restarts the loader, and onLoadFinished moves the stored
 * values, or defaults of 50, onto the sliders. Releasing a slider calls insertFineTuneSetting,
 * which sends all three values and the station's boost count. onCreateView must run first, because
 * every other method uses the views it binds.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract.FineTune;
import com.samsung.radio.provider.database.FineTuneTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.model.ChannelItem;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.RadioSlidingUpPanelLayout;

import java.util.HashMap;

public class FineTuningFragment extends MusicRadioBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String FRAGMENT_TAG = "FineTuningFragment";

    private static final String LOG_TAG = "FineTuningFragment";

    private SeekBar mPopularSeek;

    private SeekBar mNewerSeek;

    private SeekBar mFavoriteSeek;

    private View mPopularMin;

    private View mPopularMax;

    private View mNewerMin;

    private View mNewerMax;

    private String mCurrentStationId;

    private View mFavoriteMin;

    private View mFavoriteMax;

    /**
     * Stays true until the first global layout, when the description's height is pinned; then it
     * is cleared so the pinning happens once.
     */
    private boolean mIsFirstLayout = true;

    private TextView mSliderDesc;

    private LinearLayout mFtPopularContainer;

    private LinearLayout mFtNewerContainer;

    private LinearLayout mFtFavoriteContainer;

    private RelativeLayout mFtContainer;

    private RelativeLayout mFtiContainer;

    private TextView mFtiDesc;

    private SliderSeekListener mFavoriteSeekListener;

    private SliderSeekListener mPopularSeekListener;

    private SliderSeekListener mNewerSeekListener;

    /**
     * Created in onCreateView and drained in onDestroyView, so it carries only the polling
     * runnable for the fine-tune bar.
     */
    private Handler mHandler;

    /**
     * Shows the controls and hides the "impossible" panel. disableFineTuneControlView does the
     * reverse, so at most one of the two is visible.
     */
    public void enableFineTuneControlView() {
        mFtContainer.setVisibility(View.VISIBLE);
        mFtiContainer.setVisibility(View.GONE);
    }

    /**
     * The offline message is chosen only when the device both has offline playback and is
     * currently offline. Every other case gets the generic message.
     */
    public void disableFineTuneControlView() {
        if (OfflineManager.getInstance().hasOfflinePlaybackFeature()
                && OfflineManager.getInstance().isOfflineMode()) {
            mFtiDesc.setText(R.string.fine_tuning_impossible_offline);
        } else {
            mFtiDesc.setText(R.string.fine_tuning_impossible);
        }
        mFtiContainer.setVisibility(View.VISIBLE);
        mFtContainer.setVisibility(View.GONE);
    }

    /**
     * Handles a result delivered by the music service.
     */
    public void onServiceResult(int requestCode, int resultCode, Intent data) {
        // Only logs. The request code, result code and data are not used.
        Logger.debug(LOG_TAG, "onServiceResult", "FineTuningFragment onServiceResult");


    }

    /**
     * Binder stub that forwards each service callback to onServiceResult. The base fragment
     * reaches it through getServiceResult.
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int requestCode, int resultCode,
                Intent data) {
            onServiceResult(requestCode, resultCode, data);
        }
    };

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only the fine-tune loader id is served. Any other id throws.
        if (id == R.id.mr_fine_tune_loader) {
            return createFineTuneLoader();
        }

        throw new IllegalArgumentException("loader id not recognized: " + id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // These defaults are applied when the cursor is null or empty, or when its first row
        // belongs to another station.
        int popular = 50;
        int newer = 50;
        int favorite = 50;

        if (loader == null) {
            Logger.debug(LOG_TAG, "onLoadFinished", LOG_TAG + " onLoadFinished");
        } else if (loader.getId() == R.id.mr_fine_tune_loader) { // load Station
            // Info
            if ((data != null) && data.moveToFirst()) {
                int idx_stationid = data.getColumnIndex("station_id");
                int idx_popular = data.getColumnIndex("popular");
                int idx_new = data.getColumnIndex("new");
                int idx_favorite = data.getColumnIndex("favorite");

                Logger.debug(LOG_TAG, "onLoadFinished", LOG_TAG + " mCurrentStationId: "
                        + mCurrentStationId);
                // Only the first row is read, and only if it is for the station currently shown.
                // For example, a result for station "A" that arrives after the id became "B"
                // leaves all three sliders at 50.
                if (data.getString(idx_stationid).equals(mCurrentStationId)) {
                    // The columns are read as strings and parsed, so a non-numeric value throws
                    // NumberFormatException here.
                    popular = Integer.valueOf(data.getString(idx_popular));
                    newer = Integer.valueOf(data.getString(idx_new));
                    favorite = Integer.valueOf(data.getString(idx_favorite));
                }
            }

            // Runs even when no row matched, which resets the sliders to the defaults.
            setFineTuneValues(popular, newer, favorite);
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing needs releasing here because the cursor is not kept after onLoadFinished. Only
        // the id is checked.
        if (loader.getId() != R.id.mr_fine_tune_loader) {
            throw new IllegalArgumentException("loader id not recognized: "
                    + loader.getId());
        }
        Logger.debug(LOG_TAG, "onLoadReset", "onLoaderReset");
    }

    /**
     * Builds a selection that matches rows whose station_id equals mCurrentStationId, with the id
     * placed inside single quotes. Call it only after updateFineTuneSetting has set that id.
     */
    private Loader<Cursor> createFineTuneLoader() {
        Logger.debug(LOG_TAG, "createFineTuneLoader", LOG_TAG + " mCurrentStationId: "
                + mCurrentStationId);
        return FineTune.createLoader(this.getActivity(),
                null, "station_id='" + mCurrentStationId + "'", null,
                null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(LOG_TAG, "onCreateView", LOG_TAG);

        View v = inflater.inflate(R.layout.mr_fragment_fine_tuning, container, false);

        // The controls container and the "impossible" container are the pair toggled by
        // enable/disableFineTuneControlView.
        mFtContainer = (RelativeLayout) v.findViewById(R.id.fine_tuning_info_and_ctrls);
        mFtiContainer = (RelativeLayout) v.findViewById(R.id.fine_tuning_ctrls_impossible);

        mFtPopularContainer = (LinearLayout) v.findViewById(R.id.popular_container);
        mFtNewerContainer = (LinearLayout) v.findViewById(R.id.newer_container);
        mFtFavoriteContainer = (LinearLayout) v.findViewById(R.id.favorite_container);
        mFtiDesc = (TextView) v.findViewById(R.id.desc_impossible);
        mHandler = new Handler();
        // The fine-tune bar belongs to the activity layout and may not exist or have a drawable
        // yet. This polls every 50 ms until both are present and then hands the bar to the host
        // once. There is no retry limit, so it keeps polling as long as the bar is missing and
        // the view has not been destroyed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView finetuneBar = (ImageView) getActivity()
                        .findViewById(R.id.fine_tune_bar);
                if (finetuneBar == null) {
                    Logger.debug(LOG_TAG, "onCreateView",
                            "onFineTuneViewInflated calling is retried due to finetuneBar == null");
                    mHandler.postDelayed(this, 50);
                } else if (null != finetuneBar.getDrawable()) {
                    Logger.debug(LOG_TAG, "onCreateView", "onFineTuneViewInflated calling is tried");
                    Activity activity = getActivity();
                    if (activity instanceof FineTuneSetting) {
                        ((FineTuneSetting) activity).onFineTuneViewInflated(finetuneBar);
                    }
                } else {
                    Logger.debug(LOG_TAG, "onCreateView",
                            "onFineTuneViewInflated calling is retried");
                    mHandler.postDelayed(this, 50);
                }
            }
        }, 50);

        TextView drawerTitle = (TextView) v.findViewById(R.id.drawer_title);
        // Applied only when the capitalization feature is on. The cast assumes the title's text is
        // a String.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Capitalization)) {
            drawerTitle.setText(ToastHelper.capitalizeFirst((String) drawerTitle.getText()));
        }

        // Picks the longest of the three descriptions so the first layout measures the text view
        // at its largest size. For lengths 40, 55 and 48, desc becomes the 55-character one.
        // maxLen starts at MIN_VALUE so the first string is always taken.
        String desc = null;
        int maxLen = Integer.MIN_VALUE;
        mSliderDesc = (TextView) v.findViewById(R.id.slider_desc);
        int[] titles = {
                R.string.popular_desc, R.string.newer_desc,
                R.string.favorite_desc
        };
        for (int title : titles) {
            String t = getString(title);
            if (t.length() > maxLen) {
                maxLen = t.length();
                desc = t;
            }
        }
        mSliderDesc.setText(desc);

        mPopularSeek = (SeekBar) v.findViewById(R.id.popular_seek);
        mPopularSeek.setProgressDrawable(getResources().getDrawable(R.drawable.btn_slider_rail));
        mPopularMin = v.findViewById(R.id.popular_min);
        mPopularMax = v.findViewById(R.id.popular_max);
        // Each listener is built before the setProgress(50) calls below, so its constructor sees
        // the progress the layout set.
        mPopularSeekListener = new SliderSeekListener(mPopularSeek, mPopularMin, mPopularMax);

        mNewerSeek = (SeekBar) v.findViewById(R.id.newer_seek);
        mNewerSeek.setProgressDrawable(getResources().getDrawable(R.drawable.btn_slider_rail));
        mNewerMin = v.findViewById(R.id.newer_min);
        mNewerMax = v.findViewById(R.id.newer_max);
        mNewerSeekListener = new SliderSeekListener(mNewerSeek, mNewerMin, mNewerMax);

        mFavoriteSeek = (SeekBar) v.findViewById(R.id.favorite_seek);
        mFavoriteSeek.setProgressDrawable(getResources().getDrawable(R.drawable.btn_slider_rail));
        mFavoriteMax = v.findViewById(R.id.favorite_max);
        mFavoriteSeekListener = new SliderSeekListener(mFavoriteSeek, mFavoriteMin, mFavoriteMax);
        // Placeholder values shown until the loader delivers the station's stored ones.
        mPopularSeek.setProgress(50);
        mFavoriteSeek.setProgress(50);
        mNewerSeek.setProgress(50);

        // Must come after the views, seek listeners and mSliderDesc above are assigned, because
        // setupListeners uses all of them.
        setupListeners();

        return v;
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Removes the pending polling runnable. Otherwise it could keep reposting itself and
            // call getActivity after the view is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Reads the station id from the host and restarts the loader. A restart, rather than an init,
     * makes the loader build a new one with the new selection. Returns the host's panel state, or
     * DISABLED_STATE when the host does not implement FineTuneSetting.
     */
    public RadioSlidingUpPanelLayout.PanelState updateFineTuneSetting() {
        Logger.debug(LOG_TAG, "updateFineTuneSetting", "updateFineTuneSetting");
        RadioSlidingUpPanelLayout.PanelState panelState = RadioSlidingUpPanelLayout.PanelState.DISABLED_STATE;
        Activity activity = getActivity();
        if (activity instanceof FineTuneSetting) {
            mCurrentStationId = ((FineTuneSetting) activity).getCurrentStationId();
            getLoaderManager().restartLoader(R.id.mr_fine_tune_loader, null, this);
            panelState = ((FineTuneSetting) activity).getPanelState();
        }
        return panelState;
    }

    /**
     * Sends the current slider values for the current station to the music service.
     */
    public void insertFineTuneSetting() {
        Logger.debug(LOG_TAG, "insertFineTuneSetting", "insertFineTuneSetting");
        Activity activity = getActivity();
        if (activity instanceof FineTuneSetting) {
            // The boost count comes from the fine-tune table entry for the station and is 0 when
            // there is none.
            ChannelItem boostItem = FineTuneTable.getInstance().getStation(mCurrentStationId);
            int boost = (boostItem != null) ? boostItem.getCount() : 0;
            Logger.debug(LOG_TAG, "insertFineTuneSetting",
                    "insertFineTuneSetting : currentStationId = " + mCurrentStationId + ", boostCount = " + boost);

            // Slider progress values are sent as decimal strings.
            String popular = String.valueOf(mPopularSeek.getProgress());
            String newer = String.valueOf(mNewerSeek.getProgress());
            String favorite = String.valueOf(mFavoriteSeek.getProgress());

            MusicRadioRemoteClient.getInstance(this.getActivity()).updateFineTuneSetting(
                    mMusicServiceAppID, mCurrentStationId, popular, newer, favorite, boost);

            // Appboy
            AppboyManager.getHandler().logEvent(this.getActivity(), 2,
                    mCurrentStationId, popular, newer);

            // Marks the main activity as having updated fine-tune settings. The cast requires the
            // host to be MusicRadioMainActivity.
            MusicRadioMainActivity mainActivity = (MusicRadioMainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.setFinetuneUpdated(true);
            }
        }
    }

    /**
     * Applies the given values to the sliders and updates their accessibility descriptions.
     */
    private void setFineTuneValues(int popularVal, int newerVal, int favoriteVal) {
        // setProgress fires onProgressChanged but not onStopTrackingTouch, so applying loaded
        // values never sends them back to the service.
        mPopularSeek.setProgress(popularVal);
        mNewerSeek.setProgress(newerVal);
        mFavoriteSeek.setProgress(favoriteVal);

        // Each container gets text such as "<popular title> <seekbar label> 70 percent. <hint>"
        // for popularVal 70, so accessibility reads the loaded value.
        mFtPopularContainer.setContentDescription(String.format("%s %s %d percent. %s",
                getString(R.string.popular_title),
                getString(R.string.mr_accessibility_fine_tuning_seekbar), popularVal
                , getString(R.string.mr_accessibility_fine_tuning_seekbar_desc)));
        mFtNewerContainer.setContentDescription(String.format("%s %s %d percent. %s",
                getString(R.string.newer_title),
                getString(R.string.mr_accessibility_fine_tuning_seekbar), newerVal
                , getString(R.string.mr_accessibility_fine_tuning_seekbar_desc)));
        mFtFavoriteContainer.setContentDescription(String.format("%s %s %d percent. %s",
                getString(R.string.favorite_title),
                getString(R.string.mr_accessibility_fine_tuning_seekbar), favoriteVal
                , getString(R.string.mr_accessibility_fine_tuning_seekbar_desc)));
    }

    private void setupListeners() {
        // This listener fires on every layout but acts only once, guarded by mIsFirstLayout. It
        // pins the height measured with the longest description, so showing a shorter one later
        // does not shrink the view. The listener is never removed.
        mSliderDesc.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (mIsFirstLayout) {
                            // edit Height
                            mSliderDesc.setMinHeight(mSliderDesc.getHeight());
                            mIsFirstLayout = false;
                        }
                    }
                });

        mPopularSeek.setOnSeekBarChangeListener(mPopularSeekListener);
        // Each touch listener gets the description string for its slider. The same id also picks
        // the analytics TrackID.
        mPopularSeek.setOnTouchListener(new SliderTouchListener(
                R.string.popular_desc));

        mNewerSeek.setOnSeekBarChangeListener(mNewerSeekListener);
        mNewerSeek.setOnTouchListener(new SliderTouchListener(R.string.newer_desc));

        mFavoriteSeek.setOnSeekBarChangeListener(mFavoriteSeekListener);
        mFavoriteSeek.setOnTouchListener(new SliderTouchListener(
                R.string.favorite_desc));
    }

    public void setStationSliders(Station station) {

    }

    /**
     * Despite the parameter name, true hides the description (INVISIBLE keeps its space) and false
     * shows the "disabled" message. That message is replaced by the next ACTION_DOWN on a slider.
     */
    public void setEnabled(boolean visible) {
        if (visible) {
            mSliderDesc.setVisibility(View.INVISIBLE);
        } else {
            mSliderDesc.setText(R.string.station_fine_tuning_disabled);
            mSliderDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the hosting activity to supply and receive fine-tune information.
     */
    public static interface FineTuneSetting {
        public String getCurrentStationId();

        public RadioSlidingUpPanelLayout.PanelState getPanelState();

        /**
         * Called at most once per created view, by the polling runnable, once the bar exists and
         * has a drawable.
         */
        public void onFineTuneViewInflated(ImageView finetuneBar);
    }

    /**
     * Touch listener for Slider
     */
    private class SliderTouchListener implements View.OnTouchListener {

        final int mResId;

        SliderTouchListener(int resId) {
            mResId = resId;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            // ACTION_DOWN fades the description in and ACTION_UP fades it out and logs the click.
            // Other actions are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setSliderDescription(mResId, View.VISIBLE);
                    break;
                case MotionEvent.ACTION_UP:
                    setSliderDescription(mResId, View.INVISIBLE);

                    // add fine tune slider log
                    HashMap<String, String> logData = new HashMap<String, String>();
                    // "00" is kept when mResId is none of the three slider descriptions.
                    String trackId = "00";
                    if (mResId == R.string.popular_desc) {
                        trackId = "01";
                    } else if (mResId == R.string.newer_desc) {
                        trackId = "02";
                    } else if (mResId == R.string.favorite_desc) {
                        trackId = "03";
                    }
                    // Genre and station type are read from the current station's row in the
                    // station table.
                    String genreId = StationTable.getInstance().getStation(mCurrentStationId).getGenreId();
                    String stationType = StationTable.getInstance().getStation(mCurrentStationId).getStationType();
                    logData.put("GenreId", genreId);
                    logData.put("StationID", mCurrentStationId);
                    logData.put("StationType", stationType);
                    logData.put("TrackID", trackId);
                    AnalyticsLogger.getInstance(getActivity().getApplicationContext())
                            .logClickEvent("1010", "2143", logData);
                    break;
            }
            // Returning false leaves the event unconsumed, so the SeekBar still drags its thumb.
            return false;
        }

        /**
         * Shows the given description string with a fade in, or hides it with a fade out.
         *
         * @param resId : string resource of the description
         */
        private void setSliderDescription(int resId, int vis) {
            // Text is set only when showing. Fading out keeps the previous text until the next
            // show.
            Animation alpha;
            if (vis == View.VISIBLE) {
                mSliderDesc.setText(resId);
                alpha = AnimationUtils.loadAnimation(
                        FineTuningFragment.this.getActivity(), android.R.anim.fade_in);
            } else {
                alpha = AnimationUtils.loadAnimation(
                        FineTuningFragment.this.getActivity(), android.R.anim.fade_out);
            }

            // Visibility is set before the animation starts, so the view stays in its final state
            // once the fade ends.
            mSliderDesc.setVisibility(vis);
            mSliderDesc.startAnimation(alpha);
        }

    }

    /**
     * Seek listener for sliders
     */
    private class SliderSeekListener implements SeekBar.OnSeekBarChangeListener {

        SliderSeekListener(SeekBar bar, View minView, View maxView) {
            int progress = bar.getProgress();
            styleSeekBarLabels(progress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            styleSeekBarLabels(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar sb) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar sb) {
            insertFineTuneSetting();
        }

        private void styleSeekBarLabels(int pencent) {
        }
    }
}
