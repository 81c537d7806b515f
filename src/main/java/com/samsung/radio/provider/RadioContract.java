/*
 * Gathers, as static nested classes, the content Uris, relative paths and canned queries for each
 * table served under one provider authority. Callers either take a CursorLoader from a
 * createLoader helper, which only packages the selection and order for asynchronous loading, or
 * call a synchronous helper that opens, reads and closes its own cursor. Count and aggregate
 * helpers put SQL functions such as count(_id), sum, min or max in the projection and read column
 * 0 of the first row. The CoverArt helpers open files through the cover art Uri and decode them
 * into Bitmaps, optionally in two passes to subsample. Besides constant Uris and the log tag no
 * state is shared, so the methods have no required call order.
 */
package com.samsung.radio.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.radio.service.util.AlbumArt;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static Uri, path and query helpers for the radio content provider.
 */
public class RadioContract {

    /**
     * Log tag used by every nested class, so Logger output from stations, history, playlists and
     * cover art all carries the outer class name.
     */
    private static final String TAG = RadioContract.class.getSimpleName();

    /**
     * Each station filter exists twice, as a loader and as a direct cursor query, with the same
     * selection and order text written out in both, so a change to one filter needs the same
     * change in its twin.
     */
    public static class Stations {

        /**
         * The last path segment here is written out again in getAllPath, so renaming one means
         * renaming the other.
         */
        private static final Uri ALL_URI = Uri.parse("content://com.samsung.radio.provider/station_all");
        /**
         * Likewise tied to the string returned by getOnlyPath.
         */
        private static final Uri ONLY_URI = Uri.parse("content://com.samsung.radio.provider/station_only");

        public static String getAllPath() {
            return "station_all";
        }

        public static String getOnlyPath() {
            return "station_only";
        }

        public static android.net.Uri getAllUri() {
            return ALL_URI;
        }

        public static android.net.Uri getOnlyUri() {
            return ONLY_URI;
        }

        /**
         * Shared factory for every station loader: it logs the selection and order and returns a
         * CursorLoader that has not run yet; the query happens once the loader is started.
         */
        public static Loader<Cursor> createLoader(Context context, Uri uri, String[] projection,
                String where,
                String[] whereArgs, String sortOrder) {
            Logger.info(TAG, "AllStations", "selection - " + where + ", order - " + sortOrder);
            return new CursorLoader(context, uri, projection, where, whereArgs, sortOrder);
        }

        /**
         * The id goes in as a bound argument, not spliced into the SQL, so quotes inside it need
         * no escaping. A null projection and a null order return every column in the provider's
         * default order.
         */
        public static Loader<Cursor> createStationLoader(Context context, String stationId) {
            String where = "station_id=?";
            return createLoader(context, getAllUri(), null, where, new String[] { stationId }, null);
        }

        public static Loader<Cursor> createVisibleLoader(Context context, Uri allUri,
                String[] projection) {
            // A row passes when its genre is visible or its mystation_ordinal differs from
            // Integer.MAX_VALUE, its genre_is_prefethced is 1, and, for station_type '03' only,
            // its track count is above zero. Example: a type '03' station with 0 tracks in a
            // visible prefetched genre is dropped, while a station of any other type there is
            // kept.
            String where = "(genre_is_visible=1 OR mystation_ordinal != 2147483647)"
                    + " AND (genre_is_prefethced=1)"
                    + " AND ((station_type='03' AND station_track_count > 0) OR (station_type!='03'))";

            // Sorts by genre_ordinal ascending, then mystation_ordinal descending, then
            // station_ordinal, with genre_name as the last tie breaker.
            String order = "genre_ordinal, mystation_ordinal DESC, station_ordinal, genre_name ASC ";

            return createLoader(context, allUri, projection, where, null, order);
        }

        public static Loader<Cursor> createSubTypeLoader(Context context, Uri allUri,
                String[] projection) {
            // The visible filter plus one more clause: a type '03' row must also have
            // station_sub_type '103' and a positive track count, while rows of other types pass
            // both type clauses unchanged.
            String where = "(genre_is_visible=1 OR mystation_ordinal != 2147483647)"
                    + " AND (genre_is_prefethced=1)"
                    + " AND ((station_type='03' AND station_sub_type='103') OR (station_type!='03'))"
                    + " AND ((station_type='03' AND station_track_count > 0) OR (station_type!='03'))";

            String order = "genre_ordinal, mystation_ordinal DESC, station_ordinal, genre_name ASC ";

            return createLoader(context, allUri, projection, where, null, order);
        }

        public static Loader<Cursor> createNonMusicLoader(Context context, Uri allUri,
                String[] projection) {
            // Keeps only rows whose station_type is not '03', under the same genre visibility and
            // prefetch conditions; no track count test is needed, because that test only ever
            // applied to type '03'.
            String where = "(genre_is_visible=1 OR mystation_ordinal != 2147483647)"
                    + " AND (genre_is_prefethced=1)"
                    + " AND (station_type!='03')";

            String order = "genre_ordinal, mystation_ordinal DESC, station_ordinal, genre_name ASC ";

            return createLoader(context, allUri, projection, where, null, order);
        }

        public static Loader<Cursor> createOfflineLoader(Context context, Uri allUri,
                String[] projection) {
            // Selects rows with sync_state 30, ordered by offline_station_order, the column name
            // that OfflineStations.updateOrdinal writes.
            String where = "(sync_state=30)";
            String order = "offline_station_order ASC";
            return createLoader(context, allUri, projection, where, null, order);
        }

        /**
         * Synchronous counterpart of createLoader: it runs on the calling thread, may return null,
         * and leaves the caller responsible for closing the cursor.
         */
        public static Cursor queryStations(Context context, Uri uri, String[] projection,
                String where,
                String[] whereArgs, String sortOrder) {
            return context.getContentResolver().query(uri, projection, where, whereArgs, sortOrder);
        }

        public static Cursor queryVisible(Context context, Uri allUri, String[] projection) {
            // Repeats createVisibleLoader's selection and order verbatim, so both paths return the
            // same rows in the same order.
            String where = "(genre_is_visible=1 OR mystation_ordinal != 2147483647)"
                    + " AND (genre_is_prefethced=1)"
                    + " AND ((station_type='03' AND station_track_count > 0) OR (station_type!='03'))";
            String order = "genre_ordinal, mystation_ordinal DESC, station_ordinal, genre_name ASC ";
            return queryStations(context, allUri, projection, where, null, order);
        }

        public static Cursor querySubType(Context context, Uri allUri, String[] projection) {
            // Repeats createSubTypeLoader's selection and order verbatim.
            String where = "(genre_is_visible=1 OR mystation_ordinal != 2147483647)"
                    + " AND (genre_is_prefethced=1)"
                    + " AND ((station_type='03' AND station_sub_type='103') OR (station_type!='03'))"
                    + " AND ((station_type='03' AND station_track_count > 0) OR (station_type!='03'))";
            String order = "genre_ordinal, mystation_ordinal DESC, station_ordinal, genre_name ASC ";
            return queryStations(context, allUri, projection, where, null, order);
        }

        public static Cursor queryNonMusic(Context context, Uri allUri, String[] projection) {
            // Repeats createNonMusicLoader's selection and order verbatim.
            String where = "(genre_is_visible=1 OR mystation_ordinal != 2147483647)"
                    + " AND (genre_is_prefethced=1)"
                    + " AND (station_type!='03')";
            String order = "genre_ordinal, mystation_ordinal DESC, station_ordinal, genre_name ASC ";
            return queryStations(context, allUri, projection, where, null, order);
        }

        public static Cursor queryOffline(Context context, Uri allUri, String[] projection) {
            // Repeats createOfflineLoader's selection and order verbatim.
            String where = "(sync_state=30)";
            String order = "offline_station_order ASC";
            return queryStations(context, allUri, projection, where, null, order);
        }
    }

    public static class MyStations {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/stations/mystation");

        public static String getPath() {
            return "stations/mystation";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * True only when the count(_id) projection yields a first row whose value is above zero. A
         * null id, a null or empty cursor, or any exception all give false, so a failed lookup
         * looks the same as an absent station.
         */
        public static boolean hasMyStation(Context context, String stationId) {
            boolean hasStation = false;
            Cursor cursor = null;
            if (stationId != null) {
                try {
                    String where = "station_id=?";
                    cursor = context.getContentResolver().query(getUri(),
                            new String[] { "count(_id)" },
                            where,
                            new String[] { stationId },
                            null);

                    if ((cursor != null) && cursor.moveToFirst()) {
                        hasStation = cursor.getInt(0) > 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the read succeeded or threw, so the cursor is closed on the
                    // error path too.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                Logger.error(TAG, "hasStation", "station id is null");
            }

            return hasStation;
        }
    }

    public static class OfflineStations {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/stations/offline");

        public static String getPath() {
            return "stations/offline";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * Same count pattern as MyStations.hasMyStation, against the offline stations Uri; false
         * covers a null id, no row and a failure alike.
         */
        public static boolean hasOfflineStation(Context context, String stationId) {
            boolean hasStation = false;
            Cursor cursor = null;
            if (stationId != null) {
                try {
                    String where = "station_id=?";
                    cursor = context.getContentResolver().query(getUri(),
                            new String[] { "count(_id)" },
                            where,
                            new String[] { stationId },
                            null);

                    if ((cursor != null) && cursor.moveToFirst()) {
                        hasStation = cursor.getInt(0) > 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                Logger.error(TAG, "hasStation", "station id is null");
            }

            return hasStation;
        }

        /**
         * Counts every row at the offline Uri with no selection; 0 means either no rows or a
         * failed query.
         */
        public static int getOfflineStationCount(Context context) {
            int count = 0;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(getUri(),
                        new String[] { "count(_id)" },
                        null,
                        null,
                        null);

                if ((cursor != null) && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }

        public static int getSyncedStationCount(Context context) {
            int count = 0;
            Cursor cursor = null;
            try {
                // Counts only rows of the same Uri whose sync_state equals '30', so with unchanged
                // data the result never exceeds getOfflineStationCount.
                String where = "sync_state= '30'";
                cursor = context.getContentResolver().query(getUri(),
                        new String[] { "count(_id)" },
                        where,
                        null,
                        null);

                if ((cursor != null) && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }

        /**
         * With first true the projection is min(last_sync_time), otherwise max; rows holding 100
         * and 250 give 100 or 250. The result is 0 when no row comes back or the query throws.
         */
        public static long getLastSyncTime(Context context, boolean first) {
            long nTime = 0;
            Cursor cursor = null;
            try {
                // Only one of two fixed words is spliced into the projection, so no caller text
                // reaches the SQL here.
                String initial = first ? "min" : "max";

                cursor = context.getContentResolver().query(getUri(),
                        new String[] { initial + "(last_sync_time)" }, null, null, null);

                if ((cursor != null) && cursor.moveToFirst()) {
                    nTime = cursor.getLong(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return nTime;
        }

        /**
         * Stores each id's list index in offline_station_order, so list order becomes stored
         * order: for ["a", "b", "c"], a gets 0, b gets 1 and c gets 2.
         */
        public static void updateOrdinal(Context context, List<String> list) {

            // Both catch blocks below fall through, so endProfiling is reached after a failure as
            // well.
            Logger.startProfiling("updateOrdinal");

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // One update per entry, matched on offline_station_id. An id with no row changes
            // nothing, and a duplicate id ends with the index of its last occurrence, because
            // applyBatch runs operations in list order.
            for (int i = 0; i < list.size(); i++) {
                ops.add(ContentProviderOperation.newUpdate(getUri())
                        .withValue("offline_station_order", Integer.valueOf(i))
                        .withSelection("offline_station_id=?", new String[] { list.get(i) }).build());
            }

            try {
                // All updates go in one applyBatch call on the provider authority; an empty list
                // sends an empty batch. Failures are only printed, so the caller cannot tell
                // whether the new order was stored.
                context.getContentResolver().applyBatch("com.samsung.radio.provider", ops);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            Logger.endProfiling("updateOrdinal", "done");
        }
    }

    public static class PlayHistory {
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/tracks/history");

        /**
         * @return "tracks/history"
         */
        public static String getPath() {
            return "tracks/history";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * Logs only the selection, then passes the caller's projection, arguments and order
         * through unchanged to a loader on the play history Uri.
         */
        public static Loader<Cursor> createLoader(Context context, String[] projection, String where,
                String[] whereArgs, String sortOrder) {
            Logger.info(TAG, "PlayHistoryTracks", "selection - " + where);
            return new CursorLoader(context, getUri(), projection, where, whereArgs, sortOrder);
        }
    }

    public static class FavoriteTracks {
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/tracks/favorite");

        /**
         * @return "tracks/favorite"
         */
        public static String getPath() {
            return "tracks/favorite";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Loader<Cursor> createLoader(Context context, String[] projection, String where,
                String[] whereArgs, String sortOrder) {
            // Same pass-through pattern as PlayHistory, on the favorite tracks Uri.
            Logger.info(TAG, "FavoriteTracks", "selection - " + where);
            return new CursorLoader(context, getUri(), projection, where, whereArgs, sortOrder);
        }
    }

    public static class PlaylistTracks {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/playlisttrack/playlisttracks");

        /**
         * @return playlisttrack/playlisttracks
         */
        public static String getPath() {
            return "playlisttrack/playlisttracks";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Loader<Cursor> createLoader(Context context, String[] projection, String where,
                String[] whereArgs, String sortOrder) {
            // Same pass-through pattern, on the playlist tracks Uri.
            Logger.info(TAG, "PlaylistTracks", "selection - " + where);
            return new CursorLoader(context, getUri(), projection, where, whereArgs, sortOrder);
        }
    }

    public static class Playlists {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/playlist/playlists");

        /**
         * @return playlist/playlists
         */
        public static String getPath() {
            return "playlist/playlists";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }
    }

    public static class StationSeeds {

        /**
         * Exposes only a Uri; unlike its neighbours it has no getPath.
         */
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/station_seeds");

        public static Uri getUri() {
            return CONTENT_URI;
        }
    }

    public static class Genre {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/genre");

        /**
         * @return genre
         */
        public static String getPath() {
            return "genre";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        /**
         * Return Genre column values
         * 
         * @param context
         * @param column
         * @return Genre column values
         */
        public static Collection<String> getGenreValues(Context context, String column) {
            // The column name goes straight into the projection. Rows come in the provider's order
            // because no sort order is given. The result is null, not an empty collection, when
            // nothing matches or the query fails, so callers have to check for null.
            Cursor cursor = null;
            try {
                // where
                String where = "genre_type not null";
                where += " AND genre_type != 2";
                where += " AND genre_is_visible = 1";

                cursor = context.getContentResolver().query(getUri(), new String[] { column }, where, null, null);
                // Without a first row the method falls through to return null, so the collection
                // below always holds at least one value.
                if ((cursor != null) && cursor.moveToFirst()) {
                    Collection<String> values = new ArrayList<String>();
                    do {
                        // A NULL cell is added as a null string, so the collection may contain
                        // nulls.
                        String value = cursor.getString(0);
                        values.add(value);
                    } while (cursor.moveToNext());
                    return values;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs before the early return inside the loop too, so the cursor is closed on
                // every path.
                FileUtils.closeQuietly(cursor);
            }
            return null;
        }
    }

    public static class FineTune {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/fine_tune");

        public static String getPath() {
            return "fine_tune";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Loader<Cursor> createLoader(Context context, String[] projection, String where,
                String[] whereArgs, String sortOrder) {
            // Plain pass-through loader; unlike the station and track loaders it logs nothing.
            return new CursorLoader(context, getUri(), projection, where, whereArgs, sortOrder);
        }
    }

    public static class Prefetch {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/prefetch");

        public static String getPath() {
            return "prefetch";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static long getOfflineTrackSize(Context context) {
            // Sums prefetch_len_bytes over rows with is_offline_track=1; two such rows of 1000 and
            // 2500 bytes give 3500.
            String selection = "is_offline_track=1";
            return sumPrefetchLength(context, selection);
        }

        /**
         * Reads the single aggregate row as a long. It returns 0 on no row or on any exception, so
         * a failed query reads the same as an empty cache.
         */
        private static long sumPrefetchLength(Context context, String selection) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(getUri(),
                        new String[] { "sum(prefetch_len_bytes)" }, selection, null,
                        null);
                if ((cursor != null) && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }

        public static long getFreeCacheSpace(Context context) {
            // Free bytes on the cache directory's volume minus a fixed 524288000-byte reserve (500
            // × 1024 × 1024).
            File path = context.getCacheDir();
            long freeSpace = new File(path.getAbsolutePath()).getFreeSpace();

            long offSet = 524288000L; // 500MB limit

            // With 600 MiB free this gives 104857600 bytes; with less than 500 MiB free it turns
            // negative, so a result of zero or less means the free space is already inside the
            // reserve.
            return freeSpace - offSet;
        }
    }

    public static class Lyrics {

        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/lyrics");

        public static String getPath() {
            return "lyrics";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Loader<Cursor> createLoader(Context context, String[] projection, String where,
                String[] whereArgs, String sortOrder) {
            return new CursorLoader(context, getUri(), projection, where, whereArgs, sortOrder);
        }
    }

    public static class StationTracks {

        /**
         * No getter exists for this Uri, so only code in this package can reach it.
         */
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/station_tracks");

        public static String getPath() {
            return "station_tracks";
        }
    }

    public static class CoverArt {

        public static Uri getUri() {
            // Each cover request below appends a path segment, and possibly query parameters, to
            // this Uri.
            return CoverArtProvider.COVERART_URI;
        }

        /**
         * Requests '{cover uri}/original' only to prefetch the cover.
         * 
         * @param contentResolver
         * @param coverUrl
         */
        public static void prefetchCover(ContentResolver contentResolver, String coverUrl) {
            // Builds '{cover uri}/original?param_cover_url=…&param_prefetch_only=true'.
            // appendQueryParameter encodes the URL, so characters such as & or ? in it cannot
            // split the query string.
            Uri requestedUri = Uri.withAppendedPath(getUri(), "original");
            requestedUri = requestedUri.buildUpon()
                    .appendQueryParameter("param_cover_url", coverUrl)
                    .appendQueryParameter("param_prefetch_only", "true").build();

            ParcelFileDescriptor pfd = null;
            try {
                // Nothing is read from the descriptor; the finally block closes it at once. A
                // missing file or running out of memory is printed and swallowed, so the caller
                // gets no signal.
                pfd = contentResolver.openFileDescriptor(requestedUri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(pfd);
            }
        }

        public static Bitmap getDefaultThumbnail(ContentResolver contentResolver, String trackId, String coverUri,
                String size,
                Options options) {
            // Puts -1 in the size slot so getThumbnailByUrl skips the bounds pass and decodes at
            // full resolution; the other arguments are forwarded in order as path, group id and
            // cover URL.
            return getThumbnailByUrl(contentResolver, trackId, coverUri, size, -1, options);
        }

        /**
         * Decodes the cover at '{cover uri}/{coverUri}' for the given station and track.
         * 
         * @param contentResolver
         * @param groupId station id
         * @param trackId any track Id
         * @param coverUri path segment appended to the cover uri
         * @param coverExistence whether to subsample to the given size
         * @param size target size in pixels
         * @param options BitmapFactory.Options or null
         * @return the decoded bitmap or null
         */
        public static Bitmap getThumbnailByTrackId(ContentResolver contentResolver, String groupId, String trackId,
                String coverUri, boolean coverExistence, int size, Options options) {
            Bitmap bitmap = null;
            // Track and station ids travel in the extras Bundle below, not in the Uri, which only
            // gains coverUri as a path segment.
            Uri uri = Uri.withAppendedPath(CoverArt.getUri(), coverUri);
            AssetFileDescriptor fd = null;
            FileInputStream fis = null;
            try {
                Bundle extras = new Bundle();
                extras.putString("optTrackId", trackId);
                extras.putString("optStationId", groupId);
                // Requests an asset descriptor with MIME type vnd.android.cursor.item; a null
                // result leaves the bitmap null.
                fd = contentResolver.openTypedAssetFileDescriptor(uri,
                        "vnd.android.cursor.item",
                        extras);
                if (fd != null) {
                    fis = fd.createInputStream();
                    // A caller's Options object is changed in place: it comes back with
                    // inJustDecodeBounds false and inSampleSize set, which also affects any later
                    // decode that reuses it.
                    if (coverExistence) {
                        if (null == options) {
                            options = new Options();
                        }
                        options.inJustDecodeBounds = true;
                        // The bounds-only pass fills outWidth and outHeight without allocating
                        // pixels; together with size these give the sample size.
                        BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                        int sampleSize = AlbumArt.calcPowerOfTwoSampleSize(size, options.outWidth, options.outHeight);
                        options.inSampleSize = sampleSize;
                        Logger.info(TAG, "getThumbnailByTrackId", "sample size - " + sampleSize);
                        // Has to be reset before the real decode; left true, decodeStream would
                        // again fill in only the bounds and return no bitmap.
                        options.inJustDecodeBounds = false;
                    }
                    // The real decode reads from the stream created above, using the sample size
                    // from the bounds pass when coverExistence is true and the caller's options
                    // otherwise.
                    bitmap = BitmapFactory.decodeStream(fis, null, options);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // Both the descriptor and the stream are closed on every path, including after an
                // OutOfMemoryError.
                FileUtils.closeQuietly(fd);
                FileUtils.closeQuietly(fis);
            }
            return bitmap;
        }

        /**
         * Decodes the cover at '{cover uri}/{path}' for the given group and cover URL.
         * 
         * @param contentResolver
         * @param path path segment appended to the cover uri
         * @param groupId
         * @param coverUrl
         * @param size target size in pixels; values &lt;= 0 decode without subsampling
         * @param options BitmapFactory.Options or null
         * @return the decoded bitmap or null
         */
        public static Bitmap getThumbnailByUrl(ContentResolver contentResolver, String path, String groupId,
                String coverUrl, int size, Options options) {
            Bitmap bitmap = null;
            Uri requestedUri = Uri.withAppendedPath(getUri(), path);

            requestedUri = requestedUri.buildUpon()
                    .appendQueryParameter("param_cover_url", coverUrl)
                    .appendQueryParameter("param_group_id", groupId).build();
            ParcelFileDescriptor pfd = null;
            try {
                // Opens the cover read-only; the query parameters added above carry the cover URL
                // and group id along with the request.
                pfd = contentResolver.openFileDescriptor(requestedUri, "r");
                // A size of 0 or less, such as the -1 from getDefaultThumbnail, skips subsampling
                // and leaves the options untouched.
                if (size > 0) {
                    if (null == options) {
                        options = new Options();
                    }
                    options.inJustDecodeBounds = true;

                    if (pfd != null) {
                        BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                    }

                    // Uses the bounds filled in just above. The caller's Options is modified here
                    // as in getThumbnailByTrackId.
                    int sampleSize = AlbumArt.calcPowerOfTwoSampleSize(size, options.outWidth, options.outHeight);
                    options.inSampleSize = sampleSize;
                    Logger.info(TAG, "getThumbnailByUrl", "sample size - " + sampleSize);
                    options.inJustDecodeBounds = false;
                }

                if (pfd != null) {
                    // Second decode on the same descriptor with the chosen inSampleSize; a null
                    // descriptor leaves the result null.
                    bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // Closes the descriptor on success and after a caught failure alike.
                FileUtils.closeQuietly(pfd);
            }
            return bitmap;
        }
    }

    public static class Product {
        private static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/product");

        public static String getPath() {
            return "product";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }
    }

    public static class ProductInfo2 {
        private static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/product/info");

        public static String getPath() {
            // Nests under the path returned by Product.getPath.
            return "product/info";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }
    }

    public static class Version {
        /**
         * No getter exists, so this Uri is reachable only from within the package.
         */
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/version");

        public static String getPath() {
            return "version";
        }
    }

    public static class NoticeTips {
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/notice_tips");

        public static String getPath() {
            return "notice_tips";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Loader<Cursor> createLoader(Context context, String[] projection,
                String selection, String[] selArgs, String sortOrder) {
            // Plain pass-through loader on the notice tips Uri, with no logging.
            return new CursorLoader(context, getUri(), projection, selection, selArgs, sortOrder);
        }
    }

    public static class EventsExhibition {
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/events_exhibition");

        public static String getPath() {
            return "events_exhibition";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }
    }

    public static class BasicPromotion {
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/basic_promotion");

        public static String getPath() {
            return "basic_promotion";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }

        public static Loader<Cursor> createLoader(Context context, String[] projection,
                String selection, String[] selArgs, String sortOrder) {
            // Plain pass-through loader on the basic promotion Uri.
            return new CursorLoader(context, getUri(), projection, selection, selArgs, sortOrder);
        }
    }

    public static class PromotionHome2 {
        static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/promotion_home");

        public static String getPath() {
            return "promotion_home";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }
        public static Loader<Cursor> createLoader(Context context, String[] projection,
                String selection, String[] selArgs, String sortOrder) {
            // Plain pass-through loader on the promotion home Uri.
            return new CursorLoader(context, getUri(), projection, selection, selArgs, sortOrder);
        }
    }

    public static class OfflineQueue {
        /**
         * Private and reached only through getUri.
         */
        private static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/offlineQueue");

        public static String getPath() {
            return "offlineQueue";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }
    }

    public static class Subscription {

        /**
         * Private and reached only through getUri.
         */
        private static final Uri CONTENT_URI = Uri.parse("content://com.samsung.radio.provider/subscription");

        public static String getPath() {

            return "subscription";
        }

        public static Uri getUri() {
            return CONTENT_URI;
        }
    }
}
