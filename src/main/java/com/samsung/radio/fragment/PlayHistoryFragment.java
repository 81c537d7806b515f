/*
 * Shows recently played tracks in a list backed by a cursor loader and reacts to replies from the
 * remote music service. onCreate starts the loader, and onCreateView builds the list and an
 * adapter that has no cursor yet. onLoadFinished hands the cursor to the adapter, starts track
 * verification when not offline, hides the progress bar and only then attaches the empty view.
 * Service replies reach onServiceResult through a binder stub exposed by getServiceResult. They
 * show toasts for favorite changes and, after a station is added, keep asking the host activity to
 * play it until it accepts.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.history.PlayHistoryListAdapter;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;

import java.util.ArrayList;

public class PlayHistoryFragment extends MusicRadioBaseFragment  implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String LOG_TAG = "PlayHistoryFragment";
    private ListView mPlayHistoryListView;
    private PlayHistoryListAdapter mPlayHistoryListAdapter;
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
    private VerifyTrackHelper mVerifyTrackHelper;
    private View mLoading; // Loading progress bar
    private TextView mEmptyView;

    public interface OnStationPlayListener {
        boolean playStation(Station station, boolean fromPlayStation, boolean playNow);
        void onStationPlayed(String stationId, int position);
    }

    // / Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVerifyTrackHelper = new VerifyTrackHelper();
        // The fragment is its own loader callback; initLoader reuses an existing loader with this
        // id when the fragment is re-created, instead of starting a new query.
        mLoaderCallbacks = this;

        getLoaderManager().initLoader(R.id.mr_recently_played_loader, null, mLoaderCallbacks);
    }

    /**
     * Binder stub handed to the service through getServiceResult; each reply is passed unchanged
     * to onServiceResult.
     */
    private final IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int requestId, int requestCommand, Intent data) {
            onServiceResult(requestId, requestCommand, data);
        }
    };

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    public void onServiceResult(int requestId, int requestCommand, Intent data) {
        if (data != null) {
            // A missing responseType becomes -1, which every case below handles as a failure,
            // while 0 is handled as success.
            int responseType = data.getIntExtra("responseType", -1);
            switch (requestCommand) {
                // Both codes get the same add-favorite handling, just as the pair below share the
                // remove-favorite handling.
                case 103:
                case 807: {
                    if (responseType == 0) {
                        ToastHelper.showResourceToast(this.getActivity(), R.string.mr_added_favorite_songs,
                                Toast.LENGTH_LONG);
                    } else {
                        ToastHelper.showResourceToast(this.getActivity(), R.string.mr_unableto_favorite_song,
                                Toast.LENGTH_LONG);
                        Logger.logException(LOG_TAG, "onServiceResult",
                                "Adding favorite track to DB was unsuccessful.",
                                new Throwable().fillInStackTrace());
                    }
                    break;
                }
                case 105:
                case 808: {
                    ArrayList<String> trackInfo = data.getStringArrayListExtra("responseData");
                    if (responseType == 0) {
                        ToastHelper.showResourceToast(this.getActivity(), R.string.mr_removed_favorite_songs,
                                Toast.LENGTH_LONG);
                    } else {
                        ToastHelper.showResourceToast(this.getActivity(), R.string.mr_unableto_unfavorite_song,
                                Toast.LENGTH_LONG);
                        // Only the first entry of the returned list is logged, so a non-null list
                        // is expected to hold at least one item.
                        if(trackInfo != null){
                            Logger.logException(LOG_TAG, "onServiceResult","Remove favorite track (id: " + trackInfo.get(0) + ") to DB was unsuccessful.",
                                    new Throwable().fillInStackTrace());
                        }
                    }
                    break;
                }
                case 212: {
                    final Activity activity = getActivity();
                    // The activity, station and play flag are captured here because the delayed
                    // runnable below reads them later.
                    final Station station = data.getParcelableExtra("responseData");
                    final boolean playStation = data.getBooleanExtra("play_station", false);
                    Logger.debug(LOG_TAG, "onServiceResult", "ADD_MYSTATION playStation: " + playStation);
                    if (responseType == 0) {
                        ToastHelper.showResourceToast(getActivity(), R.string.mr_added_my_stations,
                                Toast.LENGTH_LONG);

                        final Handler handler = new Handler();
                        // Runs 200 ms later and reposts itself every 200 ms for as long as
                        // playStation returns false. If the activity does not implement
                        // OnStationPlayListener, result stays true and it runs only once. For
                        // example, two refusals followed by an acceptance call playStation three
                        // times over about 600 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // retry only while the listener is not ready to play yet
                                boolean result = true;
                                if (activity instanceof OnStationPlayListener) {
                                    result = ((OnStationPlayListener)activity).playStation(station, true, playStation);
                                }
                                if (!result) {
                                    handler.postDelayed(this, 200);
                                    Logger.debug(LOG_TAG, "run", "postDelayed second");
                                }
                            }
                        }, 200);
                        Logger.debug(LOG_TAG, "run", "postDelayed first");
                    } else if (responseType == 4) {
                        // A response of 4 closes the drawer and shows the maximum-stations dialog
                        // instead of a toast; the cast below requires the host to be
                        // MusicRadioMainActivity.
                        Logger.error(LOG_TAG, "addToMyStations", "Exceed Max Station");

                        ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
                        MaximumMyStationsReachedDialog dialog = new MaximumMyStationsReachedDialog();
                        dialog.show(this.getFragmentManager(), "MaximumMyStationsReachedDialog");
                    } else {
                        ToastHelper.showResourceToast(this.getActivity(), R.string.mr_unableto_add_to_mystation,
                                Toast.LENGTH_LONG);
                        if (station != null) {
                            Logger.error(LOG_TAG, "onServiceResult", "Adding station (id: "
                                    + station.getStationId() + ", name: " + station.getStationTitle()
                                    + ") to DB was unsuccessful.");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container nothing is inflated and null is returned, which leaves the list,
        // adapter, progress bar and empty view fields unset.
        if (container != null) {
            Logger.debug(LOG_TAG, "onCreateView", "onCreateView container: " + container);
            view = inflater.inflate(R.layout.mr_fragment_play_history_list, container, false);

            TextView mrHeader = (TextView)view.findViewById(R.id.mr_play_history_list_header);
            Drawable titleDrawble;
            Resources res = getActivity().getResources();
            final float drawableSize = res.getDimension(R.dimen.mr_global_menu_drawable_width);
            titleDrawble = getResources().getDrawable(R.drawable.icn_global_history);
            // setCompoundDrawables uses the bounds already set on the drawable, so a square the
            // size of the menu drawable width is applied first.
            titleDrawble.setBounds(0, 0, (int)drawableSize, (int)drawableSize);
            mrHeader.setCompoundDrawables(titleDrawble, null, null, null);

            mLoading = view.findViewById(R.id.mr_loading_progress);
            // The progress bar stays visible until onLoadFinished or onLoaderReset hides it.
            showLoading(true);

            mPlayHistoryListView = (ListView)view.findViewById(R.id.mr_play_history_list);

            // Created with a null cursor; rows appear once onLoadFinished swaps in the loaded
            // cursor.
            mPlayHistoryListAdapter = new PlayHistoryListAdapter(getActivity(), null, 0, inflater, mMusicServiceAppID);
            mPlayHistoryListView.setAdapter(mPlayHistoryListAdapter);

            // Looked up here but attached to the list only after the first load finishes, so the
            // empty text is not shown while loading.
            mEmptyView = (TextView)view.findViewById(R.id.mr_empty_view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // dismiss popup menu
        dismissOptionMenu();

        // Any popup opened from the adapter is dismissed before the base class tears down the
        // view.
        super.onDestroyView();
    }

    /**
     * Dismiss popup menu
     */
    private void dismissOptionMenu() {
        mPlayHistoryListAdapter.dismissContextPopup();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        switch (loaderId) {
            case R.id.mr_recently_played_loader:
                Logger.debug(LOG_TAG, "onCreateLoader", "PlayHistory_onCreateLoader");
                return createRecentlyPlayedLoader();

            default:
                // Only the recently played loader id is supported; any other id throws.
                throw new IllegalArgumentException("loader id not recognized: " + loaderId);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case R.id.mr_recently_played_loader:
                Logger.debug(LOG_TAG, "onLoadFinished", "PlayHistory_onLoadFinished position: "
                        + cursor.getPosition());

                mPlayHistoryListAdapter.swapCursor(cursor);
                // Verification is skipped entirely in offline mode; otherwise the helper is set up
                // again on every load with the current list and adapter.
                if (!OfflineManager.getInstance().isOfflineMode()) {
                    mVerifyTrackHelper.initVerifyTrackHelper(getActivity(), mMusicServiceAppID,
                            mPlayHistoryListView, mPlayHistoryListAdapter, VerifyTrackHelper.VERIFY_HISTORY);
                }

                showLoading(false);
                mPlayHistoryListView.setEmptyView(mEmptyView);
                break;

            default:
                throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case R.id.mr_recently_played_loader:
                Logger.debug(LOG_TAG, "onLoadFinished", "PlayHistory_onLoaderReset");

                // The empty view is detached before the cursor is cleared, so the list shows no
                // empty text while it holds no data.
                mPlayHistoryListView.setEmptyView(null);
                mPlayHistoryListAdapter.swapCursor(null);
                showLoading(false);
                break;

            default:
                throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }

    private Loader<Cursor> createRecentlyPlayedLoader() {
        // The GROUP BY clause travels inside the selection and the LIMIT inside the sort order. As
        // a result, each track and station pair appears once, rows without a track id are
        // excluded, and at most 500 rows come back ordered by play date descending. For example,
        // one track played three times on the same station yields a single row.
        return RadioContract.PlayHistory.createLoader(getActivity(), null,
                "playhistory_track_id not null GROUP BY playhistory_track_id, playhistory_station_id",
                null, "playhistory_date DESC LIMIT 500");
    }

    @Override
    public void showLoading(boolean visible) {
        // Guards calls made before onCreateView has found the progress bar, or when no view was
        // inflated; such a call is logged and ignored.
        if (mLoading == null) {
            Logger.error(LOG_TAG, "showLoading", "loading is null");
            return;
        }

        if (visible) {
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mLoading.setVisibility(View.GONE);
        }
    }
}
