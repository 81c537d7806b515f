package com.samsung.radio.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.HostApp;
import com.samsung.radio.saproviders.ProviderLoader;
import com.samsung.radio.service.cache.PrefetchFactory;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.RadioServer;

/**
 * Content providers: the two content providers, reached through the ContentResolver as the screens reach them, over the rows
 * the program's own cold-start prefetch writes from the stand-in server's catalog.
 */
public class ProvidersTest extends AppTestBase {
    private static final String BASE = "content://com.samsung.radio.provider/";
    private ContentResolver resolver;

    /**
     * One test: the app's singletons (prefetcher, database) outlive a Robolectric test, so the prefetch that writes
     * the rows runs once, and the provider rules are checked on its rows in turn.
     */
    @Test
    public void providersServePrefetchedRowsByTheirRules() throws Exception {
        prefetch();
        listUrisServeSelectionsOverPrefetchedRows();
        writesFollowEachUrisRules();
        coverArtServesSizesAndDefaults();
    }

    private void prefetch() {
        resolver = app.getContentResolver();
        // the cold start the radio service runs (doColdStartPrefetch): station lists and segments from the server
        assertTrue(PrefetchFactory.createPrefetcher(app).isPrefetching());
        assertTrue("prefetched stations stored", waitFor(() -> count(BASE + "genre", null, null) >= 4
                && count(BASE + "station_all", null, null) >= 6
                && count(BASE + "station_tracks", "track_track_title IS NOT NULL", null) >= 6 && !PreferencesHelper.getBoolean(
                        "com.samsung.radio.prefetch.manager.prefetch_is_requesting", true), 60000));
    }

    private void listUrisServeSelectionsOverPrefetchedRows() {
        // stations of one genre, in the dial's order
        assertEquals(List.of("S0101", "S0102"), column(BASE + "station_all", "station_id",
                "station_genre_id=?", new String[] {"G01"}, "station_ordinal ASC"));
        // the station-only path reads the same view
        assertEquals(count(BASE + "station_all", null, null), count(BASE + "station_only", null, null));
        assertEquals(List.of("G01", "G02", "G03", "G04"), column(BASE + "genre", "genre_id", null, null, "genre_id"));
        // tracks of a station joined with their track rows (the catalog's S0101 plays Neon Rain and Skyline)
        List<String> titles = column(BASE + "station_tracks", "track_track_title",
                "stationtrack_station_id=?", new String[] {"S0101"}, null);
        assertFalse(titles.isEmpty());
        assertTrue(titles.toString(), List.of("Neon Rain", "Skyline").containsAll(titles));
        // their track rows keep the artist's id (Nova Lane, A01, sings both)
        assertEquals(java.util.Set.of("A01"), new java.util.HashSet<>(column(BASE + "station_tracks", "track_artist_id",
                "stationtrack_station_id=?", new String[] {"S0101"}, null)));
        // nothing is in My stations yet; the program's count(_id) query says so
        assertEquals(0, count(BASE + "stations/mystation", null, null));
        assertFalse(RadioContract.MyStations.hasMyStation(app, "S0101"));
        // the version URI is a single row built in code
        try (Cursor c = resolver.query(Uri.parse(BASE + "version"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getInt(c.getColumnIndexOrThrow("db_version")) > 0);
        }
        // each list URI the screens use matches a table (an unmatched one would throw)
        for (String path : new String[] {"tracks/favorite", "tracks/history", "playlist/playlists",
                "playlisttrack/playlisttracks", "subscription", "stations/offline", "notice_tips", "offlineQueue",
                "product", "product/info", "basic_promotion", "events_exhibition", "promotion_home", "fine_tune",
                "lyrics", "prefetch"}) {
            try (Cursor c = resolver.query(Uri.parse(BASE + path), null, null, null, null)) {
                assertNotNull(path, c);
            }
        }
        try {
            resolver.query(Uri.parse(BASE + "stations/unknown"), null, null, null, null);
            fail("unmatched uri");
        } catch (IllegalArgumentException expected) {
        }
    }

    private void writesFollowEachUrisRules() throws Exception {
        // a genre shown on the dial brings its stations into a visible-only station query
        ContentValues shown = new ContentValues();
        shown.put("genre_is_visible", 1);
        assertEquals(1, resolver.update(Uri.parse(BASE + "genre"), shown, "genre_id=?", new String[] {"G02"}));
        assertEquals(List.of("S0201", "S0202"),
                column(BASE + "station_all", "station_id", "genre_is_visible=1", null, "station_id"));

        // a station insert answers its row's uri; a genre insert stores the row but answers null
        ContentValues station = new ContentValues();
        station.put("station_id", "S9901");
        station.put("station_station_name", "Test Station");
        station.put("station_genre_id", "G01");
        station.put("station_type", "01");
        Uri inserted = resolver.insert(Uri.parse(BASE + "station_only"), station);
        assertNotNull(inserted);
        assertTrue(inserted.toString().startsWith(BASE + "station_only/"));
        ContentValues genre = new ContentValues();
        genre.put("genre_id", "G99");
        genre.put("genre_name", "Test");
        assertNull(resolver.insert(Uri.parse(BASE + "genre"), genre));
        assertEquals(1, count(BASE + "genre", "genre_id=?", new String[] {"G99"}));

        // delete by selection removes only the selected station
        assertEquals(1, resolver.delete(Uri.parse(BASE + "station_all"), "station_id=?", new String[] {"S9901"}));
        assertEquals(0, count(BASE + "station_only", "station_id=?", new String[] {"S9901"}));
        assertEquals(2, count(BASE + "station_only", "station_genre_id=?", new String[] {"G01"}));

        // what a URI does not support is refused
        assertRefused(() -> resolver.delete(Uri.parse(BASE + "genre"), null, null));
        assertRefused(() -> resolver.update(Uri.parse(BASE + "station_all"), shown, null, null));
        assertRefused(() -> resolver.insert(Uri.parse(BASE + "tracks/favorite"), genre));

        // a batch runs in one transaction: a refused operation rolls back the update before it
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newUpdate(Uri.parse(BASE + "genre")).withValue("genre_is_visible", 0)
                .withSelection("genre_id=?", new String[] {"G02"}).build());
        batch.add(ContentProviderOperation.newDelete(Uri.parse(BASE + "genre")).build());
        try {
            resolver.applyBatch("com.samsung.radio.provider", batch);
            fail("batch with a refused delete");
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(1, count(BASE + "genre", "genre_id=? AND genre_is_visible=1", new String[] {"G02"}));
        ContentValues hidden = new ContentValues();
        hidden.put("genre_is_visible", 0);
        resolver.update(Uri.parse(BASE + "genre"), hidden, "genre_id=?", new String[] {"G02"});
    }

    private void coverArtServesSizesAndDefaults() throws Exception {
        // the watch's cover: a prefetched station's track's album art, resized to 200 px and sent as base64
        String trackId = column(BASE + "station_all", "station_track_id", "station_id=?", new String[] {"S0101"}, null).get(0);
        String base64 = ProviderLoader.loadCoverArt(app, trackId);
        assertNotNull("cover of a prefetched track", base64);
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap cover = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(200, cover.getWidth());
        assertEquals(200, cover.getHeight());

        // a url-given cover: the original keeps the server's 64 px, a thumbnail is sampled down by powers of two
        String url = server().baseUrl() + "image/L02.png";
        Bitmap original = RadioContract.CoverArt.getThumbnailByUrl(resolver, "original", "S0102", url, -1, null);
        assertEquals(64, original.getWidth());
        Bitmap small = RadioContract.CoverArt.getThumbnailByUrl(resolver, "rounded", "S0102", url, 32, null);
        assertEquals(32, small.getWidth());
        // the cursor form names the cached file of the same cover
        try (Cursor c = resolver.query(Uri.parse("content://com.samsung.radio.providers.coverart/original")
                .buildUpon().appendQueryParameter("param_cover_url", url).build(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(new java.io.File(c.getString(0)).exists());
        }

        // no usable url: the default cover, never a download
        Bitmap fallback = RadioContract.CoverArt.getThumbnailByUrl(resolver, "original", null, "not a url", -1, null);
        assertNotNull(fallback);
        // an unknown variant is no file
        try {
            resolver.openFileDescriptor(Uri.parse("content://com.samsung.radio.providers.coverart/huge")
                    .buildUpon().appendQueryParameter("param_cover_url", url).build(), "r");
            fail("unknown cover variant");
        } catch (FileNotFoundException expected) {
        }
    }

    /** The stand-in server HostApp started (its field is the harness's own). */
    static RadioServer server() throws ReflectiveOperationException {
        Field f = HostApp.class.getDeclaredField("server");
        f.setAccessible(true);
        return (RadioServer) f.get(null);
    }

    private static void assertRefused(Runnable write) {
        try {
            write.run();
            fail("write accepted");
        } catch (UnsupportedOperationException expected) {
        }
    }

    private int count(String uri, String selection, String[] args) {
        try (Cursor c = resolver.query(Uri.parse(uri), null, selection, args, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    private List<String> column(String uri, String column, String selection, String[] args, String order) {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse(uri), null, selection, args, order)) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return out;
    }
}
