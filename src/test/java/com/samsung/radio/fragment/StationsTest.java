package com.samsung.radio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.HostApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestManager;
import com.samsung.radio.provider.RadioContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.RadioServer;

/** Jobs 6-9: create a station, manage My stations, edit a station's seeds, customize the dial (drawer screens). */
@Config(shadows = {StationsTest.RealTabHost.class, StationsTest.RealTabSpec.class})
public class StationsTest extends AppTestBase {
    /** Robolectric's own TabHost shadow looks for the tab widget in the activity only: let TabHost run as is. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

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
            Field instance = RadioApiClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object client = instance.get(null);
            if (client != null) {
                for (String name : new String[] {"transport", "callback"}) {
                    Field f = RequestManager.class.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(client, null);
                }
            }
            base.evaluate();
        }
    };

    private MusicRadioMainActivity main;
    private DrawerLayout drawer;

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
        assertTrue(server().log.contains("GET search/autoComplete"));
        assertTrue(hasText(results.getAdapter().getView(0, null, results), "Nova Lane"));

        // picking the suggestion searches for it: the artist tab shows the server's result
        int before = server().log.size();
        click(results, 0);
        assertTrue("searched", await(() -> server().log.subList(before, server().log.size())
                .contains("GET search/search") && results.getAdapter().getCount() > 0, 5000));
        assertEquals("ARTIST", tabs.getCurrentTabTag());

        // picking the artist creates the station on the server, adds it to My stations and plays it
        click(results, 0);
        assertTrue("station created on the server", await(() -> !server().user("").personal.isEmpty(), 5000));
        JSONObject created = server().user("").personal.values().iterator().next();
        String id = created.optString("stationId");
        assertEquals("Nova Lane Radio", created.optString("stationTitle"));
        assertTrue("in My stations", await(() -> RadioContract.MyStations.hasMyStation(app, id), 5000));
        assertTrue("played", await(() -> id.equals(main.getRadioDialFragment().mPlaybackServiceHelper.getStationId()), 5000));
    }

    @Test
    public void createStationAtLimitShowsDialog() throws Exception {
        // the user already has as many stations as start-client allows (myStations_MAX_LIMIT)
        RadioServer.User user = server().user("");
        for (int i = 0; i < 10; i++) {
            user.personal.put("X" + i, new JSONObject().put("stationId", "X" + i).put("stationTitle", "Mine " + i)
                    .put("description", "").put("seedList", new JSONArray().put(new JSONObject()
                            .put("seedType", "01").put("seedId", "A0" + (i % 8 + 1)).put("seedName", "A"))));
        }
        start();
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
        assertFalse(server().log.contains("POST myStation/method/createPersonalStation"));
        assertEquals(10, user.personal.size());
    }

    /** The stand-in server (HostApp's, package-private there). */
    static RadioServer server() {
        try {
            Field f = HostApp.class.getDeclaredField("server");
            f.setAccessible(true);
            return (RadioServer) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Like waitFor, but the main looper's clock moves on too (animators, the drawer sliding open). */
    boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (drawer != null) drawer.computeScroll();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    void start() {
        main = startToMain().get();
        drawer = main.findViewById(R.id.mr_drawer_layout);
    }

    /** Opens the drawer and taps the global menu row whose item carries the tag; returns the screen it shows. */
    Fragment openMenu(String tag) {
        main.setDrawerOpen(true);
        assertTrue(await(() -> drawer.isDrawerOpen(Gravity.START)
                && main.getFragmentManager().findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG") != null, 5000));
        GlobalMenuFragment menu = (GlobalMenuFragment) main.getFragmentManager().findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG");
        ListView list = menu.getView().findViewById(R.id.mr_global_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tag.equals(((AbstractGlobalMenuItem) list.getAdapter().getItem(i)).getMenuTag())) {
                click(list, i);
                break;
            }
        }
        assertTrue(tag, await(() -> main.getFragmentManager().findFragmentByTag(tag) != null
                && main.getFragmentManager().findFragmentByTag(tag).isResumed(), 5000));
        return main.getFragmentManager().findFragmentByTag(tag);
    }
}
