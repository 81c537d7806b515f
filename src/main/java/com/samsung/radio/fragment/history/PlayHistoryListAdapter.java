package com.samsung.radio.fragment.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.VerifyTrackHelper;
import com.samsung.radio.model.PlayHistoryTrack;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.Calendar;
import java.util.HashMap;

public class PlayHistoryListAdapter extends CursorAdapter implements VerifyTrackHelper.VerifyAdapter {
    private final String LOG_TAG = "PlayHistoryListAdapter";

    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Maps cursor position to the row created for it, so open context popups can be dismissed
     * together.
     */
    private final SparseArray<HistoryRow> mLinstenerMap = new SparseArray<HistoryRow>();
    public MusicRadioRemoteClient mMusicRadioServiceHelper;
    public int mMusicServiceAppId;

    private HashMap<Integer, String> mDisplayedMap;

    @SuppressLint("UseSparseArrays")
    public PlayHistoryListAdapter(Activity activity, Cursor c, int flags,
            LayoutInflater inflater, int serviceAppId) {
        super(activity, c, flags);
        mActivity = activity;
        mInflater = inflater;
        mMusicServiceAppId = serviceAppId;
        // Does nothing useful in the constructor, since the final map was just created empty.
        mLinstenerMap.clear();
        mDisplayedMap = new HashMap<Integer, String>();
    }

    /**
     * Dismisses every tracked row's popup, then forgets all rows; rows created afterwards are
     * tracked again.
     */
    public void dismissContextPopup() {
        for (int i = 0; i < mLinstenerMap.size(); i++) {
            int key = mLinstenerMap.keyAt(i);
            HistoryRow row = mLinstenerMap.get(key);
            if (row != null) {
                row.dismissContextPopup();
            }
        }
        mLinstenerMap.clear();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int viewType = getItemViewType(cursor.getPosition());
        HistoryRow row = null;
        if (viewType == HistoryRow.TYPE_DATE_HYBRID) {
            row = new DateStationTrackHybridRow(mActivity, this);
        } else if (viewType == HistoryRow.TYPE_STATION) {
            row = new StationTrackHybridRow(mActivity, this);
        } else {
            row = new TrackRow(mActivity);
        }
        row.setServiceAppID(mMusicServiceAppId);
        View newView = row.makeView(mInflater);
        // A recycled position drops its old row so only the newest row for that position gets
        // dismissed.
        mLinstenerMap.remove(cursor.getPosition());
        mLinstenerMap.put(cursor.getPosition(), row);
        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PlayHistoryTrack track = PlayHistoryTrack.fromCursor(cursor);
        // Depends on makeView having stored the row under mr_tag_view_holder, or this cast returns
        // null and the next call fails.
        HistoryRow historyRow = (HistoryRow)view.getTag(R.id.mr_tag_view_holder);
        historyRow.setPlayHistoryTrack(track);
        historyRow.initView(view, cursor.getPosition());
        // Records position to track id for VerifyTrackHelper; positions are overwritten, never
        // removed.
        mDisplayedMap.put(cursor.getPosition(), track.getTrackId());
        Logger.debug(LOG_TAG, "bindView", "PlayHistoryVerify postion: " + cursor.getPosition()
                + " trackId: " + track.getTrackId());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Compares each row with the row before it: a new local day gives a date header, the same
     * station as before gives a plain track, anything else a station row.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor)getItem(position);
        if (cursor != null) {
            int playhistory_date = cursor.getColumnIndex("playhistory_date");
            int station_id = cursor.getColumnIndex("playhistory_station_id");

            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(ToastHelper.getLocalTimeMillis(cursor.getLong(playhistory_date)));
            int curDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
            String curStationId = cursor.getString(station_id);

            String preStationId = null;
            int preDay = Integer.MIN_VALUE;

            // The first row keeps preDay at MIN_VALUE, which no computed day equals, so it
            // always gets a date header.
            if (!cursor.isFirst()) {
                if (cursor.moveToPrevious()) {
                    cal.setTimeInMillis(ToastHelper.getLocalTimeMillis(cursor.getLong(playhistory_date)));
                    preDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
                    preStationId = cursor.getString(station_id);
                    // Moves back to the current row so that callers reading the cursor after this
                    // call still see the current position.
                    cursor.moveToNext();
                }
            }

            // The year and the day of the year are compared, so only rows on the same calendar
            // date are treated as the same day.
            if (curDay != preDay) {
                return HistoryRow.TYPE_DATE_HYBRID;
            } else if (curStationId != null && curStationId.equals(preStationId)) {
                return HistoryRow.TYPE_TRACK;
            } else {
                return HistoryRow.TYPE_STATION;
            }
        }
      // Used when getItem returns no cursor.
      return HistoryRow.TYPE_STATION;
    }

    @Override
    public int getViewTypeCount() {
        // Has to match the number of HistoryRow type constants, or the list view can't recycle
        // rows of every type.
        return HistoryRow.TYPE_COUNT;
    }

    @Override
    public HashMap<Integer, String> getDisplayedMap() {
        return mDisplayedMap;
    }
}
