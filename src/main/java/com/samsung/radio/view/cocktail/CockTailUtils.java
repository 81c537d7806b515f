/*
 * Turns a cursor of stations into a Bundle of parallel arrays for the cocktail panel, and gives a
 * click range in pixels. getStationInfoBundle reads every row once, starting from the first. It
 * stores each station's name, track line, id, my-station flag, type and ordinal at the same index
 * in six arrays, so index i in any array describes the same row. Bundle keys and the list-changed
 * type value come from CockTailConstants.
 */
package com.samsung.radio.view.cocktail;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.ToastHelper;

import java.util.Locale;

public class CockTailUtils implements CockTailConstants {

    /**
     * Converts 10 density-independent pixels to pixels, e.g. density 3.0 gives 30.
     */
    public static float getCockTailClickRange(Context context) {
        return 10 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds a bundle with the details of every station in the cursor, as needed by cocktail.
     * @param context
     * @param stations
     * @return Bundle : List of station details, or null if the cursor is null or empty
     */
    public static Bundle getStationInfoBundle(Context context, Cursor stations) {

        // moveToFirst is false for an empty cursor, so both null and empty input return null
        // instead of an empty bundle; the cursor is not closed here.
        if (stations != null && stations.moveToFirst()) {
            Bundle details = new Bundle();

            // Arrays are sized from the row count and the do-while fills one slot per row, so
            // every slot is written.
            int stationArraySize = stations.getCount();
            String[] stationName = new String[stationArraySize];
            String[] stationTrack = new String[stationArraySize];
            String[] stationId = new String[stationArraySize];
            boolean[] isMyStation = new boolean[stationArraySize];
            String[] stationType = new String[stationArraySize];
            int[] stationOrdinal = new int[stationArraySize];

            int currentIndex = 0;

            do {
                String type = stations
                        .getString(stations.getColumnIndex("station_type"));

                String subType = stations.getString(stations
                        .getColumnIndex("station_sub_type"));

                String name;

                // For types that ToastHelper.isStationType03 accepts, sub types "103" and "102"
                // take a localized name from resources instead of the stored station name.
                if (ToastHelper.isStationType03(type) && subType.equals("103")) {
                    name = context.getString(R.string.mr_playlist_free_playlist);
                } else if (ToastHelper.isStationType03(type) && subType.equals("102")) {
                    name = context.getString(R.string.mr_playlist_favourite_songs);
                } else {
                    name = stations.getString(stations
                            .getColumnIndex("station_station_name"));
                }

                String trackName = stations
                        .getString(stations.getColumnIndex("track_track_title"));

                String artistName = stations
                        .getString(stations.getColumnIndex("track_artist_name"));

                String finalTrackDescription = "";
                String id = stations.getString(stations.getColumnIndex("station_id"));

                // Only a stored value of 1 marks a my-station; 0 or any other number gives false.
                boolean isMyStationFlag = stations.getInt(stations
                        .getColumnIndex("is_mystation")) == 1 ? true
                        : false;

                int ordinal = stations.getInt(stations
                        .getColumnIndex("station_ordinal"));

                // With a title the line reads "title - artist", e.g. "Song - Singer"; without one
                // it stays empty.
                if (trackName != null) {
                    finalTrackDescription = String.format(Locale.US, "%s - %s", trackName,
                            artistName);
                }

                stationName[currentIndex] = name;
                stationTrack[currentIndex] = finalTrackDescription;
                stationId[currentIndex] = id;
                isMyStation[currentIndex] = isMyStationFlag;
                stationType[currentIndex] = type;
                stationOrdinal[currentIndex] = ordinal;


                currentIndex++;
            } while (stations.moveToNext());


            details.putInt(BUNDLE_KEY_TYPE, STATION_LIST_CHANGED);
            details.putStringArray(BUNDLE_KEY_STATION_NAME_LIST, stationName);
            details.putStringArray(BUNDLE_KEY_SONG_ARTIST_LIST, stationTrack);
            details.putStringArray(BUNDLE_KEY_STATION_ID_LIST, stationId);
            details.putBooleanArray(BUNDLE_KEY_STATION_MYSTATION_LIST, isMyStation);
            details.putStringArray(BUNDLE_KEY_STATION_TYPE_LIST, stationType);
            details.putIntArray(BUNDLE_KEY_STATION_ORDINAL, stationOrdinal);

            return details;

        }

        return null;
    }
}
