/*
 * Adapts a list of MyStationWrapper items to drag-and-drop rows for managing saved stations, and
 * hands every user action to an IManageMyStations callback. initializeListRow caches each row's
 * child views as tags keyed by their own ids. bindListRowView reads those tags back to fill in the
 * number, title and accessibility text and to attach click handlers. Each bind builds a fresh
 * ContextMenuIconClickListener whose popup entries come from getNewMenuItem, and records it by
 * position so dismissContextPopup can close any open popup. Handlers read the row position from
 * the row's tag when they fire, not when they are bound.
 */
package com.samsung.radio.fragment.mystation;

import android.content.Context;
import android.os.Bundle;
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
import com.samsung.radio.fragment.OnMyStationsModifiedListener;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.DragScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The MyStationslistAdapter is the list view adapter for the Manage My Stations feature.
 */
public class MyStationsListAdapter extends DragAndDropListAdapter<MyStationWrapper> {
    /**
     * Returned by getItemId for a position outside the list.
     */
    final int INVALID_ID = -1;
    private IManageMyStations mManageMyStations = null;
    /**
     * Holds one context menu listener per bound row position; bindListRowView replaces the entry
     * for a position each time it binds it, and dismissContextPopup empties the map.
     */
    private final SparseArray<ContextMenuIconClickListener> mLinstenerMap;

    /**
     * Instantiates a new my stations list adapter.
     *
     * @param context the context object for the activity containing the my stations list view.
     * @param itemContainerLayoutId the layout resource identifier of the item container.
     * @param listRowLayoutId the layout resource identifier of the list row.
     * @param listContent the list object that contains the content to be used for the list view.
     * @param manageMyStations the callback interface to use for call backs.
     * @param listener the drag and drop listener.
     * @param scrollListener the drag scroll listener.
     */
    MyStationsListAdapter(Context context, int itemContainerLayoutId, int listRowLayoutId,
            List<MyStationWrapper> listContent, IManageMyStations manageMyStations,
            DragAndDropListener listener, DragScrollListener scrollListener) {

        super(context, itemContainerLayoutId, listRowLayoutId, listContent, listener, scrollListener);

        // May be null; every method that uses the callback checks for null first, except the popup
        // item handler.
        mManageMyStations = manageMyStations;
        mLinstenerMap = new SparseArray<ContextMenuIconClickListener> ();
        mLinstenerMap.clear();
    }

    /**
     * Closes any popup still showing from the recorded listeners and then forgets them all, so a
     * second call does nothing until rows are bound again.
     */
    public void dismissContextPopup() {
        for(int index = 0; index < mLinstenerMap.size(); index++) {
            // SparseArray keys are row positions and need not be contiguous, so each entry is
            // reached through keyAt rather than by treating the index as a position.
            int key = mLinstenerMap.keyAt(index);
            ContextMenuIconClickListener value = mLinstenerMap.get(key);
            if (null != value) {
                value.dismiss();;
            }
        }
        mLinstenerMap.clear();
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#hasStableIds()
     */
    @Override 
    public boolean hasStableIds() {
        // Ids come from station ids in getItemId, so a station keeps its id when rows are dragged
        // to new positions.
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        if ((position >= 0) && (position < getCount())) {
            MyStationWrapper item = getItem(position);
            // The id is the hash code of the station id string; for example, a station keeps the
            // same id whether it sits at position 0 or position 5.
            return item.mStation.getStationId().hashCode();
        }
        return INVALID_ID;
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#initializeListRow(android.view.View)
     */
    @Override
    protected void initializeListRow(View row) {
        // Each child view is stored as a tag under its own resource id, so bindListRowView can
        // fetch it with getTag instead of searching the view tree on every bind.
        View view1 = row.findViewById(R.id.mr_dnd_drop_location_bottom);
        row.setTag(R.id.mr_dnd_drop_location_bottom, view1);

        View view2 = row.findViewById(R.id.mr_dnd_drop_location_top);
        row.setTag(R.id.mr_dnd_drop_location_top, view2);

        TextView numberText = (TextView) row.findViewById(R.id.mr_station_number_text);
        row.setTag(R.id.mr_station_number_text, numberText);

        TextView elementText = (TextView) row.findViewById(R.id.mr_element_text);
        row.setTag(R.id.mr_element_text, elementText);

        View view3 = row.findViewById(R.id.mr_rename_station_container);
        row.setTag(R.id.mr_rename_station_container, view3);

        TextView rename = (TextView) row.findViewById(R.id.mr_rename_text);
        row.setTag(R.id.mr_rename_text, rename);

        View view4 = row.findViewById(R.id.mr_cancel_button);
        row.setTag(R.id.mr_cancel_button, view4);
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#bindListRowView(int, android.view.View)
     */
    @Override
    protected void bindListRowView(final int position, View view) {

        // The MyStationWrapper object represents the station to display.
        final MyStationWrapper item = getItem(position);

        // The station number is only shown for numbered, non-hidden stations.
        TextView station_number_text_view =
                (TextView) view.getTag(R.id.mr_station_number_text);
        final String type  = item.mStation.getStationType();
        // Example: a type-01 station numbered 7 that is not hidden shows "7"; a hidden station, or
        // one of any other type, has its number view set to GONE so it takes no space.
        if(ToastHelper.isStationType01(type) && !item.mStation.isHidden()){
            station_number_text_view.setVisibility(View.VISIBLE);
            station_number_text_view.setText(Integer.toString(item.mStation.getStationNumber()));
        }else{
            station_number_text_view.setVisibility(View.GONE);
        }

        final TextView textView = ((TextView) view.getTag(R.id.mr_element_text));
        textView.setText(item.mStation.getStationTitle());

        // The context menu icon is read from the row's tags; its content description is added to
        // the row's description below, and it gets the popup listener at the end of this bind.
        final View buttonView = ((View) view.getTag(R.id.mr_context_menu_icon));

        // The row itself takes no focus or clicks; taps are handled by the helper view and the
        // context menu icon.
        view.setFocusable(false);
        view.setClickable(false);

        // The title and the icon's description are joined with no separator between them.
        view.setContentDescription(item.mStation.getStationTitle() + buttonView.getContentDescription());

        // Get the longTextAlignmentHelper view, give it the backdrop View as a tag
        // and put the station title in its content description for proper accessibility support.
        View longTextAlignmentHelper = view.findViewById(R.id.mr_longTextAlignmentHelper);
        // The helper keeps a reference to its row so that its listeners can read the row's
        // position tag.
        longTextAlignmentHelper.setTag(R.id.mr_longTextAlignmentHelper, view);
        longTextAlignmentHelper.setContentDescription(item.mStation.getStationTitle());

        longTextAlignmentHelper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mManageMyStations != null) {
                    // The position is read from the row when the click happens, not captured
                    // during this bind, so a recycled row reports the position it was bound to
                    // last.
                    View backdrop = (View) v.getTag(R.id.mr_longTextAlignmentHelper);
                    int position = (Integer) backdrop.getTag(R.id.mr_list_row_position);
                    mManageMyStations.onItemClick(position);
                }
            }
        });

        // The long-click handler is attached only when the DragAndDropLongClick feature is
        // supported.
        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.DragAndDropLongClick)) {
            longTextAlignmentHelper.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    boolean status = false;

                    if (mManageMyStations != null) {
                        View backdrop = (View) view.getTag(R.id.mr_longTextAlignmentHelper);
                        int position = (Integer) backdrop.getTag(R.id.mr_list_row_position);
                        // The row view, not the helper, is passed to the callback; without a
                        // callback the long click is reported as unhandled.
                        status = mManageMyStations.onItemLongClick(backdrop, position);
                    }

                    return status;
                }
            });
        }

        // The helper reacts to taps only while drag and drop is enabled for rows.
        if (isListRowDragAndDropEnabled()) {
            longTextAlignmentHelper.setClickable(true);
        } else {
            longTextAlignmentHelper.setClickable(false);
        }

        // A new listener and popup are built on every bind, so the menu matches the station's
        // current type and offline sync state.
        ContextMenuIconClickListener linstener = new ContextMenuIconClickListener(
        		mContext, getNewMenuItem(item));
        linstener.setPopupOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	String msg = (String)parent.getItemAtPosition(position);
            	if (null != msg) {
            		// Menu entries carry a trailing space added by getNewMenuItem, so the text is
            		// trimmed before it is compared with the plain resource strings.
            		String s = msg.trim();
                    if (!TextUtils.isEmpty(s)
                            && s.equals(mContext.getString(
                            		R.string.mr_remove_from_my_stations_menu_item))) {

                        // Handle remove from my stations request.
                        OnMyStationsModifiedListener callbackInterface =
                                mManageMyStations.getOnMyStationsModifiedListener();
                        // Removal passes both the station id and the station type captured when
                        // the row was bound.
                        callbackInterface.onRemoveMyStationRequested(item.mStation.getStationId(), type);

                    } else if (s.equals(
                    		mContext.getString(R.string.mr_view_station_details_menu_item))) {

                        Bundle bundle = new Bundle();
                        // View details and edit put the same station id under different bundle
                        // keys: "extra_key_station_id" here and "STATION_ID_KEY" below.
                        bundle.putString("extra_key_station_id", item.mStation.getStationId());
                        mManageMyStations.showViewStationDetails(bundle);

                    } else if (!TextUtils.isEmpty(s)
                            && s.equals(mContext.getString(R.string.mr_edit_station_menu_item))) {

                        // Handle edit station name request.
                        Bundle bundle = new Bundle();
                        bundle.putString("STATION_ID_KEY", item.mStation.getStationId());
                        mManageMyStations.showEditStation(bundle);
                    } else if (!TextUtils.isEmpty(s)
                            && s.equals(mContext.getString(R.string.mr_download_station))) {
                        // Offline marking takes an array of ids, so a single station id is wrapped
                        // in a one-element array; unmarking below does the same.
                        String[] markOfflineList = new String[1];
                        markOfflineList[0] = item.mStation.getStationId();
                        mManageMyStations.markOfflineStation(markOfflineList);
                    } else if (!TextUtils.isEmpty(s)
                            && s.equals(mContext.getString(R.string.mr_remove_downloaded_stations))) {
                        String[] unmarkOfflineList = new String[1];
                        unmarkOfflineList[0] = item.mStation.getStationId();
                        mManageMyStations.unmarkOfflineStation(unmarkOfflineList);
                    }
                }
            }
        });

        // The map keeps only the listener bound last for this position, so dismissContextPopup
        // reaches the popup belonging to the row now shown there.
        mLinstenerMap.remove(position);
        mLinstenerMap.put(position, linstener);

        // The position tag is rewritten on every bind and read by the helper's click handlers when
        // they fire.
        view.setTag(R.id.mr_list_row_position, Integer.valueOf(position));
        ((View) view.getTag(R.id.mr_context_menu_icon)).setOnClickListener(linstener);
    }
    //Modify item : For downloaded station
    private String[] getNewMenuItem(MyStationWrapper inputStation) {
        // Builds two or three entries. Remove always comes first. Then comes view details for
        // type-01 stations or edit for any other type. Last comes an offline entry, only when the
        // offline playback feature is at level 2.
        ArrayList<CharSequence> itemList = new ArrayList<CharSequence>();
        //View details
        boolean hasNumber = ToastHelper.isStationType01(inputStation.mStation.getStationType());

        //offline feature
        boolean isFeatureSupported = OfflineManager.getInstance().isPlaybackFeatureLevel(2);

        boolean isDownloaded = false;
        boolean isDownloading = false;
        boolean isDownloadStarted = false;
        boolean isDownloadFailed = false;

        // Four sync state values set a flag below; any other value leaves all four flags false.
        int syncState = MusicRadioRemoteClient.getInstance(mContext).getOfflineStationSyncState(inputStation.mStation.getStationId());
        isDownloaded = syncState == 30 ? true : false;
        isDownloading = syncState == 20 ? true : false;
        isDownloadStarted = syncState == 10 ? true : false;
        isDownloadFailed = syncState == 0 ? true : false;
        
        // Each entry gets a trailing space, which the popup click handler trims off before
        // matching.
        itemList.add(mContext.getResources().getString(
        		R.string.mr_remove_from_my_stations_menu_item) + " ");

        if (hasNumber) {
            itemList.add(mContext.getResources().getString(
            		R.string.mr_view_station_details_menu_item) + " ");
        } else {
            itemList.add(mContext.getResources().getString(
            		R.string.mr_edit_station_menu_item) + " ");
        }
        
        if (isFeatureSupported) {
			// Example: state 10 or 20 adds no offline entry; 30 or 0 adds the remove-downloaded
			// entry; any other value, such as 5, adds the download entry.
			if((isDownloadStarted || isDownloading)){
				//no download menu entry while a download is in progress
			} else if ((isDownloaded || isDownloadFailed) == false) {
				itemList.add(mContext.getResources().getString(
						R.string.mr_download_station) + " ");
			} else {
				itemList.add(mContext.getResources().getString(
						R.string.mr_remove_downloaded_stations) + " ");
			}
        }
        return itemList.toArray(new String[itemList.size()]);
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#isListRowDragAndDropEnabled()
     */
    @Override
    protected boolean isListRowDragAndDropEnabled() {
        // Without a callback, rows report drag and drop as disabled.
        boolean status = false;

        if (mManageMyStations != null) {
            status = mManageMyStations.isListRowDragAndDropEnabled();
        }

        return status;
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#getReorderAutoCommit()
     */
    @Override
    protected boolean getReorderAutoCommit() {
        // Reordering is committed automatically only when the callback says so; without a callback
        // the answer is false.
        boolean status = false;

        if (mManageMyStations != null) {
            status = mManageMyStations.getReorderAutoCommit();
        }

        return status;
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#getDefaultItemHeight()
     */
    @Override
    protected int getDefaultItemHeight() {
        // The dimension is in pixels, and the cast drops any fraction; for example, 72.5 becomes
        // 72.
        return (int) mContext.getResources().getDimension(R.dimen.mr_manage_my_stations_menu_list_item_height);
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#getListRowViewID()
     */
    @Override
    protected int getListRowViewID() {
        // This id and the two returned below identify the row, its drag handle and its context
        // menu icon within the row layout.
        return R.id.mr_station_list_row;
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#getListRowDragHandleID()
     */
    @Override
    protected int getListRowDragHandleID() {
        return R.id.mr_drag_handle;
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.draglist.DragAndDropListAdapter#getListRowContextMenuID()
     */
    @Override
    protected int getListRowContextMenuID() {
        return R.id.mr_context_menu_icon;
    }

    @Override
    protected int getLongClickPosition() {
        // Stays -1 when there is no callback; otherwise the callback supplies the position.
        int position = -1;

        if (mManageMyStations != null) {
            position = mManageMyStations.getLongClickPosition();
        }

        return position;
    }
}
