/*
 * Signs a subscribed user in and likes the playing song and then the next one from the player's
 * menu, checking that each like lands in the stub server's favourites playlist for that user. The
 * drawer's Favourite songs must then list exactly those two songs. The first song's row menu adds
 * it to a playlist, then creates a song station that must start playing. The Playlists screen's
 * favourites playlist is then opened, and a tap on the song must play it with that playlist as the
 * station; finally the row menu unlikes it. The helpers come from FavoriteSongsTest and other
 * tests, and every wait polls the server's per-user state.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.samsung.radio.account.SignInTest;
import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineStationsTest;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;

import stubserver.RadioServer;

/**
 * Likes and favourite songs for a subscriber (KR): favourites are the server's favourites playlist. Like from the player's menu,
 * next and like another; Favourite songs lists both, adds the first to a playlist, creates a station from it, plays it
 * (from the Playlists screen's favourites playlist, where its rows play) and removes it. (Its own class: the
 * app's singletons keep one sign-in per class under Robolectric.)
 */
public class FavoriteSongsSubscriberTest extends AppTestBase {
    @Test
    public void subscriberLikesReachTheFavouritesPlaylist() throws Exception {
        // The user record is set up before the app starts, so the server already answers for a
        // subscriber with an order.
        RadioServer.User user = HostApp.server.user("");
        user.subscribed = true; // a subscriber's favourites are the server's favourites playlist
        user.orderId = "O-11";
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        MusicRadioMainActivity activity = SignInTest.startToMainWithTutorial().get();
        PlaybackClient player = PlaybackClient.getInstance(activity);
        assertTrue("a station plays", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        // favourites returns null until the server holds a playlist of type 102 for this user.
        assertTrue("the favourites playlist", waitFor(() -> FavoriteSongsTest.favourites(user) != null, 20000));
        // The track is taken only once it has stopped changing, so the like goes to the song that
        // stays.
        Track track = FavoriteSongsTest.settledTrack(player);
        FavoriteSongsTest.pickFromPlayerMenu(activity, activity.getString(R.string.mr_favorite_song_menu_item));
        // The favourites playlist's JSON is searched as text for the track id.
        assertTrue("the like reaches the favourites playlist", waitFor(() -> FavoriteSongsTest.favourites(user).toString().contains(track.getTrackId()), 10000));
        assertTrue("the menu offers Unlike song", waitFor(() -> FavoriteSongsTest.playerMenuOffers(activity, activity.getString(R.string.mr_unfavorite_song_menu_item)), 10000));

        // next, and like the second song
        PlayerControlsTest.skip(activity.getWindow().getDecorView(), player);
        Track second = player.getCurrentTrack3();
        FavoriteSongsTest.pickFromPlayerMenu(activity, activity.getString(R.string.mr_favorite_song_menu_item));
        assertTrue("the second like reaches the favourites playlist", waitFor(() -> FavoriteSongsTest.favourites(user).toString().contains(second.getTrackId()), 10000));

        // Favourite songs lists both; the first one's row menu adds it to a playlist and creates a station from it
        FavoriteSongsTest.coolDown();
        // This returns only when the list holds exactly these two titles, so a third favourite
        // would fail the wait.
        ListView list = FavoriteSongsTest.openFavouriteSongs(activity, track.getTrackTitle(), second.getTrackTitle());
        FavoriteSongsTest.pickFromRowMenu(activity, list, FavoriteSongsTest.rowOf(list, track.getTrackTitle()), activity.getString(R.string.mr_add_to_playlist));
        assertTrue("the playlist dialog", waitFor(() -> FavoriteSongsTest.dialog(activity) != null
                && FavoriteSongsTest.dialog(activity).getDialog() != null, 10000));
        ListView playlists = FavoriteSongsTest.dialog(activity).getDialog().findViewById(R.id.playlist_listview);
        assertTrue(waitFor(() -> playlists.getAdapter() != null && playlists.getAdapter().getCount() > 0, 10000));
        // This taps the dialog's first playlist (position 0).
        playlists.performItemClick(playlists.getAdapter().getView(0, null, playlists), 0, playlists.getAdapter().getItemId(0));
        // A match counts only in a playlist whose type is not 102, so the song must reach a
        // playlist other than the favourites one; the map is read under the server's lock, as
        // favourites does.
        assertTrue("the song joins the playlist on the server", waitFor(() -> {
            synchronized (HostApp.server) {
                for (org.json.JSONObject pl : user.playlists.values()) {
                    if (!"102".equals(pl.optString("type")) && pl.toString().contains(track.getTrackId())) return true;
                }
            }
            return false;
        }, 10000));
        // The count is taken before creating the station, so the new station's key is the one at
        // this index; for example, with 2 stations already, it is the third key.
        int personal = user.personal.size();
        FavoriteSongsTest.coolDown();
        FavoriteSongsTest.pickFromRowMenu(activity, list, FavoriteSongsTest.rowOf(list, track.getTrackTitle()), activity.getString(R.string.mr_create_song_station_menu_item));
        assertTrue("a song station is created on the server", waitFor(() -> user.personal.size() == personal + 1, 10000));
        String created = new java.util.ArrayList<>(user.personal.keySet()).get(personal);
        assertTrue("and plays", waitFor(() -> player.getCurrentStation3() != null
                && created.equals(player.getCurrentStation3().getStationId()), 10000));

        // Playlists, the favourites playlist's View songs: a tap on the first song plays it from there
        activity.setDrawerOpen(false);
        // The Favourite songs fragment must be gone before the Playlists menu is opened.
        assertTrue("the drawer is shut", PremiumTest.await(activity, () -> activity.getFragmentManager().findFragmentByTag("FAVORITE_SONGS_FRAGMENT_TAG") == null, 15000));
        ListView lists = PremiumTest.openMenu(activity, "PLAYLIST_FRAGMENT_TAG").getView().findViewById(R.id.mr_playlist);
        int fav = -1;
        // This finds the favourites playlist's row by the same type 102 that favourites matches on
        // the server side.
        for (int i = 0; i < lists.getAdapter().getCount(); i++) if (((Playlist) lists.getAdapter().getItem(i)).getType() == 102) fav = i;
        lists.getAdapter().getView(fav, null, lists).findViewById(R.id.mr_context_menu_icon).performClick();
        OfflineStationsTest.pickPopupItem(activity.getString(R.string.mr_view_songs_menu_item));
        ListView favs = FavoriteSongsTest.openFavouriteSongs(activity, track.getTrackTitle(), second.getTrackTitle());
        // The tap goes to the row's text area, not its menu button, which plays the song.
        favs.getAdapter().getView(FavoriteSongsTest.rowOf(favs, track.getTrackTitle()), null, favs).findViewById(R.id.mr_favorite_song_text_linearlayout).performClick();
        String favId = FavoriteSongsTest.favourites(user).getString("playlistId");
        // The station that plays must be the favourites playlist itself, which is identified by
        // its playlistId.
        assertTrue("it plays in the favourites playlist", waitFor(() -> player.getCurrentTrack3() != null && player.getCurrentStation3() != null
                && track.getTrackId().equals(player.getCurrentTrack3().getTrackId()) && favId.equals(player.getCurrentStation3().getStationId()), 10000));

        // the row's menu removes it from the favourites playlist
        ListView songs = FavoriteSongsTest.openFavouriteSongs(activity, track.getTrackTitle(), second.getTrackTitle());
        FavoriteSongsTest.pickFromRowMenu(activity, songs, FavoriteSongsTest.rowOf(songs, track.getTrackTitle()), activity.getString(R.string.mr_unfavorite_song_menu_item));
        assertTrue("removed from the favourites playlist", waitFor(() -> !FavoriteSongsTest.favourites(user).toString().contains(track.getTrackId()), 10000));
    }
}
