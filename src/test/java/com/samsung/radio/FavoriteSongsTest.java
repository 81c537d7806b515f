/*
 * Covers likes in a country whose favourites are the server's favSongs map, and holds the helpers
 * the subscriber test also uses. The test registers the device through the first start's tutorial
 * and signs in by broadcast. It then likes, unlikes and likes again the playing song from the
 * player's options popup, each time checking the server and the menu's offered action. It then
 * opens the drawer's Favourite songs, creates a song station from the row's menu and removes the
 * song there. The helpers find popups through Robolectric's latest popup window and walk its views
 * for the first ListView. Taps are spaced with coolDown, and server state is read under the
 * HostApp.server lock.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.account.SignInTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.fragment.dialog.playlist.PlaylistAddDialog;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.PlaybackClient;

import org.junit.Test;

import stubserver.RadioServer;

/**
 * Likes and favourite songs in a country whose favourites are the server's favourite songs (AU, no playlist sync): like the
 * playing song, see it in the drawer's Favourite songs, create a station from it there, remove it there.
 */
public class FavoriteSongsTest extends AppTestBase {
    @Test
    public void likedSongReachesServerAndFavouriteSongsList() {
        HostApp.server.country = "AU";
        MusicRadioMainActivity activity = startToMain().get();
        // the first start's tutorial registers the device; favourites are kept for a signed-in account
        followStart(TermsAndTutorialActivity.class);
        assertTrue("the device is registered", waitFor(() -> SamsungLogin.getInstance().hasValidUserInfo(), 20000));
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        // The broadcast makes the app act on the account just installed; signedIn is then polled
        // until it holds.
        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        assertTrue("signed in", waitFor(() -> SignInTest.signedIn(SignInTest.ACCOUNT), 20000));
        PlaybackClient player = PlaybackClient.getInstance(activity);
        assertTrue("a station plays", waitFor(() -> player.getCurrentTrack3() != null, 20000));
        // settledTrack keeps the like from landing on a song that the sign-in's new song list then
        // replaces.
        Track track = settledTrack(player);
        RadioServer.User user = HostApp.server.user("");

        // the player's menu: Like song, then the menu offers Unlike song; unliking removes it from the server
        pickFromPlayerMenu(activity, activity.getString(R.string.mr_favorite_song_menu_item));
        assertTrue("the like reaches the server's favourites",
                waitFor(() -> user.favSongs.containsKey(track.getTrackId()), 10000));
        // playerMenuOffers leaves the menu open; the next pickFromPlayerMenu dismisses it before
        // opening a fresh one.
        assertTrue("the menu offers Unlike song", waitFor(() -> playerMenuOffers(activity, activity.getString(R.string.mr_unfavorite_song_menu_item)), 10000));
        pickFromPlayerMenu(activity, activity.getString(R.string.mr_unfavorite_song_menu_item));
        assertTrue("the unlike reaches the server's favourites",
                waitFor(() -> !user.favSongs.containsKey(track.getTrackId()), 10000));
        assertTrue("the menu offers Like song again", waitFor(() -> playerMenuOffers(activity, activity.getString(R.string.mr_favorite_song_menu_item)), 10000));
        pickFromPlayerMenu(activity, activity.getString(R.string.mr_favorite_song_menu_item));
        assertTrue("liked again", waitFor(() -> user.favSongs.containsKey(track.getTrackId()), 10000));

        // the user swipes the drawer open (no animation frames on the host) and picks Favourite songs
        ListView list = openFavouriteSongs(activity, track.getTrackTitle());

        // a station from the song, from the row's menu
        int personal = user.personal.size();
        // Row 0 is used because the list holds only the one liked song.
        pickFromRowMenu(activity, list, activity.getString(R.string.mr_create_song_station_menu_item));
        assertTrue("a song station is created on the server", waitFor(() -> user.personal.size() == personal + 1, 10000));

        // remove it, from the row's menu
        pickFromRowMenu(activity, list, activity.getString(R.string.mr_unfavorite_song_menu_item));
        assertTrue("the removal reaches the server's favourites",
                waitFor(() -> !user.favSongs.containsKey(track.getTrackId()), 10000));
        // The adapter reaching zero rows shows that the list itself refreshed, not just the
        // server.
        assertTrue("and the list", waitFor(() -> list.getAdapter().getCount() == 0, 10000));
    }

    /**
     * This returns the first playlist whose type reads "102", or null when there is none; it reads
     * under the same server lock as the other readers.
     */
    static org.json.JSONObject favourites(RadioServer.User user) {
        synchronized (HostApp.server) {
            for (org.json.JSONObject pl : user.playlists.values()) if ("102".equals(pl.optString("type"))) return pl;
        }
        return null;
    }

    /**
     * This returns the first PlaylistAddDialog that is added to the activity, or null while none
     * is attached.
     */
    static PlaylistAddDialog dialog(MusicRadioMainActivity activity) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PlaylistAddDialog && f.isAdded()) return (PlaylistAddDialog) f;
        }
        return null;
    }

    /** The drawer's Favourite songs, once it lists the songs. */
    static ListView openFavouriteSongs(MusicRadioMainActivity activity, String... titles) {
        // The drawer opens without animation because the host draws no frames; coolDown first lets
        // the tap guard pass.
        coolDown();
        ((DrawerLayout) activity.findViewById(R.id.mr_drawer_layout)).openDrawer(Gravity.START, false);
        // the drawer shows the menu, or Favourite songs again where the user left it
        assertTrue("the drawer opens", waitFor(() -> activity.findViewById(R.id.mr_global_menu_list) != null
                || activity.findViewById(R.id.mr_favorite_songs_list) != null, 10000));
        ListView menu = activity.findViewById(R.id.mr_global_menu_list);
        // When the drawer still shows Favourite songs, the menu step is skipped; otherwise the
        // menu item is found by its fragment tag and clicked, with the position also passed as the
        // item id.
        if (activity.findViewById(R.id.mr_favorite_songs_list) == null) {
            int at = -1;
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                if ("FAVORITE_SONGS_FRAGMENT_TAG".equals(((AbstractGlobalMenuItem) menu.getAdapter().getItem(i)).getMenuTag())) at = i;
            }
            menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        }
        // The list must hold exactly as many rows as titles, and each title must have a row; for
        // example, titles {A, B} against three rows keeps waiting.
        assertTrue("the list shows the liked song", waitFor(() -> {
            ListView list = activity.findViewById(R.id.mr_favorite_songs_list);
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() != titles.length) return false;
            for (String title : titles) if (rowOf(list, title) < 0) return false;
            return true;
        }, 10000));
        // The list is looked up again because the wait's own lookup is local to the lambda.
        return activity.findViewById(R.id.mr_favorite_songs_list);
    }

    /** The player's track once the sign-in's new song list has replaced the first one (3 s without change). */
    static Track settledTrack(PlaybackClient player) {
        // Each round waits up to 3 s for the track id to change or the track to vanish. A round
        // with no change ends the loop, and there are at most 7 rounds; for example, one change
        // followed by 3 s steady returns after two rounds.
        for (int i = 0; i < 7; i++) {
            String id = player.getCurrentTrack3().getTrackId();
            if (!waitFor(() -> player.getCurrentTrack3() == null || !id.equals(player.getCurrentTrack3().getTrackId()), 3000)) break;
        }
        return player.getCurrentTrack3();
    }

    /** The app ignores taps within 500 ms of the last one. */
    static void coolDown() {
        // The main looper's clock moves 600 ms, which is 100 ms past the app's 500 ms tap guard.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Opens the player's options menu; returns its list. */
    static ListView playerMenu(MusicRadioMainActivity activity) {
        // The wait's result is ignored; a menu that stays disabled is caught by the popup
        // assertion below.
        waitFor(() -> activity.findViewById(R.id.mr_option_button_container).isEnabled(), 5000);
        PopupWindow before = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Any menu still showing from an earlier call is dismissed, so only the new popup is open.
        if (before != null && before.isShowing()) before.dismiss();
        coolDown();
        activity.findViewById(R.id.mr_option_button_container).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the player's menu opens", popup != null && popup.isShowing());
        return firstList(popup.getContentView());
    }

    static boolean playerMenuOffers(MusicRadioMainActivity activity, String action) {
        ListView items = playerMenu(activity);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Titles are compared as strings because MenuItem.getTitle returns a CharSequence.
            if (action.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) return true;
        }
        return false;
    }

    static void pickFromPlayerMenu(MusicRadioMainActivity activity, String action) {
        ListView items = playerMenu(activity);
        int item = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The last matching index is kept; with no match it stays -1 and the assertion fails.
            if (action.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) item = i;
        }
        assertTrue("the player's menu offers " + action, item >= 0);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    static int rowOf(ListView list, String title) {
        // Each row is built fresh from the adapter and searched for the text; the first match
        // wins, and -1 means no row has the title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (hasText(list.getAdapter().getView(i, null, list), title)) return i;
        return -1;
    }

    static void pickFromRowMenu(MusicRadioMainActivity activity, ListView list, String action) {
        pickFromRowMenu(activity, list, 0, action);
    }

    static void pickFromRowMenu(MusicRadioMainActivity activity, ListView list, int at, String action) {
        // The row comes from the adapter rather than the screen, so it need not be laid out.
        View row = list.getAdapter().getView(at, null, list);
        row.findViewById(R.id.mr_menu_list_item_action_button).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = firstList(popup.getContentView());
        int item = -1;
        // The row menu's adapter items are compared directly with the action, unlike the player
        // menu's MenuItem titles.
        for (int i = 0; i < items.getAdapter().getCount(); i++) if (action.equals(items.getAdapter().getItem(i))) item = i;
        assertTrue("the row's menu offers " + action, item >= 0);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /**
     * This searches depth first in child order and returns the first ListView found, or null when
     * the tree has none.
     */
    static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
