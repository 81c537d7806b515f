/*
 * Robolectric UI tests that drive the playlist screens against an in-process RadioServer and check
 * the result in the server's per-user playlist map. Each test signs in a subscribed user, opens
 * the playlist fragment and acts only through the UI: overflow and row menus, dialogs, a synthetic
 * drag and the player's menu. The static helpers chain together: createPlaylist goes through
 * overflowItem, rowMenu locates its row with row(), and awaitDialog builds on find(). Every read
 * of the server's maps (titles, songs, direct edits) holds the server's monitor, because the app's
 * requests reach that map from another thread.
 */
package com.samsung.radio.fragment.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.account.SignInTest;
import com.samsung.radio.billing.PremiumTest;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.dialog.playlist.PlaylistCreateDialog;
import com.samsung.radio.fragment.dialog.playlist.PlaylistUsedDialog;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.RadioServer;

/** Playlists: a subscriber creates playlists on the server (a used name gets its dialog), renames, deletes and reorders them; plays and removes a playlist's song. */
public class PlaylistTest extends AppTestBase {
    @Test
    public void createPlaylistAndUsedNameDialog() throws Exception {
        // Gives every media source the shadow player is asked to open a 10000 ms duration and no
        // preparation delay, so the dial and playlist playback later in the test can prepare and
        // report a current track.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        RadioServer server = SignInTest.server();
        server.user("").subscribed = true; // playlists are a subscriber feature
        server.user("").orderId = "O-10";
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        MusicRadioMainActivity main = SignInTest.startToMainWithTutorial().get();
        // The playlist menu is opened only after the DisplayPlaylist feature reports supported,
        // polling for up to 20 s.
        assertTrue(waitFor(() -> MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DisplayPlaylist), 20000));
        Fragment playlists = PremiumTest.openMenu(main, "PLAYLIST_FRAGMENT_TAG");
        // the free playlist is listed under its name; Cancel and Done show only while reordering
        ListView shown = playlists.getView().findViewById(R.id.mr_playlist);
        // row() returns -1 until the adapter holds a Playlist with this exact title, so this waits
        // for the server's list to reach the screen.
        assertTrue("the free playlist's name", PremiumTest.await(main, () -> row(shown, "Free playlist") >= 0, 15000));
        assertTrue("no Done outside reordering", !playlists.getView().findViewById(R.id.mr_done_button).isShown());

        createPlaylist(main, playlists, "Road trip");
        assertTrue("created on the server", PremiumTest.await(main, () -> titles(server).contains("Road trip"), 15000));

        // the same name again: the used-name dialog, nothing new on the server
        int before = server.user("").playlists.size();
        // The condition is always false, so this only runs the looper for 1 s and lets the first
        // creation settle; its result is ignored.
        PremiumTest.await(main, () -> false, 1000);
        createPlaylist(main, playlists, "Road trip");
        assertTrue("used-name dialog", PremiumTest.await(main, () -> find(main, PlaylistUsedDialog.class) != null, 15000));
        // An unchanged count shows the duplicate was stopped before any playlist was added on the
        // server.
        assertEquals(before, server.user("").playlists.size());
        find(main, PlaylistUsedDialog.class).dismiss();

        // a name another device took since the last sync: the server refuses it, and the used-name dialog says so
        synchronized (server) {
            // The entry is written straight into the server's map, so the app's own list lacks
            // "Elsewhere" and only the server's reply can reject the name.
            server.user("").playlists.put("LE", new JSONObject().put("playlistId", "LE").put("playlistTitle", "Elsewhere")
                    .put("order", 9).put("type", 101).put("songs", new org.json.JSONArray()));
        }
        // Waits up to 1 s for the dismissed dialog to leave the fragment manager, so the next
        // find() cannot return the old dialog; the result is not asserted.
        PremiumTest.await(main, () -> find(main, PlaylistUsedDialog.class) == null, 1000);
        createPlaylist(main, playlists, "Elsewhere");
        assertTrue("used-name dialog from the server", PremiumTest.await(main, () -> find(main, PlaylistUsedDialog.class) != null, 15000));
        find(main, PlaylistUsedDialog.class).dismiss();
        synchronized (server) {
            // Removed again so that later title checks and counts see only playlists made through
            // the UI.
            server.user("").playlists.remove("LE");
        }

        // a second playlist; the first renamed, the second deleted from their row menus
        createPlaylist(main, playlists, "Workout");
        assertTrue(PremiumTest.await(main, () -> titles(server).contains("Workout"), 15000));
        ListView list = playlists.getView().findViewById(R.id.mr_playlist);
        rowMenu(main, list, "Road trip", R.string.mr_rename_playlist);
        // awaitDialog also idles 250 ms, so the edit text is ready before the new name is set.
        DialogFragment rename = awaitDialog(main, com.samsung.radio.fragment.dialog.playlist.PlaylistRenameDialog.class);
        ((EditText) rename.getDialog().findViewById(R.id.playlist_edittext)).setText("Night drive");
        rename.getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
        assertTrue("renamed on the server", PremiumTest.await(main, () -> titles(server).contains("Night drive")
                && !titles(server).contains("Road trip"), 15000));
        rowMenu(main, list, "Workout", R.string.mr_delete_playlist_menu_item);
        awaitDialog(main, com.samsung.radio.fragment.dialog.playlist.PlaylistRemoveDialog.class).getDialog()
                .findViewById(R.id.mr_dialog_positive_button).performClick();
        assertTrue("deleted on the server", PremiumTest.await(main, () -> !titles(server).contains("Workout"), 15000));

        // reorder: the overflow menu's Reorder, the second row's handle dragged onto the first row, Done
        assertTrue("deleted from the list", PremiumTest.await(main, () -> row(list, "Workout") < 0 && list.getAdapter().getCount() > 1, 15000));
        int from = 1;
        // The playlist id is captured before reordering because positions change; the later checks
        // follow this id and not the row index.
        String moved = ((com.samsung.radio.model.Playlist) list.getAdapter().getItem(from)).getPlaylistId();
        overflowItem(main, playlists, R.string.mr_reorder_playlist_menu_item);
        assertTrue("Done while reordering", playlists.getView().findViewById(R.id.mr_done_button).isShown());
        // Without this pass the list has no child views, and getChildAt(from) below would be null.
        layOut(list); // the host draws no frames: the rows are laid out here
        assertTrue("rows laid out", list.getChildCount() > from
                && list.getChildAt(from).findViewById(R.id.mr_drag_handle).getVisibility() == View.VISIBLE);
        // A single ACTION_DOWN at (1, 1) on the drag handle; the drag and drop events that follow
        // are dispatched by the test itself.
        list.getChildAt(from).findViewById(R.id.mr_drag_handle).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the system's drag: started, then dropped on the first row with the dragged row's position
        android.content.ClipData clip = android.content.ClipData.newPlainText("DRAG_ROW_POSITION", String.valueOf(from));
        // The first row's bounds are read before the drop so that the drop point falls inside it.
        View first = list.getChildAt(0);
        list.dispatchDragEvent(drag(android.view.DragEvent.ACTION_DRAG_STARTED, clip, from, 0, 0));
        // The drop lands 1 pixel inside the first row's left edge at half its height, so the list
        // resolves it to position 0.
        list.dispatchDragEvent(drag(android.view.DragEvent.ACTION_DROP, clip, from, first.getLeft() + 1, first.getTop() + first.getHeight() / 2f));
        playlists.getView().findViewById(R.id.mr_done_button).performClick();
        assertTrue("reordered on the server", PremiumTest.await(main,
                () -> server.user("").playlists.get(moved).optInt("order") == 1, 15000));
        assertTrue("shown first", PremiumTest.await(main, () -> moved.equals(((com.samsung.radio.model.Playlist) list.getAdapter().getItem(0)).getPlaylistId()), 15000));

        // the playing song, from the player's menu, into the renamed playlist
        main.setDrawerOpen(false);
        com.samsung.radio.service.player.PlaybackClient player = com.samsung.radio.service.player.PlaybackClient.getInstance(app);
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.mr_drawer_layout);
        assertTrue("the dial plays", PremiumTest.await(main, () -> player.getCurrentTrack3() != null
                && !drawer.isDrawerVisible(android.view.Gravity.START)
                && main.findViewById(R.id.mr_option_button_container).isEnabled(), 20000));
        String song = player.getCurrentTrack3().getTrackId();
        // The latest popup is captured before the click so the wait can tell the player's new menu
        // apart from the row menus shown earlier.
        PopupWindow rowMenu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        main.findViewById(R.id.mr_option_button_container).performClick();
        assertTrue("the player's menu", PremiumTest.await(main, () -> org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow() != rowMenu
                && org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().isShowing(), 5000));
        PopupWindow menu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        ListView items = findList(menu.getContentView());
        // Clicks the Add to playlist entry by its menu item id, whatever its position in the menu.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.mr_add_to_playlist_menu_item) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        DialogFragment add = awaitDialog(main, com.samsung.radio.fragment.dialog.playlist.PlaylistAddDialog.class);
        ListView choices = add.getDialog().findViewById(R.id.playlist_listview);
        assertTrue(PremiumTest.await(main, () -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0, 15000));
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // A fresh row view is built for each choice and matched by its text, since the
            // dialog's list is not laid out by a drawn frame.
            View row = choices.getAdapter().getView(i, null, choices);
            if (hasText(row, "Night drive")) choices.performItemClick(row, i, choices.getAdapter().getItemId(i));
        }
        assertTrue("added on the server", PremiumTest.await(main, () -> songs(server, "Night drive").contains(song), 15000));

        // the playlist's songs (View songs from its row menu): the song played from the list, then removed from its row menu
        ListView rows = PremiumTest.openMenu(main, "PLAYLIST_FRAGMENT_TAG").getView().findViewById(R.id.mr_playlist);
        rowMenu(main, rows, "Night drive", R.string.mr_view_songs_menu_item);
        // The id is read from the adapter row so the player's station id can be compared with it
        // below.
        String playlistId = ((com.samsung.radio.model.Playlist) rows.getAdapter().getItem(row(rows, "Night drive"))).getPlaylistId();
        assertTrue("songs screen", PremiumTest.await(main, () -> main.getFragmentManager().findFragmentByTag("VIEW_PLAYLIST_DETAILS_FRAGMENT_TAG") != null
                && main.getFragmentManager().findFragmentByTag("VIEW_PLAYLIST_DETAILS_FRAGMENT_TAG").isResumed(), 15000));
        ListView tracks = main.getFragmentManager().findFragmentByTag("VIEW_PLAYLIST_DETAILS_FRAGMENT_TAG").getView().findViewById(R.id.mr_playlist_detail);
        assertTrue("no Done outside reordering songs", !main.getFragmentManager().findFragmentByTag("VIEW_PLAYLIST_DETAILS_FRAGMENT_TAG").getView().findViewById(R.id.mr_done_button).isShown());
        assertTrue("songs listed", PremiumTest.await(main, () -> tracks.getAdapter() != null && tracks.getAdapter().getCount() > 0, 15000));
        // The index counts the list's header views, so the click lands on the first song and not
        // on a header.
        int at = tracks.getHeaderViewsCount();
        tracks.performItemClick(tracks.getAdapter().getView(at, null, tracks), at, tracks.getAdapter().getItemId(at));
        // Playing a song from the list must switch the station to the playlist's id and play that
        // same track.
        assertTrue("plays the playlist", PremiumTest.await(main, () -> playlistId.equals(player.getStationId())
                && player.getCurrentTrack3() != null && song.equals(player.getCurrentTrack3().getTrackId()), 20000));
        // The context icon on a freshly built row view opens the song's row menu.
        tracks.getAdapter().getView(at, null, tracks).findViewById(R.id.mr_context_menu_icon).performClick();
        com.samsung.radio.offline.OfflineStationsTest.pickPopupItem(main.getString(R.string.mr_remove_from_playlist));
        // Success means no track ids are left in the playlist with this title.
        assertTrue("removed on the server", PremiumTest.await(main, () -> songs(server, "Night drive").isEmpty(), 15000));
    }

    @Test
    public void deleteAnsweredAfterTheUserLeftClosesTheDialog() throws Exception {
        RadioServer server = SignInTest.server();
        server.user("").subscribed = true;
        SignInTest.installSignInApp(app, SignInTest.ACCOUNT);
        org.robolectric.android.controller.ActivityController<MusicRadioMainActivity> screen = SignInTest.startToMainWithTutorial();
        MusicRadioMainActivity main = screen.get();
        assertTrue(waitFor(() -> MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DisplayPlaylist), 20000));
        Fragment playlists = PremiumTest.openMenu(main, "PLAYLIST_FRAGMENT_TAG");
        createPlaylist(main, playlists, "Gone soon");
        assertTrue("created on the server", PremiumTest.await(main, () -> titles(server).contains("Gone soon"), 15000));
        rowMenu(main, playlists.getView().findViewById(R.id.mr_playlist), "Gone soon", R.string.mr_delete_playlist_menu_item);
        DialogFragment remove = awaitDialog(main, com.samsung.radio.fragment.dialog.playlist.PlaylistRemoveDialog.class);
        // Because the click and the pause, stop and state save all run while the monitor is held,
        // the delete reply is handled after onSaveInstanceState, when a plain fragment commit
        // throws IllegalStateException; the test checks the dialog still goes away.
        synchronized (server) { // the server answers once the user has left the app (its state saved)
            remove.getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
            screen.pause().stop().saveInstanceState(new android.os.Bundle());
        }
        assertTrue("deleted on the server", PremiumTest.await(main, () -> !titles(server).contains("Gone soon"), 15000));
        assertTrue("the dialog closes", PremiumTest.await(main, () -> find(main, com.samsung.radio.fragment.dialog.playlist.PlaylistRemoveDialog.class) == null, 15000));
    }

    /**
     * Collects track ids from every server playlist with this title, in array order, and returns
     * an empty list when no playlist has it.
     */
    static java.util.List<String> songs(RadioServer server, String title) {
        java.util.List<String> out = new java.util.ArrayList<>();
        synchronized (server) {
            for (JSONObject pl : server.user("").playlists.values()) {
                if (!title.equals(pl.optString("playlistTitle"))) continue;
                for (int i = 0; i < pl.optJSONArray("songs").length(); i++) out.add(pl.optJSONArray("songs").optJSONObject(i).optString("trackId"));
            }
        }
        return out;
    }

    /** Measures and lays out the list at its size, as the frame the host never draws would. */
    static void layOut(View list) {
        // EXACTLY specs at the list's current width and height keep its size unchanged while it
        // builds and positions its child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * DragEvent has no public constructor, so the hidden static obtain is called through
     * reflection with its full parameter list.
     */
    static android.view.DragEvent drag(int action, android.content.ClipData clip, int position, float x, float y) throws Exception {
        java.lang.reflect.Method obtain = android.view.DragEvent.class.getMethod("obtain", int.class, float.class, float.class, float.class,
                float.class, int.class, Object.class, android.content.ClipDescription.class, android.content.ClipData.class,
                android.view.SurfaceControl.class, Class.forName("com.android.internal.view.IDragAndDropPermissions"), boolean.class);
        // The two offsets and the flags are 0, the row position goes in as local state, the
        // surface and permissions are null, and the result flag is true only for ACTION_DROP.
        return (android.view.DragEvent) obtain.invoke(null, action, x, y, 0f, 0f, 0, position, clip.getDescription(), clip, null, null, action == android.view.DragEvent.ACTION_DROP);
    }

    /** Taps the item of the screen's overflow menu. */
    static void overflowItem(MusicRadioMainActivity main, Fragment playlists, int item) throws Exception {
        playlists.getView().findViewById(R.id.mr_context_menu_icon).performClick();
        // the overflow menu the icon opens (a popup window: its list is reached through the fragment's listener)
        java.lang.reflect.Field listener = PlaylistFragment.class.getDeclaredField("mCtxListener");
        listener.setAccessible(true);
        java.lang.reflect.Field menu = com.samsung.radio.fragment.mystation.ContextMenuIconClickListener.class.getDeclaredField("mPopup");
        menu.setAccessible(true);
        PopupWindow popup = (PopupWindow) menu.get(listener.get(playlists));
        assertNotNull("overflow menu", popup);
        ListView items = findList(popup.getContentView());
        String text = main.getString(item);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Menu entries are compared as strings with the resolved resource text, so the first
            // entry whose text matches exactly is clicked.
            if (text.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no entry matched, so a renamed menu string fails with that text
        // instead of passing silently.
        throw new AssertionError("no overflow item " + text);
    }

    /** Taps the row menu item of the playlist with the title. */
    static void rowMenu(MusicRadioMainActivity main, ListView list, String title, int item) {
        // Waits up to 15 s for the row, then reads the index again, since the lambda's result is
        // only a boolean.
        assertTrue(title, PremiumTest.await(main, () -> row(list, title) >= 0, 15000));
        int i = row(list, title);
        // The icon belongs to a freshly built row view, because the list's own children may not
        // exist without a layout pass.
        list.getAdapter().getView(i, null, list).findViewById(R.id.mr_context_menu_icon).performClick();
        com.samsung.radio.offline.OfflineStationsTest.pickPopupItem(main.getString(item));
    }

    /**
     * Returns the first adapter index whose item is a Playlist with an equal title, or -1 when the
     * adapter is null or nothing matches; items that are not Playlists are skipped.
     */
    static int row(ListView list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.samsung.radio.model.Playlist && title.equals(((com.samsung.radio.model.Playlist) item).getPlaylistTitle())) return i;
        }
        return -1;
    }

    static <T extends DialogFragment> T awaitDialog(MusicRadioMainActivity main, Class<T> type) {
        // Both the fragment and its Dialog must exist, because callers reach into getDialog() at
        // once.
        assertTrue(type.getSimpleName(), PremiumTest.await(main, () -> find(main, type) != null && find(main, type).getDialog() != null, 15000));
        // The 250 ms idle matches createPlaylist's, so the dialog's delayed work has run before
        // the caller touches its views.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        return find(main, type);
    }

    /**
     * Copies the titles under the monitor so callers can check them afterwards without holding the
     * lock.
     */
    static java.util.List<String> titles(RadioServer server) {
        java.util.List<String> out = new java.util.ArrayList<>();
        synchronized (server) {
            for (JSONObject pl : server.user("").playlists.values()) out.add(pl.optString("playlistTitle"));
        }
        return out;
    }

    /** The overflow menu's Create playlist item, the name typed, OK. */
    static void createPlaylist(MusicRadioMainActivity main, Fragment playlists, String name) throws Exception {
        // Throws an AssertionError if the overflow menu has no Create playlist entry.
        overflowItem(main, playlists, R.string.mr_create_playlist_menu_item);
        assertTrue("create dialog", PremiumTest.await(main, () -> find(main, PlaylistCreateDialog.class) != null
                && find(main, PlaylistCreateDialog.class).getDialog() != null, 15000));
        // The dialog is looked up again after the wait, since the lambda's result is only a
        // boolean.
        DialogFragment dialog = find(main, PlaylistCreateDialog.class);
        // as a user does, type once the dialog has settled (it raises the keyboard 200 ms after it shows)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        ((EditText) dialog.getDialog().findViewById(R.id.playlist_edittext)).setText(name);
        // The positive button sends the name; callers then wait on the server or on a dialog,
        // because the reply arrives asynchronously.
        dialog.getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
    }

    /**
     * Depth-first search in child order that returns the first ListView found, the view itself
     * included, or null when there is none.
     */
    public static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Only added fragments count, so a dialog that was dismissed but is still listed is not
     * returned; the first match is used.
     */
    static <T extends DialogFragment> T find(MusicRadioMainActivity main, Class<T> type) {
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }
}
