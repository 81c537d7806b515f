/*
 * Keeps an in-memory map of the user's favourite tracks, keyed by track id and filled by a
 * LoaderManager cursor loader, so callers can check membership and read stored fields without a
 * query. startFavoriteSongsCaching must be called first with an Activity; it restarts the loader.
 * onCreateLoader then picks a playlist-track or favourite-track query depending on the
 * syncPlayList feature, and onLoadFinished rebuilds the map from the cursor. Map writes and keyed
 * lookups are guarded by the static SLOCK. The getters return null, or 0 for the date, when no
 * load has produced rows or the key is unknown.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteSongsDataCache implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Ordinals give each value's position in the per-track lists built by onLoadFinished;
     * getFavoriteSongOrdinal relies on TRACK_TITLE through FAVORITE_DATE being 1 to 5.
     */
    public enum FavoriteColumn {
        TRACK_ID,
        TRACK_TITLE,
        STATION_ID,
        ARTIST_ID,
        ARTIST_NAME,
        FAVORITE_DATE
    }

    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static FavoriteSongsDataCache mFavoriteSongsDataCache = null;

    /**
     * Owner of the LoaderManager and the context handed to the loader; replaced by each
     * startFavoriteSongsCaching call.
     */
    private Activity mActivity = null;

    public static FavoriteSongsDataCache getInstance() {

        synchronized (FavoriteSongsDataCache.class) {
            if (mFavoriteSongsDataCache == null) {
                mFavoriteSongsDataCache = new FavoriteSongsDataCache();
            }

            return mFavoriteSongsDataCache;
        }
    }

    /**
     * restartLoader discards any earlier load for this id, so each call leads to onCreateLoader
     * and a fresh query.
     */
    public void startFavoriteSongsCaching(Activity activity) {
        mActivity = activity;
        mActivity.getLoaderManager().restartLoader(R.id.mr_favorite_songs_cache_loader,
                null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
       
        synchronized (SLOCK) {
            if (id == R.id.mr_favorite_songs_cache_loader) {
                // The map is replaced with an empty one as soon as a new loader is created, so
                // lookups see no favourites until onLoadFinished runs.
                mHashMap = new HashMap<String, List<String>>();
                String selection;
                String sortOrder;
                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.syncPlayList)) {
                    // With playlist syncing, favourites are rows of playlist type '102' ordered by
                    // registration date descending; otherwise the favourite-track table is read
                    // ordered by its date descending.
                    selection = "playlist_type = '102'";
                    sortOrder = "playlisttrack_regist_date DESC";

                    return RadioContract.PlaylistTracks.createLoader(mActivity, null, selection,
                            null, sortOrder);
                } else {
                    sortOrder = "favoritetrack_date DESC";

                    return RadioContract.FavoriteTracks.createLoader(mActivity, null,
                            null, null, sortOrder);
                }
            }
             else {
                throw new IllegalArgumentException("loader id not recognized: " + id);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        synchronized (SLOCK) {
            // Clearing first means an empty cursor leaves an empty map rather than stale entries.
            mHashMap.clear();
            if(data.getCount() == 0){
                return;
            }
            
            if (loader.getId() == R.id.mr_favorite_songs_cache_loader) {
                boolean isSupportedFeature = MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.syncPlayList);
                // Column names differ between the two queries chosen in onCreateLoader, so the
                // same feature check must select the matching set here.
                int trackIdIndex = data.getColumnIndex(isSupportedFeature ? "playlisttrack_track_id" : "favoritetrack_track_id");
                int temp1 = data.getColumnIndex(isSupportedFeature ? "track_track_title" : "favoritetrack_title");
                int temp2 = data.getColumnIndex(isSupportedFeature ? "playlisttrack_playlist_id" : "favoritetrack_station_id");
                int temp3 = data.getColumnIndex(isSupportedFeature ? "track_artist_id" : "favoritetrack_artist_id");
                int temp4 = data.getColumnIndex(isSupportedFeature ? "track_artist_name" : "favoritetrack_artist_name");
                int temp5 = data.getColumnIndex(isSupportedFeature ? "playlisttrack_regist_date" : "favoritetrack_date");
                
                // The count check above guarantees at least one row, so the do-while reads the
                // first row before advancing.
                data.moveToFirst();
                do{
                    // values are stored in FavoriteColumn order
                    List<String> infoList = new ArrayList<String>();
                    infoList.add(data.getString(trackIdIndex));
                    infoList.add(data.getString(temp1));
                    infoList.add(data.getString(temp2));
                    infoList.add(data.getString(temp3));
                    infoList.add(data.getString(temp4));
                    // The date is read as an int and stored as its decimal string;
                    // getFavoriteSongDate parses it back.
                    infoList.add(Integer.valueOf(data.getInt(temp5)).toString());
    
                    // A later row with the same track id replaces the earlier entry; with the
                    // descending sort, that keeps the oldest duplicate.
                    mHashMap.put(data.getString(trackIdIndex), infoList);
                   
                }while(data.moveToNext());
                
                Logger.debug(LOG_TAG, "onLoadFinished", "Favorite onLoadFinished Finished");
            } else {
                throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        synchronized (SLOCK) {
            if (loader.getId() == R.id.mr_favorite_songs_cache_loader) {
                // After a reset the cache reports no favourites until the next load finishes.
                mHashMap = new HashMap<String, List<String>>();
            } else {
                throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
            }
        }
    }

    public int getFavoriteSongCount() {

        // Reads the map size without taking SLOCK.
        return (mHashMap == null) ? 0 : mHashMap.size();
    }

    public String getFavoriteSongTrackTitle(String songKey) {

        return (mHashMap == null || mHashMap.size() == 0) ? null : getFavoriteSongOrdinal(songKey,
                FavoriteColumn.TRACK_TITLE.ordinal());
    }

    public String getFavoriteSongStationId(String songKey) {

        return (mHashMap == null || mHashMap.size() == 0) ? null : getFavoriteSongOrdinal(songKey,
                FavoriteColumn.STATION_ID.ordinal());
    }

    public String getFavoriteSongArtistId(String songKey) {

        return (mHashMap == null || mHashMap.size() == 0) ? null : getFavoriteSongOrdinal(songKey,
                FavoriteColumn.ARTIST_ID.ordinal());
    }

    public String getFavoriteSongArtistName(String songKey) {

        return (mHashMap == null || mHashMap.size() == 0) ? null : getFavoriteSongOrdinal(songKey,
                FavoriteColumn.ARTIST_NAME.ordinal());
    }

    /**
     * Returns 0 when the cache is empty or the key is unknown; otherwise it parses the string
     * stored by onLoadFinished.
     */
    public int getFavoriteSongDate(String songKey) {

        String date = (mHashMap == null || mHashMap.size() == 0) ? null : getFavoriteSongOrdinal(songKey,
                FavoriteColumn.FAVORITE_DATE.ordinal());
        return (date == null) ? 0 : Integer.parseInt(date);
    }

    /**
     * Maps an ordinal to its list position. Only 1 to 5 are handled, so TRACK_ID's ordinal 0 or
     * any other value logs and returns null, as does a missing map or key.
     */
    private String getFavoriteSongOrdinal(String key, int ord) {

        synchronized (SLOCK) {
            String result = null;
            if (mHashMap == null || mHashMap.get(key) == null) {
                return null;
            }
            
            
            switch (ord) {
                case 1:
                    result = mHashMap.get(key).get(FavoriteColumn.TRACK_TITLE.ordinal());
                    break;
                case 2:
                    result = mHashMap.get(key).get(FavoriteColumn.STATION_ID.ordinal());
                    break;
                case 3:
                    result = mHashMap.get(key).get(FavoriteColumn.ARTIST_ID.ordinal());
                    break;
                case 4:
                    result = mHashMap.get(key).get(FavoriteColumn.ARTIST_NAME.ordinal());
                    break;
                case 5:
                    result = mHashMap.get(key).get(FavoriteColumn.FAVORITE_DATE.ordinal());
                    break;
                default:
                    Logger.debug(LOG_TAG, "getFavoriteSongOrdinal", "What on earth do you want?");
            }
             
            return result;
        }
    }

    public boolean isFavoriteTrack(String trackKey) {

        boolean result = false;

        synchronized (SLOCK) {
            // Membership is by exact track-id key.
            if (mHashMap != null && mHashMap.size() != 0 && mHashMap.keySet().contains(trackKey)) {
                result = true;
            }

            return result;
        }
    }

    public boolean isExceedFavoriteLimit() {

        // The limit is inclusive: 500 cached favourites already counts as exceeded, while 499 does
        // not.
        if (getFavoriteSongCount() >= 500) {
            return true;
        } else {
            return false;
        }
    }

    public static String LOG_TAG = FavoriteSongsDataCache.class.getSimpleName();

    /**
     * Guards every replacement and mutation of mHashMap and the keyed lookups.
     */
    private static final Object SLOCK = new Object();

    private HashMap<String, List<String>> mHashMap = null;
}
