package com.samsung.radio.net.request2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.HostApp;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.model.PlayHistoryItem;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistState;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.SearchSeed;
import com.samsung.radio.model.StartClientInfo;
import com.samsung.radio.model.Track;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.prefs.PreferencesHelper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.RadioServer;

/**
 * The stand-in server's own check: the app's RequestManager / RadioApiClient sends its requests to the stand-in
 * (started by HostApp) and its request classes parse the replies into the models the managers use.
 */
public class RadioApiClientTest extends AppTestBase {
    /** What each call's listener got: {reason, result, exception}, by the target id the call was given. */
    private final Map<Integer, Object[]> replies = new ConcurrentHashMap<>();
    private final ApiListener listener = new ApiListener() {
        @Override
        public void onApiCalled(int targetId, int requestId, int responseCode) {
        }

        @Override
        public void onApiHandled(int targetId, int requestId, int responseCode, int reason, Object result,
                Object exception) {
            replies.put(targetId, new Object[] {reason, result, exception});
        }
    };

    @Test
    public void appRequestsParseStandInReplies() throws Exception {
        RequestApi api = RadioApiClient.getInstance();

        // start-client (after the time call): country, shop and limits; the session's transports start after it
        api.startClient(101, listener);
        StartClientInfo start = (StartClientInfo) reply(101);
        assertEquals("KR", start.getDefaultUrl());
        assertEquals("en", start.getPath());
        assertEquals(10, start.getPort());
        assertEquals(19, start.getTimeout());
        assertTrue(waitFor(api::isInitialized, 30000));

        // song list of a genre station: tracks tagged with the station, a free user's skips
        api.getStationSongs(102, listener, "01", "S0101", null, "128", "mp3", "0", "Y",
                new ArrayList<PlayHistoryItem>(), null, null);
        PlaylistState songs = (PlaylistState) reply(102);
        assertTrue(songs.getTracks().size() >= 2);
        assertEquals(6, songs.getSkippableCount());
        Track first = songs.getTracks().get(0);
        assertEquals("S0101", first.getStationId());
        assertTrue(first.getAudioUrl().startsWith(server().baseUrl() + "audio/"));

        // search (all filters) from the create-station screen, which keeps artists and songs (filter 6)
        PreferencesHelper.putInt("com.samsung.radio.search.filter", 6);
        api.searchAll(103, listener, "Nova");
        @SuppressWarnings("unchecked")
        List<SearchSeed> seeds = (List<SearchSeed>) reply(103);
        assertTrue(seeds.stream().anyMatch(s -> "A01".equals(s.getArtistId()) && "Nova Lane".equals(s.getArtistName())));

        // playlist create; the same title again is refused with the server's code
        api.createPlaylist(104, listener, "Road Trip");
        Playlist playlist = (Playlist) reply(104);
        assertEquals("Road Trip", playlist.getPlaylistTitle());
        assertEquals(101, playlist.getType());
        api.createPlaylist(105, listener, "Road Trip");
        assertTrue(waitFor(() -> replies.containsKey(105), 30000));
        assertEquals(1, replies.get(105)[0]);
        assertEquals(4202, ((ResponseStatus) replies.get(105)[2]).getCode());

        // add the first two songs to it: the parsed playlist tracks carry the playlist and the songs
        ArrayList<Track> two = new ArrayList<>(songs.getTracks().subList(0, 2));
        api.addPlaylistTracks(106, listener, "N", playlist.getPlaylistId(), two);
        @SuppressWarnings("unchecked")
        List<PlaylistTrack> added = (List<PlaylistTrack>) reply(106);
        assertEquals(2, added.size());
        assertEquals(playlist.getPlaylistId(), added.get(0).getPlaylistId());
        assertEquals(first.getTrackId(), added.get(0).getTrackId());
        RadioServer.User user = server().user(MusicRadioApp.getEncodedUserId());
        assertEquals(2, user.playlists.get(playlist.getPlaylistId()).getJSONArray("songs").length());

        // favourite add (a like): the server keeps the song under the user's favourites
        api.addFavTracks(107, listener, List.of(first));
        reply(107);
        assertTrue(user.favSongs.containsKey(first.getTrackId()));
        assertFalse(user.favSongs.containsKey(two.get(1).getTrackId()));
    }

    @Test
    public void startClientWithoutNetworkTellsListener() {
        // the host's Wi-Fi drops before the start-client calls: their listener hears a failure (1) at once
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        RadioApiClient.getInstance().startClient(201, listener);
        assertTrue(waitFor(() -> replies.containsKey(201), 10000));
        assertEquals(1, replies.get(201)[0]);
        RadioApiClient.getInstance().startClientClone(202, listener);
        assertTrue(waitFor(() -> replies.containsKey(202), 10000));
        assertEquals(1, replies.get(202)[0]);
    }

    /** Waits for the call's reply and returns its parsed result; the reply must be a success. */
    private Object reply(int targetId) {
        assertTrue("reply to " + targetId, waitFor(() -> replies.containsKey(targetId), 30000));
        Object[] r = replies.get(targetId);
        assertNull("no error for " + targetId, r[2]);
        assertEquals(0, r[0]);
        assertNotNull(r[1]);
        return r[1];
    }

    /** The stand-in server HostApp started (its field is the harness's own). */
    private static RadioServer server() throws ReflectiveOperationException {
        Field f = HostApp.class.getDeclaredField("server");
        f.setAccessible(true);
        return (RadioServer) f.get(null);
    }
}
