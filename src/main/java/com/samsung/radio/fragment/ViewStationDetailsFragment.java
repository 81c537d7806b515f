/*
 * Fills the details page in onCreateView: reads the id argument, looks the station up in the local
 * station table, and sets number, title, genre and description on the inflated layout. When the
 * lookup finds nothing, the bare layout is returned.
 */
package com.samsung.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.Station;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.util.Logger;

/**
 * Drawer page with the details of one station: its number on the dial, title, genre and
 * description. The station id comes in the argument "extra_key_station_id" (set by the station
 * menus of the dial and of Manage My Stations).
 */
public class ViewStationDetailsFragment extends SpawnableDrawerFragment {

    private static final String LOG_TAG = "ViewStationDetailsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached here; the fragment framework adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.mr_fragment_view_station_details, container,
                false);

        // Stays null when the fragment has no arguments, and that null is passed on to the lookup.
        String stationId = null;
        Bundle args = getArguments();
        if (args != null) {
            stationId = args.getString("extra_key_station_id");
        }

        // The stored station is read from the local station table; an unknown id leaves the
        // page empty.
        Station station = StationTable.getInstance().getStation(stationId);
        if (station == null) {
            Logger.error(LOG_TAG, "onCreateView", "station(" + stationId + ") is not existed");
            // The layout is shown without any station text.
            return rootView;
        }

        TextView numberText = (TextView) rootView.findViewById(R.id.mr_station_details_number);
        // Only numbered (genre) stations carry a number on the dial.
        if (station.isType01()) {
            numberText.setText(Integer.toString(station.getStationNumber()));
        } else {
            // GONE rather than INVISIBLE, so the number takes no room for stations without one.
            numberText.setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.mr_station_details_title)).setText(
                station.getStationTitle());
        ((TextView) rootView.findViewById(R.id.mr_station_details_genre)).setText(
                station.getGenreName());
        ((TextView) rootView.findViewById(R.id.mr_station_details_description)).setText(
                station.getDescription());

        return rootView;
    }
}
