/*
 * Picks which station query to run from three mode flags and returns it either as an asynchronous
 * Loader or as a Cursor fetched directly. The two methods pick their case in the same way, so a
 * change to one choice should be mirrored in the other.
 */
package com.samsung.radio.util;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.radio.provider.RadioContract.OfflineStations;
import com.samsung.radio.provider.RadioContract.Stations;

public class ContentQueries {

    public static Loader<Cursor> createLoader(
            Context context,
            Uri uri,
            boolean isRecommendMode,
            boolean isDefaultStationOrder,
            boolean isOfflineMode) {
        // Offline mode wins over every other flag and ignores the caller's uri in favour of
        // OfflineStations.getUri(). Without recommend mode, the non-music loader is used whatever
        // the order flag says. Only recommend mode looks at isDefaultStationOrder, choosing
        // between visible and sub-type.
        return isOfflineMode ? Stations
                .createOfflineLoader(context, OfflineStations.getUri(), null) : isRecommendMode ?
                (isDefaultStationOrder ?
                        Stations.createVisibleLoader(context, uri, null) :
                        Stations.createSubTypeLoader(context, uri, null)) : Stations
                .createNonMusicLoader(context, uri, null);
    }

    public static Cursor queryCursor(
            Context context,
            Uri uri,
            boolean isRecommendMode,
            boolean isDefaultStationOrder,
            boolean isOfflineMode)
    {
        // This keeps the same precedence as createLoader. For example, offline=false,
        // recommend=true, default=false gives querySubType on the given uri.
        return isOfflineMode ? Stations
                .queryOffline(context, OfflineStations.getUri(), null) : isRecommendMode ?
                (isDefaultStationOrder ?
                        Stations.queryVisible(context, uri, null)
                        : Stations.querySubType(context, uri, null))
                : Stations.queryNonMusic(context, uri, null);
    }
}
