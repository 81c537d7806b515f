/*
 * Backs a playlist's track list with a list the adapter reads directly, so setPlayListData changes
 * what getCount and getItem see. Each getView call builds a fresh SongsRow for the position and
 * inflates a view only when none is recycled. It then binds the row to the view and records the
 * row and the shown track id for that position. The position-to-track-id map is exposed through
 * getDisplayedMap, as the VerifyAdapter interface requires.
 */
package com.samsung.radio.fragment.playlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.samsung.radio.cn.R;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.fragment.VerifyTrackHelper;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.DragScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistDetailAdapter extends ArrayAdapter<PlaylistTrack> implements
        VerifyTrackHelper.VerifyAdapter {

    private static final String LOG_TAG = "PlaylistDetailAdapter";

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<PlaylistTrack> mItems;
    private IPlaylistDetail mPlaylistDetail;
    private DragAndDropListener mListener;
    private HashMap<Integer, String> mDisplayedMap;
    private DragScrollListener mDropTarget;

    final int INVALID_ID = -1;
    /**
     * Holds the SongsRow most recently bound at each position, replaced on every getView for that
     * position.
     */
    private final SparseArray<SongsRow> mLinstenerMap = new SparseArray<SongsRow>();

    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter.
     */
    private int mLayout;

    @SuppressLint("UseSparseArrays")
    public PlaylistDetailAdapter(Context context, int resource, ArrayList<PlaylistTrack> objects,
            IPlaylistDetail detail, DragAndDropListener listener, DragScrollListener dropTarget) {

        super(context, resource, objects);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayout = resource;
        mItems = objects;
        mPlaylistDetail = detail;
        mListener = listener;
        mDropTarget = dropTarget;

        mLinstenerMap.clear();

        mDisplayedMap = new HashMap<Integer, String>();
    }

    /**
     * Only swaps the reference read by getCount and getItem; nothing here notifies observers, and
     * the superclass keeps the list given at construction.
     */
    public void setPlayListData(ArrayList<PlaylistTrack> objects) {
        mItems = objects;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PlaylistTrack getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so it follows the row's place, not the track; in a
        // 5-item list, position 5 gives -1.
        return (position < 0 || position >= getCount()) ? INVALID_ID : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        PlaylistTrack item = getItem(position);

        // A new row is built on every call, even for a recycled view, so binding state lives on
        // the SongsRow.
        SongsRow row = new SongsRow(mContext, mPlaylistDetail, mListener, mDropTarget, position);
        row.setServiceAppID(mPlaylistDetail.getMusicServiceAppID());
        row.setPlaylistTrack(item);

        // Inflate only when no recycled view is offered; a reused view just has its stored
        // position tag logged, shown as 0 when untagged.
        if (convertView == null) {
            view = row.makeView(mInflater);
        } else {
            view = convertView;
            Logger.debug(LOG_TAG, "getView", "jordan - position : "
                    + String.valueOf(view.getTag(R.id.mr_list_row_position) == null ? 0
                    : ((Integer) view.getTag(R.id.mr_list_row_position)).intValue()));
        }

        row.initView(view);
        mLinstenerMap.remove(position);
        mLinstenerMap.put(position, row);

        // Entries for positions past the end of a shrunk list stay until those positions are shown
        // again.
        mDisplayedMap.put(position, item.getTrackId());

        Logger.debug(LOG_TAG, "getView", "Song postion: " + position + " track: "
                + item.getTrackTitle());

        return view;
    }

    @Override
    public HashMap<Integer, String> getDisplayedMap() {
        return mDisplayedMap;
    }
}
