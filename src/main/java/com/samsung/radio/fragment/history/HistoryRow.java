package com.samsung.radio.fragment.history;

import android.view.LayoutInflater;
import android.view.View;

import com.samsung.radio.model.PlayHistoryTrack;

public interface HistoryRow {
    /**
     * These values are used as adapter view types, so they must stay between 0 and TYPE_COUNT - 1.
     */
    int TYPE_TRACK = 0;
    int TYPE_STATION = 1;
    int TYPE_DATE_HYBRID = 2;

    int TYPE_COUNT = 3;

    int getType();

    /**
     * View initialize
     *
     * @param newView
     *            newView
     * @param position
     *            position
     */
    void initView(View newView, int position);

    View makeView(LayoutInflater inflaterService);

    void dismissContextPopup();

    /**
     * Set ServiceAppId
     *
     * @param serviceAppId
     *            serviceAppId
     */
    void setServiceAppID(int serviceAppId);

    void setPlayHistoryTrack(PlayHistoryTrack track);
}
