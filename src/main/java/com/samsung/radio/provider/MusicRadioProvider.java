/*
 * Routes content URIs under the authority com.samsung.radio.provider to singleton table and DAO
 * classes. A static UriMatcher turns each contract path into an integer code. Delete, insert,
 * update and query each switch on that code and pass the caller's projection, selection, arguments
 * and sort order unchanged to the matching table object. Query handles every registered code,
 * insert handles five groups, update two and delete only the station paths, and any other code
 * throws. applyBatch wraps a whole batch in one DatabaseManager transaction, and the platform's
 * batch logic dispatches each operation back into these insert, update and delete methods.
 */
package com.samsung.radio.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.samsung.radio.provider.database.AllStationTable;
import com.samsung.radio.provider.database.BasicPromotionDao;
import com.samsung.radio.provider.database.DatabaseManager;
import com.samsung.radio.provider.database.EventsExhibitionDao;
import com.samsung.radio.provider.database.FavoriteTrackTable;
import com.samsung.radio.provider.database.FineTuneTable;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.provider.database.LyricsTable;
import com.samsung.radio.provider.database.MyStationTable;
import com.samsung.radio.provider.database.NoticeTipTable;
import com.samsung.radio.provider.database.OfflineQueueTable;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.PlayHistoryTable;
import com.samsung.radio.provider.database.PlaylistTable;
import com.samsung.radio.provider.database.PlaylistTrackTable;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.provider.database.ProductInformationTable;
import com.samsung.radio.provider.database.ProductTable;
import com.samsung.radio.provider.database.PromotionHomeTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.provider.database.SubscriptionTable;
import com.samsung.radio.service.AppVersions;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * Content Provider for Music Radio.
 *
 */
public class MusicRadioProvider extends RadioBaseProvider {

    private static final String TAG = MusicRadioProvider.class.getSimpleName();
    /**
     * NO_MATCH makes an unregistered URI match as -1, which lands in each switch's default branch.
     * The codes live only here and in the switch cases below, so a new path needs a unique code
     * plus a case in every method that should handle it.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The two station paths get separate codes, but every method treats 120 and 121
        // identically.
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Stations.getAllPath(), 120);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Stations.getOnlyPath(), 121);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.FavoriteTracks.getPath(), 140);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.PlayHistory.getPath(), 160);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.MyStations.getPath(), 180);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Genre.getPath(), 200);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.FineTune.getPath(), 220);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Lyrics.getPath(), 240);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Prefetch.getPath(), 250);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.StationTracks.getPath(), 260);
        // Code 110 has no backing table; query answers it with a cursor built in memory.
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Version.getPath(), 110);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Playlists.getPath(), 280);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.PlaylistTracks.getPath(), 300);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Subscription.getPath(), 320);

        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.OfflineStations.getPath(), 330);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.NoticeTips.getPath(), 340);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.OfflineQueue.getPath(), 350);

        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.Product.getPath(), 370);

        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.ProductInfo2.getPath(), 371);

        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.BasicPromotion.getPath(), 380);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.EventsExhibition.getPath(), 390);
        URI_MATCHER.addURI("com.samsung.radio.provider", RadioContract.PromotionHome2.getPath(), 400);

    }

    @Override
    public boolean onCreate() {
        // Runs RadioBaseProvider's own onCreate first; returning true tells the platform the
        // provider loaded.
        super.onCreate();
        return true;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // Logs the batch size before the transaction opens.
        Logger.info(TAG, "applyBatch", operations.size() + " will be applied");
        try {
            // Opened before any operation runs, so every insert, update or delete the batch
            // triggers runs inside this one transaction.
            DatabaseManager.getInstance().beginTransaction();
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only when all operations returned without throwing; an
            // OperationApplicationException or runtime exception skips the success mark and goes
            // straight to finally.
            DatabaseManager.getInstance().setTransactionSuccessful();
            return results;

        } finally {
            // Sits in finally so the transaction is closed on both the success and the failure
            // path; without it a failing operation would leave the transaction open.
            DatabaseManager.getInstance().endTransaction();
        }

    }

    /** {@inheritDoc} */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // The -1 is never returned, because the only case that reaches the return assigns result
        // and every other code throws.
        int result = -1;

        int match = URI_MATCHER.match(uri);
        Logger.info(TAG, "delete", "match - " + match);
        switch (match) {

        // Only the station paths allow deletion; selection and selectionArgs go to StationTable
        // exactly as given, including null.
        case 120:
        case 121:
            StationTable table = StationTable.getInstance();
            result = table.deleteRows(selection, selectionArgs);
            break;

        default:
            // Unsupported and unmatched URIs throw instead of reporting zero deleted rows.
            throw new UnsupportedOperationException("this provider does not support delete");
        }

        return result;

    }

    /** {@inheritDoc} */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Stays null when uri is null, because matching is skipped entirely in that case.
        Uri uriInserted = null;

        if (uri != null) {

            // Only the station case assigns rowId. The genre, playlist, playlist track and
            // subscription cases discard the result of insertValues, so rowId stays -1 and those
            // inserts return null.
            long rowId = -1;

            int match = URI_MATCHER.match(uri);
            Logger.info(TAG, "insert", "match - " + match);
            switch (match) {

            case 120:
            case 121:
                StationTable table = StationTable.getInstance();
                // For example, a rowId of 7 on the stations URI produces that URI with /7
                // appended.
                rowId = table.insertValues(values, true);
                break;

            case 200:
                GenreTable table2 = GenreTable.getInstance();
                table2.insertValues(values, true);
                break;

            case 280:
                PlaylistTable table3 = PlaylistTable.getInstance();
                table3.insertValues(values, true);
                break;

            case 300:
                PlaylistTrackTable table4 = PlaylistTrackTable.getInstance();
                table4.insertValues(values, true);
                break;

            case 320:
                SubscriptionTable table5 = SubscriptionTable.getInstance();
                table5.insertValues(values, true);
                break;

            default:
                throw new UnsupportedOperationException("this provider does not support insert");
            }

            // A negative row id, such as the initial -1, produces no URI.
            if (rowId >= 0 && uri != null) {
                uriInserted = ContentUris.withAppendedId(uri, rowId);
            }

        }

        return uriInserted;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // As in delete, every supported case overwrites this -1 before it is returned.
        int result = -1;

        int match = URI_MATCHER.match(uri);
        Logger.info(TAG, "update", "match - " + match);
        // Only genre and offline station rows can be updated, and the row count from updateRows is
        // returned as is.
        switch (match) {
        case 200:
            result = GenreTable.getInstance().updateRows(values, selection, selectionArgs, true);
            break;
        case 330:
            result = OfflineStationTable.getInstance().updateRows(values, selection, selectionArgs, true);
            break;
        default:
            throw new UnsupportedOperationException("this provider does not support update");
        }

        return result;

    }

    @Override
    public String getType(Uri uri) {
        // Every getType call throws, so callers receive an exception instead of a MIME type.
        throw new UnsupportedOperationException("this provider does not support getType");
    }

    /** {@inheritDoc} */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;

        int match = URI_MATCHER.match(uri);
        Logger.debug(TAG, "qeury", "MusicRadioProvider__ uri.toString(): " + uri.toString());
        Logger.debug(TAG, "qeury", "MusicRadioProvider__ match: " + match);

        // Every registered code has a case here. An unknown code throws IllegalArgumentException,
        // unlike the UnsupportedOperationException thrown by the other methods.
        switch (match) {
        case 120:
        case 121:
            AllStationTable table = AllStationTable.getInstance();
            // Both station codes read the combined all_station_view rather than StationTable, so
            // the results also include my-station and playlist rows.
            cursor = table.queryAllStations(projection, selection, selectionArgs, sortOrder);
            break;

        case 160:
            PlayHistoryTable table2 = PlayHistoryTable.getInstance();
            cursor = table2.queryView(projection, selection, selectionArgs, sortOrder);
            break;

        case 140:
            FavoriteTrackTable table3 = FavoriteTrackTable.getInstance();
            cursor = table3.query(projection, selection, selectionArgs, sortOrder);
            break;

        case 220:
            FineTuneTable table4 = FineTuneTable.getInstance();
            cursor = table4.query(projection, selection, selectionArgs, sortOrder);
            break;

        case 180:
            MyStationTable table5 = MyStationTable.getInstance();
            cursor = table5.queryMyStations(projection, selection, selectionArgs, sortOrder);
            break;

        case 200:
            GenreTable table6 = GenreTable.getInstance();
            cursor = table6.queryGenres(projection, selection, selectionArgs, sortOrder);
            break;

        case 240:
            LyricsTable table7 = LyricsTable.getInstance();
            cursor = table7.queryLyrics(projection, selection, selectionArgs, sortOrder);
            break;

        case 250:
            PrefetchInfoTable table8 = PrefetchInfoTable.getInstance();
            cursor = table8.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 260:
            StationTrackTable table9 = StationTrackTable.getInstance();
            cursor = table9.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 110:

            // A one-row in-memory cursor; projection, selection and sortOrder are all ignored for
            // this code.
            MatrixCursor newcursor = new MatrixCursor(new String[] {"service_ver",
                    "db_version"});
            cursor = newcursor;

            Object[] objects = new Object[2];
            // Value positions must match the column names above: index 0 is service_ver and index
            // 1 is db_version.
            objects[0] = AppVersions.VersionHolder.getVersion();
            objects[1] = DatabaseManager.getInstance().getSchemaVersion();

            newcursor.addRow(objects);

            break;

        case 280:
            PlaylistTable table10 = PlaylistTable.getInstance();
            cursor = table10.queryPlaylists(projection, selection, selectionArgs, sortOrder);
            break;

        case 300:
            PlaylistTrackTable table11 = PlaylistTrackTable.getInstance();
            cursor = table11.queryView(projection, selection, selectionArgs, sortOrder);
            break;

        case 320:
            SubscriptionTable table12 = SubscriptionTable.getInstance();
            cursor = table12.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 330:
            OfflineStationTable table13 = OfflineStationTable.getInstance();
            cursor = table13.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 340:
            NoticeTipTable table14 = NoticeTipTable.getInstance();
            cursor = table14.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 350:
            OfflineQueueTable table15 = OfflineQueueTable.getInstance();
            cursor = table15.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 370:
            ProductTable table16 = ProductTable.getInstance();
            cursor = table16.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 371:
            ProductInformationTable table17 = ProductInformationTable.getInstance();
            cursor = table17.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 380:
            BasicPromotionDao dao18 = BasicPromotionDao.getInstance();
            cursor = dao18.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 390:
            EventsExhibitionDao dao19 = EventsExhibitionDao.getInstance();
            cursor = dao19.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        case 400:
            PromotionHomeTable dao20 = PromotionHomeTable.getInstance();
            cursor = dao20.queryColumns(projection, selection, selectionArgs, sortOrder);
            break;

        default:
            throw new IllegalArgumentException("not matched uri!!");
        }

        Logger.trace(TAG, "query", "match :" + match + " selection : " + selection);

        // Registers the cursor against the request URI, so a notifyChange on that URI reaches
        // whoever holds the cursor. The version cursor gets this too, and the null check covers
        // table methods that return no cursor.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;

    }

}
