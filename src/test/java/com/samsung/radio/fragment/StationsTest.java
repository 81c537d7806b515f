/*
 * Robolectric tests cover the drawer screens that create stations, manage My stations, edit a
 * station's seeds and customize the dial, against the RadioServer that HostApp holds. Before each
 * test a rule clears two fields of the API client singleton, the server's personal and favorite
 * stations are emptied, and every media source is made to play. A test seeds the server's user
 * data, then calls start() to launch the main activity and wait for device registration. openMenu
 * opens the drawer and taps a global menu row by its tag; click and pickPopupItem drive lists and
 * popups. Results are read from the server's user maps and request log, the My stations provider,
 * the genre table and the playback client. await polls the same way as waitFor, but also moves the
 * main looper and the drawer's scroll forward.
 */
package com.samsung.radio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.widget.PopupWindow;
import android.os.Looper;
import android.util.JsonReader;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.HostApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.DuplicateStationNameDialog;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.dialog.MaximumSeedReachDialog;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.samsung.radio.model.Seed;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestManager;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.service.player.PlaybackClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.util.DataSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.RadioServer;

/** Stations: create a station, manage My stations, edit a station's seeds, customize the dial (drawer screens). */
@Config(shadows = {StationsTest.RealTabHost.class, StationsTest.RealTabSpec.class})
public class StationsTest extends AppTestBase {
    /** Robolectric's own TabHost shadow looks for the tab widget in the activity only: let TabHost run as is. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Empty shadow for TabSpec, paired with RealTabHost, so the real tab spec methods run as well.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The API client is a process-wide singleton that outlives a test in Robolectric (unlike the app's preferences):
     * a start in an earlier test leaves it connected with that test's service as its listener, so the next start
     * walk would find the client "already started". Reset those two fields before the services are set up.
     */
    @Rule
    public TestRule freshApiClient = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            // The singleton sits in a static field, read with null as the target.
            Field instance = RadioApiClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object client = instance.get(null);
            // Null when no earlier test in this process has made a client; then there is nothing
            // to reset.
            if (client != null) {
                // Both fields are declared on RequestManager, so the client object is reset
                // through that class's fields.
                for (String name : new String[] {"transport", "callback"}) {
                    Field f = RequestManager.class.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(client, null);
                }
            }
            // The test body runs only after the reset, before its services are set up.
            base.evaluate();
        }
    };

    // Set by start(); every helper that reads the fragment manager needs start() to have run
    // first.
    private MusicRadioMainActivity main;
    // Null until start(); await skips the drawer's scroll step while it is null.
    private DrawerLayout drawer;

    @Before
    public void mediaInfo() {
        // the host's media player: any data source is a long clip that prepares at once, so a played station plays on
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    // Runs before every test body, so a test's own addPersonal or favStations entries are the only
    // stations the server has.
    @Before
    public void clearServerStations() {
        RadioServer.User user = server().user("");
        user.personal.clear();
        user.favStations.clear();
    }

    @Test
    public void createStationFromArtistSearch() {
        start();
        View root = openMenu("CREATE_STATION_FRAGMENT_TAG").getView();
        TabHost tabs = root.findViewById(android.R.id.tabhost);
        ListView results = tabs.getTabContentView().findViewById(R.id.mr_search_suggestions_list);

        // typing gives auto-complete suggestions
        ((EditText) root.findViewById(R.id.mr_search_text)).setText("nova");
        assertTrue("auto-complete suggests the artist", await(() -> results.getAdapter().getCount() > 0, 5000));
        // The suggestions must come from the server's auto-complete request, not a local list.
        assertTrue(server().log.contains("GET search/autoComplete"));
        assertTrue(hasText(results.getAdapter().getView(0, null, results), "Nova Lane"));

        // picking the suggestion searches for it: the artist tab shows the server's result
        int before = server().log.size();
        click(results, 0);
        assertTrue("searched", await(() -> server().log.subList(before, server().log.size())
                .contains("GET search/search") && results.getAdapter().getCount() > 0, 5000));
        // Picking a suggestion lands on the ARTIST tab.
        assertEquals("ARTIST", tabs.getCurrentTabTag());

        // picking the artist creates the station on the server, adds it to My stations and plays it
        click(results, 0);
        // The map was emptied before the test, so any entry is the station this tap created.
        assertTrue("station created on the server", await(() -> !server().user("").personal.isEmpty(), 5000));
        // The only entry is taken as the new station.
        JSONObject created = server().user("").personal.values().iterator().next();
        String id = created.optString("stationId");
        assertEquals("Nova Lane Radio", created.optString("stationTitle"));
        assertTrue("in My stations", await(() -> RadioContract.MyStations.hasMyStation(app, id), 10000));
        // Played means current in the player with a track of that station, not just selected.
        assertTrue("played", await(() -> playsWithTracks(id), 10000));

        // the screen's promotions: an artist offered in the search box, a promoted station's row that plays it
        View again = openMenu("CREATE_STATION_FRAGMENT_TAG").getView();
        ListView promoted = again.findViewById(R.id.mr_promotion_list);
        assertTrue("promotions", await(() -> promoted.getAdapter().getCount() == 1 && hasText(again, "Nova Lane"), 5000));
        assertTrue(hasText(promoted.getAdapter().getView(0, null, promoted), "Pop Hits"));
        click(promoted, 0);
        // The promoted row plays station S0101 by id.
        assertTrue("promoted station played", await(() -> "S0101".equals(main.getRadioDialFragment().mPlaybackServiceHelper.getStationId()), 10000));
    }

    @Test
    public void createStationFromSongSearch() {
        start();
        // an artist's station, then a song's, then another artist's: each plays when created
        for (String[] made : new String[][] {{"nova", "ARTIST", "Nova Lane Radio"}, {"skyline", "SONG", "Skyline Radio"},
                {"marlow", "ARTIST", "Marlow Grey Radio"}}) {
            View root = openMenu("CREATE_STATION_FRAGMENT_TAG").getView();
            TabHost tabs = root.findViewById(android.R.id.tabhost);
            ListView results = tabs.getTabContentView().findViewById(R.id.mr_search_suggestions_list);
            ((EditText) root.findViewById(R.id.mr_search_text)).setText(made[0]);
            root.findViewById(R.id.mr_search_button_img).performClick();
            assertTrue("searched", await(() -> results.getAdapter().getCount() > 0, 5000));
            // The tab is selected by tapping its widget; its index comes from tabIndex, which
            // finds it by tag.
            tabs.getTabWidget().getChildTabViewAt(tabIndex(tabs, made[1])).performClick();
            assertTrue(await(() -> made[1].equals(tabs.getCurrentTabTag()) && results.getAdapter().getCount() > 0, 5000));
            click(results, 0);
            assertTrue("station created on the server", await(() -> server().user("").personal.values().stream()
                    .anyMatch(s -> made[2].equals(s.optString("stationTitle"))), 5000));
            // The new station is found by its title, since earlier rounds of the loop left other
            // stations in the map.
            String id = server().user("").personal.values().stream().filter(s -> made[2].equals(s.optString("stationTitle")))
                    .findFirst().get().optString("stationId");
            assertTrue("in My stations", await(() -> RadioContract.MyStations.hasMyStation(app, id), 10000));
            // The played station's title must also show in the main screen's mr_fake_view.
            assertTrue("played", await(() -> playsWithTracks(id) && hasText(main.findViewById(R.id.mr_fake_view), made[2]), 10000));
        }
    }

    /** The station is current with its tracks arrived (a song of it in the player), and it plays. */
    boolean playsWithTracks(String id) {
        // All four checks read the dial fragment's playback client; the track's own station id
        // guards against a track left from the previous station.
        PlaybackClient player = main.getRadioDialFragment().mPlaybackServiceHelper;
        return id.equals(player.getStationId()) && player.getCurrentTrack3() != null
                && id.equals(player.getCurrentTrack3().getStationId()) && player.isPlaying();
    }

    // Finds a tab's index by switching through the tabs and reading each tag, since the widget
    // does not expose tags directly; on a match it switches back to the tab that was current and
    // returns the index, otherwise it throws.
    static int tabIndex(TabHost tabs, String tag) {
        int current = tabs.getCurrentTab();
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            if (tag.equals(tabs.getCurrentTabTag())) {
                tabs.setCurrentTab(current);
                return i;
            }
        }
        throw new AssertionError("no tab " + tag);
    }

    @Test
    public void createStationAtLimitShowsDialog() throws Exception {
        // the user already has as many stations as start-client allows (myStations_MAX_LIMIT)
        RadioServer.User user = server().user("");
        // Ten stations X0 to X9, each with one artist seed "A0" + (i % 8 + 1): i = 0 gives A01, i
        // = 7 gives A08, i = 9 wraps to A02.
        for (int i = 0; i < 10; i++) {
            user.personal.put("X" + i, new JSONObject().put("stationId", "X" + i).put("stationTitle", "Mine " + i)
                    .put("description", "").put("seedList", new JSONArray().put(new JSONObject()
                            .put("seedType", "01").put("seedId", "A0" + (i % 8 + 1)).put("seedName", "A"))));
        }
        start();
        // X9 is the last one seeded, so the app has its ten stations before the create screen
        // opens.
        assertTrue("My stations synced", await(() -> RadioContract.MyStations.hasMyStation(app, "X9"), 5000));
        View root = openMenu("CREATE_STATION_FRAGMENT_TAG").getView();
        ListView results = ((TabHost) root.findViewById(android.R.id.tabhost)).getTabContentView()
                .findViewById(R.id.mr_search_suggestions_list);
        ((EditText) root.findViewById(R.id.mr_search_text)).setText("nova");
        root.findViewById(R.id.mr_search_button_img).performClick();
        assertTrue(await(() -> results.getAdapter().getCount() > 0, 5000));
        click(results, 0);
        assertTrue("limit dialog", await(() -> main.getFragmentManager()
                .findFragmentByTag(MaximumMyStationsReachedDialog.class.getSimpleName()) != null, 5000));
        // At the limit the dialog replaces the create request: nothing posted, and the server
        // still holds ten.
        assertFalse(server().log.contains("POST myStation/method/createPersonalStation"));
        assertEquals(10, user.personal.size());
    }

    @Test
    public void manageMyStationsSortRemoveDetails() throws Exception {
        // Two personal stations with names out of order, plus one favorite station, give the three
        // rows awaited below.
        addPersonal("X1", "Zulu Mix", "A01");
        addPersonal("X2", "Alpha Mix", "A04");
        server().user("").favStations.add("S0201");
        server().genreEditorUrl = HostApp.serverUrl + "genreEditor"; // store data names a genre editor page too
        start();
        assertTrue("My stations synced", await(() -> RadioContract.MyStations.hasMyStation(app, "X2"), 5000));
        View root = openMenu("MANAGE_MY_STATIONS_FRAGMENT_TAG").getView();
        ListView list = root.findViewById(R.id.mr_my_stations_list);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));

        // sort by name from the overflow menu: personal stations first, each group by name
        View overflow = null;
        // The overflow icon is the last mr_context_menu_icon outside the list; icons inside it
        // belong to the rows.
        for (View v : find(root, R.id.mr_context_menu_icon)) {
            if (!isInside(v, list)) overflow = v;
        }
        // the reorder panel (Cancel, Done) shows only while reordering; the overflow icon is on screen to be tapped
        assertFalse("reorder panel hidden", root.findViewById(R.id.mr_done_button).isShown());
        tap(overflow);
        pickPopupItem(main.getString(R.string.mr_favorite_songs_list_header_menu_option_sortby_name));
        // Expected order: the two personal stations by name (Alpha Mix, Zulu Mix), then the
        // favorite (Rock Anthems).
        assertTrue("sorted by name: " + title(list, 0) + "," + title(list, 1) + "," + title(list, 2), await(() -> title(list, 0).equals("Alpha Mix")
                && title(list, 1).equals("Zulu Mix") && title(list, 2).equals("Rock Anthems"), 5000));

        // view details of a genre station from its row menu
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.mr_context_menu_icon).performClick();
        pickPopupItem(main.getString(R.string.mr_view_station_details_menu_item));
        assertTrue("details", await(() -> main.getFragmentManager().findFragmentByTag("VIEW_STATION_DETAILS_FRAGMENT_TAG") != null, 5000));
        // Pops the details screen so the manage screen's list is current again.
        main.getFragmentManager().popBackStackImmediate();

        // remove a station: confirm, then it is gone on the server
        View row2 = list.getAdapter().getView(1, null, list);
        row2.findViewById(R.id.mr_context_menu_icon).performClick();
        pickPopupItem(main.getString(R.string.mr_remove_from_my_stations_menu_item));
        assertTrue("confirm dialog", await(() -> main.getFragmentManager().findFragmentByTag("ConfirmRemoveMyStationDialog") != null, 5000));
        DialogFragment confirm = (DialogFragment) main.getFragmentManager().findFragmentByTag("ConfirmRemoveMyStationDialog");
        confirm.getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
        assertTrue("removed on the server", await(() -> !server().user("").personal.containsKey("X1"), 5000));
        assertTrue(server().user("").personal.containsKey("X2"));
        assertTrue("gone from My stations", await(() -> !RadioContract.MyStations.hasMyStation(app, "X1"), 5000));
    }

    @Test
    public void customizeDialHidesGenre() {
        start();
        // G04 must be visible before the screen opens, so hiding it below is a change the screen
        // made.
        assertTrue("genres loaded", await(() -> GenreTable.getInstance().getVisibleGenreIds().contains("G04"), 10000));
        View root = openMenu("CUSTOMIZE_DIAL_FRAGMENT_TAG").getView();
        assertTrue("the screen's title", main.getString(R.string.mr_customize_dial_menu_item).equalsIgnoreCase(
                String.valueOf(((android.widget.TextView) root.findViewById(R.id.mr_drawer_title)).getText())));
        // the instructions tell how many genres the dial takes
        int max = MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist) ? 8 : 9;
        assertTrue("the limit in the instructions", String.valueOf(((android.widget.TextView) root.findViewById(
                R.id.mr_instructions_label)).getText()).contains(String.valueOf(max)));
        ListView genres = root.findViewById(R.id.mr_genres_list);
        assertTrue(await(() -> genres.getAdapter() != null && rows(genres) == 4, 10000));
        int classical = -1;
        // Finds the Classical row by its text; the loop keeps the last match.
        for (int i = 0; i < rows(genres); i++) {
            if (hasText(genres.getAdapter().getView(i, null, genres), "Classical")) classical = i;
        }
        assertTrue(classical >= 0);
        click(genres, classical);
        // leaving the screen (back to the menu) commits the change: the genre is hidden on the dial
        main.getFragmentManager().popBackStackImmediate();
        assertTrue("genre hidden", await(() -> !GenreTable.getInstance().getVisibleGenreIds().contains("G04"), 10000));
        // Only the tapped genre is hidden; G01 stays on the dial.
        assertTrue(GenreTable.getInstance().getVisibleGenreIds().contains("G01"));
    }

    @Test
    public void editStationSeedsAndRename() throws Exception {
        // a station of three artists and a song
        addPersonal("X1", "Mine", "A01");
        // put(0, ...) replaces the seed that addPersonal made, and the three appends bring the
        // station to four seeds.
        JSONArray seedList = server().user("").personal.get("X1").getJSONArray("seedList");
        seedList.put(0, new JSONObject().put("seedType", "01").put("seedId", "A01").put("seedName", "Nova Lane"));
        seedList.put(new JSONObject().put("seedType", "01").put("seedId", "A02").put("seedName", "The Paper Kites Club"));
        seedList.put(new JSONObject().put("seedType", "01").put("seedId", "A03").put("seedName", "Marlow Grey"));
        seedList.put(new JSONObject().put("seedType", "02").put("seedId", "T004").put("seedName", "Paper Planes"));
        // Road Trip's title is the name the rename below collides with.
        addPersonal("X2", "Road Trip", "A02");
        start();
        assertTrue("My stations synced", await(() -> RadioContract.MyStations.hasMyStation(app, "X2"), 5000));
        View manage = openMenu("MANAGE_MY_STATIONS_FRAGMENT_TAG").getView();
        ListView stations = manage.findViewById(R.id.mr_my_stations_list);
        assertTrue(await(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 2, 5000));
        // The list's order is not fixed here, so Mine's row is found by its title.
        int mine = title(stations, 0).equals("Mine") ? 0 : 1;
        stations.getAdapter().getView(mine, null, stations).findViewById(R.id.mr_context_menu_icon).performClick();
        pickPopupItem(main.getString(R.string.mr_edit_station_menu_item));
        assertTrue("edit screen", await(() -> main.getFragmentManager().findFragmentByTag("EDIT_MY_STATIONS_FRAGMENT_TAG") != null
                && main.getFragmentManager().findFragmentByTag("EDIT_MY_STATIONS_FRAGMENT_TAG").isResumed(), 5000));
        View root = main.getFragmentManager().findFragmentByTag("EDIT_MY_STATIONS_FRAGMENT_TAG").getView();
        ListView seeds = root.findViewById(R.id.mr_seeds_list);
        assertTrue("the station's four seeds are shown by name", await(() -> seeds.getAdapter() != null && rows(seeds) == 4
                && seedShown(seeds, "Nova Lane") && seedShown(seeds, "Marlow Grey") && seedShown(seeds, "Paper Planes"), 10000));

        // add an artist and a song through search: six seeds
        addSeed(root, "iron", "ARTIST");
        // One artist seed added makes five rows, and the server has its id.
        assertTrue("artist seed added on the server", await(() -> seedIds("X1").contains("A04") && rows(seeds) == 5, 10000));
        addSeed(root, "storm", "SONG");
        assertTrue("song seed added on the server", await(() -> seedIds("X1").contains("T009"), 10000));
        assertTrue("the screen lists six", await(() -> rows(seeds) == 6 && seedShown(seeds, "Iron Harbor")
                && seedShown(seeds, "Storm Warning"), 10000));
        // a seventh: the maximum dialog, nothing sent
        addSeed(root, "static", "ARTIST");
        // Six seeds are the station's limit in this flow: a seventh pick shows the dialog and the
        // server keeps six.
        assertTrue("maximum dialog", await(() -> dialogShown(MaximumSeedReachDialog.class), 5000));
        assertEquals(6, seedIds("X1").size());

        // remove a seed (Nova Lane)
        for (int i = 0; i < rows(seeds); i++) {
            // rows() leaves out header views, so the loop index is shifted by the header count to
            // reach adapter positions.
            View row = seeds.getAdapter().getView(i + seeds.getHeaderViewsCount(), null, seeds);
            if (hasText(row, "Nova Lane")) row.findViewById(R.id.mr_remove_button).performClick();
        }
        assertTrue("seed removed on the server", await(() -> !seedIds("X1").contains("A01"), 10000));
        assertTrue(await(() -> rows(seeds) == 5, 10000));

        // rename: a name another station has gives the duplicate dialog; a new one reaches the server
        Fragment edit = main.getFragmentManager().findFragmentByTag("EDIT_MY_STATIONS_FRAGMENT_TAG");
        assertTrue("still editing: " + edit, edit != null && edit.getView() != null);
        root = edit.getView();
        // The edit image opens the rename field; pressing IME done submits the name.
        root.findViewById(R.id.mr_station_name_content_edit_image).performClick();
        EditText rename = root.findViewById(R.id.mr_rename_text);
        rename.setText("Road Trip");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The dialog is accepted whether it is found by its tag or by its type.
        assertTrue("duplicate name dialog", await(() -> main.getFragmentManager().findFragmentByTag("DuplicateStationNameDialog") != null
                || dialogShown(DuplicateStationNameDialog.class), 5000));
        // The duplicate name is refused before it reaches the server.
        assertEquals("Mine", server().user("").personal.get("X1").optString("stationTitle"));
        root.findViewById(R.id.mr_station_name_content_edit_image).performClick();
        rename.setText("Night Drive");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue("renamed on the server", await(() -> "Night Drive".equals(
                server().user("").personal.get("X1").optString("stationTitle")), 10000));
    }

    @Test
    public void seedCutShortIsStillAnAdd() {
        // a station's seed cut off after its id: what was read is a seed of the station, an add (never a delete)
        Seed seed = Seed.parse(new JsonReader(new StringReader("{\"seedType\":\"01\",\"seedId\":\"A01\"")));
        assertEquals("A01", seed.getSeedId());
        // Action 1 is what the parse gives for the seed read here.
        assertEquals(1, seed.getAction());
    }

    /** Searches in the edit screen and taps the first result in the tab. */
    private void addSeed(View root, String text, String tab) {
        TabHost tabs = root.findViewById(android.R.id.tabhost);
        ListView results = tabs.getTabContentView().findViewById(R.id.mr_search_suggestions_list);
        ((EditText) root.findViewById(R.id.mr_search_text)).setText(text);
        root.findViewById(R.id.mr_search_button_img).performClick();
        assertTrue("search results", await(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 10000));
        tabs.getTabWidget().getChildTabViewAt(tabIndex(tabs, tab)).performClick();
        assertTrue(await(() -> tab.equals(tabs.getCurrentTabTag()) && results.getAdapter().getCount() > 0, 5000));
        click(results, 0);
    }

    // Scans every adapter position, headers and footers too, for a view that shows the name.
    static boolean seedShown(ListView seeds, String name) {
        for (int i = 0; i < seeds.getAdapter().getCount(); i++) {
            if (hasText(seeds.getAdapter().getView(i, null, seeds), name)) return true;
        }
        return false;
    }

    // The adapter count includes header and footer views: 1 header, 4 seeds and 0 footers give a
    // count of 5 and 4 rows.
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    // True when any fragment of the activity is of that type, whether or not its dialog is on
    // screen.
    boolean dialogShown(Class<?> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return true;
        }
        return false;
    }

    // Seed ids in server order; a station with no seedList gives an empty list.
    static java.util.List<String> seedIds(String stationId) {
        java.util.List<String> out = new java.util.ArrayList<>();
        JSONArray list = server().user("").personal.get(stationId).optJSONArray("seedList");
        for (int i = 0; list != null && i < list.length(); i++) out.add(list.optJSONObject(i).optString("seedId"));
        return out;
    }

    // One artist seed whose name is its id; the test overwrites the seedList when it needs real
    // names.
    static void addPersonal(String id, String title, String artistId) throws Exception {
        server().user("").personal.put(id, new JSONObject().put("stationId", id).put("stationTitle", title)
                .put("description", "").put("seedList", new JSONArray().put(new JSONObject()
                        .put("seedType", "01").put("seedId", artistId).put("seedName", artistId))));
    }

    // Walks up the parents until a parent that is not a View, which ends the chain.
    static boolean isInside(View v, View parent) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) return true;
        }
        return false;
    }

    // Builds the row view for the position from the adapter and reads its mr_element_text.
    static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return String.valueOf(((android.widget.TextView) row.findViewById(R.id.mr_element_text)).getText());
    }

    /** Taps the entry with the text in the popup menu shown last. */
    void pickPopupItem(String text) {
        // Reads the last popup window the application's shadow recorded, so it must be called
        // right after the tap that opened the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("popup shown", popup != null && popup.isShowing());
        ListView items = firstList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Compares the trimmed string form of each item; on no match the error lists every
            // item separated by '|'.
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)).trim())) {
                click(items, i);
                return;
            }
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) all.append(items.getAdapter().getItem(i)).append('|');
        throw new AssertionError("no popup item " + text + " in " + all);
    }

    // Depth-first: the first ListView in child order, or null if there is none.
    static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The stand-in server (HostApp's, package-private there). */
    static RadioServer server() {
        // The server lives in a static field of HostApp that the tests read reflectively; a
        // failure becomes an AssertionError.
        try {
            Field f = HostApp.class.getDeclaredField("server");
            f.setAccessible(true);
            return (RadioServer) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void click(ListView list, int position) {
        // Builds a fresh view for the position from the adapter and passes it with the position
        // and item id to performItemClick.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Like waitFor, but the main looper's clock moves on too (animators, the drawer sliding open). */
    boolean await(BooleanSupplier condition, long timeoutMs) {
        // The timeout runs on the wall clock; each pass idles the main looper for 50 ms of its
        // time, moves the drawer's scroll, checks, then sleeps 10 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (drawer != null) drawer.computeScroll();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        // One last check after the deadline, so a condition that turns true on the final pass
        // still passes.
        return condition.getAsBoolean();
    }

    void start() {
        main = startToMain().get();
        // The drawer is kept so await can step its scroll and openMenu can check it is open.
        drawer = main.findViewById(R.id.mr_drawer_layout);
        // the tutorial closed and the device registered, as the song requests of a played station need
        closeTutorial();
        assertTrue("the device is registered", waitFor(() -> SamsungLogin.getInstance().hasValidUserInfo(), 20000));
    }

    /** Opens the drawer and taps the global menu row whose item carries the tag; returns the screen it shows. */
    Fragment openMenu(String tag) {
        // Waits until the drawer is fully open and the global menu fragment exists before reading
        // its list.
        main.setDrawerOpen(true);
        assertTrue(await(() -> drawer.isDrawerOpen(Gravity.START)
                && main.getFragmentManager().findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG") != null, 5000));
        GlobalMenuFragment menu = (GlobalMenuFragment) main.getFragmentManager().findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG");
        ListView list = menu.getView().findViewById(R.id.mr_global_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the row whose menu item has the tag and stops at the first match; if no row
            // matches, the wait below fails after 5 s.
            if (tag.equals(((AbstractGlobalMenuItem) list.getAdapter().getItem(i)).getMenuTag())) {
                click(list, i);
                break;
            }
        }
        // The screen must be resumed, not only added, before its view is used.
        assertTrue(tag, await(() -> main.getFragmentManager().findFragmentByTag(tag) != null
                && main.getFragmentManager().findFragmentByTag(tag).isResumed(), 5000));
        return main.getFragmentManager().findFragmentByTag(tag);
    }
}
