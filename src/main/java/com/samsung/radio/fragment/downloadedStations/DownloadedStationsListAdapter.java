/*
 * Binds OfflineStationWrapper items into drag-and-drop rows. Each row gets the title, a state
 * line, a click target, an optional long-click target and a one-entry context menu whose choice
 * asks the IManageDownloadedStations callback to remove that station. A handler loop polls
 * MusicRadioRemoteClient for the sync progress of stations in state 10 or 20, writes it into the
 * wrappers, and redraws only when a value changed. Drag settings, the long-click position and all
 * row actions are delegated to the callback, with false or -1 returned when none is set.
 */
package com.samsung.radio.fragment.downloadedStations;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.draglist.DragAndDropListAdapter;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.mystation.ContextMenuIconClickListener;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.view.DragScrollListener;

import java.util.List;

/**
 * The list view adapter for the Downloaded Stations screen. Rows show the station title and its
 * download state; rows still downloading are refreshed with the sync progress while updates run.
 */
public class DownloadedStationsListAdapter extends DragAndDropListAdapter<OfflineStationWrapper> {
    /**
     * Returned by getItemId for positions outside the list.
     */
    final int INVALID_ID = -1;
    /**
     * Interval of the download progress refresh in milliseconds.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 1000;

    /**
     * Null is allowed and every use checks it, so clicks, removal and drag settings then do
     * nothing or return defaults.
     */
    private IManageDownloadedStations mManageDownloadedStations = null;
    /**
     * Context menu listeners keyed by list position, kept so dismissContextPopup can close any
     * open popup; rebinding a position replaces its entry.
     */
    private final SparseArray<ContextMenuIconClickListener> mLinstenerMap;
    /**
     * Created on the thread that builds the adapter, so the progress loop and its
     * notifyDataSetChanged run on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Only startProgressUpdate sets it; the runnable checks it first, so a stopped loop never
     * reschedules itself.
     */
    private boolean mIsProgressUpdating = false;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!mIsProgressUpdating) {
                return;
            }
            // Example: a row at 40 whose client now reports 55 is updated to 55 and marks the list
            // changed, while rows already at the reported value cause no redraw.
            boolean changed = false;
            for (int i = 0; i < getCount(); i++) {
                OfflineStationWrapper item = getItem(i);
                // Only stations whose download started or runs ("10", "20") have progress.
                if ("10".equals(item.mDownloadStatus) || "20".equals(item.mDownloadStatus)) {
                    int progress = MusicRadioRemoteClient.getInstance(mContext).getSyncProgress(
                            item.mStation.getStationId());
                    if (progress != item.mProgress) {
                        item.mProgress = progress;
                        changed = true;
                    }
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
            // Reschedules itself every second for as long as updating is on; stopProgressUpdate
            // ends the chain.
            mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
        }
    };

    /**
     * Instantiates a new downloaded stations list adapter.
     *
     * @param context the context object for the activity containing the list view.
     * @param itemContainerLayoutId the layout resource identifier of the item container.
     * @param listRowLayoutId the layout resource identifier of the list row.
     * @param listContent the list object that contains the content to be used for the list view.
     * @param manageDownloadedStations the callback interface to use for call backs.
     * @param listener the drag and drop listener.
     * @param scrollListener the drag scroll listener.
     */
    public DownloadedStationsListAdapter(Context context, int itemContainerLayoutId,
            int listRowLayoutId, List<OfflineStationWrapper> listContent,
            IManageDownloadedStations manageDownloadedStations, DragAndDropListener listener,
            DragScrollListener scrollListener) {

        super(context, itemContainerLayoutId, listRowLayoutId, listContent, listener,
                scrollListener);

        mManageDownloadedStations = manageDownloadedStations;
        mLinstenerMap = new SparseArray<ContextMenuIconClickListener>();
    }

    /**
     * Starts refreshing the download progress of the rows.
     *
     * @param delay milliseconds before the first refresh
     */
    public void startProgressUpdate(int delay) {
        // Removing any pending run first keeps a repeated start from running two loops at once.
        mHandler.removeCallbacks(mProgressUpdater);
        mIsProgressUpdating = true;
        mHandler.postDelayed(mProgressUpdater, delay);
    }

    /**
     * Stops refreshing the download progress.
     *
     * @param reset true to also forget the progress values read so far
     */
    public void stopProgressUpdate(boolean reset) {
        mIsProgressUpdating = false;
        mHandler.removeCallbacks(mProgressUpdater);
        if (reset) {
            for (int i = 0; i < getCount(); i++) {
                // A value of -1 makes the state line show only the downloading label until a new
                // value is read.
                getItem(i).mProgress = -1;
            }
        }
    }

    public void dismissContextPopup() {
        // Dismisses every recorded popup, then forgets them all; the next bind records new
        // listeners.
        for (int index = 0; index < mLinstenerMap.size(); index++) {
            ContextMenuIconClickListener value = mLinstenerMap.valueAt(index);
            if (null != value) {
                value.dismiss();
            }
        }
        mLinstenerMap.clear();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the station id, not the position, so they survive reordering.
        return true;
    }

    @Override
    public long getItemId(int position) {
        if ((position >= 0) && (position < getCount())) {
            OfflineStationWrapper item = getItem(position);
            // The id is the hash of the station id string, so equal station ids give equal ids.
            return item.mStation.getStationId().hashCode();
        }
        return INVALID_ID;
    }

    @Override
    protected void initializeListRow(View row) {
        // Each child view is cached as a tag on the row under its own id, so binding reads tags
        // instead of searching the view tree each time.
        View view1 = row.findViewById(R.id.mr_dnd_drop_location_bottom);
        row.setTag(R.id.mr_dnd_drop_location_bottom, view1);

        View view2 = row.findViewById(R.id.mr_dnd_drop_location_top);
        row.setTag(R.id.mr_dnd_drop_location_top, view2);

        TextView elementText = (TextView) row.findViewById(R.id.mr_element_text);
        row.setTag(R.id.mr_element_text, elementText);

        TextView statusText = (TextView) row.findViewById(R.id.mr_downloaded_station_status_text);
        row.setTag(R.id.mr_downloaded_station_status_text, statusText);
    }

    @Override
    protected void bindListRowView(final int position, View view) {
        final OfflineStationWrapper item = getItem(position);

        final TextView textView = ((TextView) view.getTag(R.id.mr_element_text));
        textView.setText(item.mStation.getStationTitle());

        // The state line: progress while downloading, a failure note, or nothing once downloaded.
        TextView statusText = (TextView) view.getTag(R.id.mr_downloaded_station_status_text);
        if (statusText != null) {
            // Example: state 20 with progress 45 shows the downloading label followed by 45%, and
            // progress -1 shows the label alone. State 0 shows the failure note, and any other
            // state, such as 30, hides the line.
            if ("10".equals(item.mDownloadStatus) || "20".equals(item.mDownloadStatus)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(mContext.getString(R.string.mr_downloading)
                        + (item.mProgress >= 0 ? " " + item.mProgress + "%" : ""));
            } else if ("0".equals(item.mDownloadStatus)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.mr_failed_download_the_staion_msg);
            } else {
                statusText.setVisibility(View.GONE);
            }
        }

        final View buttonView = ((View) view.getTag(R.id.mr_context_menu_icon));

        view.setFocusable(false);
        view.setClickable(false);
        // The spoken description is the title joined directly to the context icon's description.
        view.setContentDescription(item.mStation.getStationTitle() + buttonView.getContentDescription());

        View longTextAlignmentHelper = view.findViewById(R.id.mr_longTextAlignmentHelper);
        // The helper holds the row, so its handlers can reach the row's position tag at tap time.
        longTextAlignmentHelper.setTag(R.id.mr_longTextAlignmentHelper, view);
        longTextAlignmentHelper.setContentDescription(item.mStation.getStationTitle());

        longTextAlignmentHelper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mManageDownloadedStations != null) {
                    View backdrop = (View) v.getTag(R.id.mr_longTextAlignmentHelper);
                    // Read from the row's tag, which is set at the end of each bind, so a recycled
                    // row reports the position it is currently bound to.
                    int position = (Integer) backdrop.getTag(R.id.mr_list_row_position);
                    mManageDownloadedStations.onItemClick(position);
                }
            }
        });

        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.DragAndDropLongClick)) {
            longTextAlignmentHelper.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returns the callback's result, so the long click counts as handled only when
                    // the callback says so; with no callback it returns false.
                    boolean status = false;
                    if (mManageDownloadedStations != null) {
                        View backdrop = (View) view.getTag(R.id.mr_longTextAlignmentHelper);
                        int position = (Integer) backdrop.getTag(R.id.mr_list_row_position);
                        status = mManageDownloadedStations.onItemLongClick(backdrop, position);
                    }
                    return status;
                }
            });
        }

        longTextAlignmentHelper.setClickable(true);

        // The context menu offers removing the station from the downloaded stations.
        ContextMenuIconClickListener linstener = new ContextMenuIconClickListener(mContext,
                new String[] {
                    mContext.getString(R.string.mr_remove_downloaded_stations)
                });
        linstener.setPopupOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String msg = (String) parent.getItemAtPosition(position);
                // The tapped entry is matched by its trimmed text against the remove label, so
                // only that menu entry triggers removal. The station removed is the item bound
                // when this listener was created.
                if (!TextUtils.isEmpty(msg) && msg.trim().equals(
                        mContext.getString(R.string.mr_remove_downloaded_stations))
                        && mManageDownloadedStations != null) {
                    mManageDownloadedStations.removeFromDownloadedStations(new String[] {
                        item.mStation.getStationId()
                    });
                }
            }
        });

        mLinstenerMap.remove(position);
        // One listener per position; replacing the entry keeps the map from growing as rows are
        // rebound.
        mLinstenerMap.put(position, linstener);

        // Must be set before any tap, because both click handlers read the position from this tag.
        view.setTag(R.id.mr_list_row_position, Integer.valueOf(position));
        buttonView.setOnClickListener(linstener);
    }

    @Override
    protected boolean isListRowDragAndDropEnabled() {
        // This override and the two similar ones below ask the callback, and fall back to false,
        // false and -1 when no callback was given.
        boolean status = false;
        if (mManageDownloadedStations != null) {
            status = mManageDownloadedStations.isListRowDragAndDropEnabled();
        }
        return status;
    }

    @Override
    protected boolean getReorderAutoCommit() {
        boolean status = false;
        if (mManageDownloadedStations != null) {
            status = mManageDownloadedStations.getReorderAutoCommit();
        }
        return status;
    }

    @Override
    protected int getDefaultItemHeight() {
        // getDimension gives pixels as a float and the cast drops the fraction, so for example
        // 56.7 becomes 56.
        return (int) mContext.getResources().getDimension(
                R.dimen.mr_manage_my_stations_menu_list_item_height);
    }

    @Override
    protected int getListRowViewID() {
        return R.id.mr_station_list_row;
    }

    @Override
    protected int getListRowDragHandleID() {
        return R.id.mr_drag_handle;
    }

    @Override
    protected int getListRowContextMenuID() {
        return R.id.mr_context_menu_icon;
    }

    @Override
    protected int getLongClickPosition() {
        int position = -1;
        if (mManageDownloadedStations != null) {
            position = mManageDownloadedStations.getLongClickPosition();
        }
        return position;
    }
}
