package com.samsung.radio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.samsung.radio.AppTestBase;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.PromotionActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.EventModel;
import com.samsung.radio.provider.database.EventsExhibitionDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Job 31: the exhibition panel of the main screen (KR has the feature): hidden while there are no events, then
 * "fresh this week" stations (only those on the dial) and events in their two lists; their buttons play the
 * station through the main page's deep link, or open the event's web page.
 */
public class ExhibitionTest extends AppTestBase {
    @Test
    public void panelListsEventsAndActsOnThem() {
        MusicRadioMainActivity main = startToMain().get();
        ExhibitionFragment panel = main.getExhibitionFragment();
        assertNotNull("the panel is part of the main screen", panel);
        View bar = panel.getView().findViewById(R.id.mr_exhibition_grab_bar);
        // nothing to show: no grab bar
        assertTrue(waitFor(() -> bar.getVisibility() == View.GONE, 5000));
        assertFalse(panel.isExhibitionItemExist());

        // events arrive in the exhibition table (this version fetches none itself; its DAO stores them):
        // a fresh-this-week station on the dial, one that is not, and a web event
        EventsExhibitionDao events = EventsExhibitionDao.getInstance();
        events.insertModel(new EventModel(1, "1", "E1", "S0101", "Pop Hits", null, "New this week", "Pop", null, null));
        events.insertModel(new EventModel(2, "1", "E2", "S9999", "Gone Station", null, "Not on the dial", "", null, null));
        events.insertModel(new EventModel(3, "2", "E3", "", "Pop week", null, "An event", "A week of pop",
                "http://127.0.0.1/event", "1"));
        assertTrue("the panel reloads its list", waitAdvancing(panel::isExhibitionItemExist));
        assertEquals(View.VISIBLE, bar.getVisibility());
        RecyclerView ftw = panel.getView().findViewById(R.id.mr_exhibition_list_ftw);
        RecyclerView eventList = panel.getView().findViewById(R.id.mr_exhibition_list_event);
        assertEquals("only the dial's station", 1, ftw.getAdapter().getItemCount());
        assertEquals(1, eventList.getAdapter().getItemCount());
        // with events there are two tabs
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.mr_exhibition_tab_frame).getVisibility());

        // play on the fresh-this-week item: the main page is asked to play the station
        shadowOf(app).clearBroadcastIntents();
        item(ftw).findViewById(R.id.mr_exhibition_item_play_button).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "radio://main?action=play&stationid=S0101"
                .equals(i.getStringExtra("extra_deeplink_uri"))));

        // the web event opens its page
        shadowOf(app).clearNextStartedActivities();
        item(eventList).findViewById(R.id.mr_exhibition_item_more_button).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(PromotionActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/event", page.getStringExtra("web_url"));
    }

    /** Like waitFor, but lets the main looper's clock run too (the tables notify their URIs after a short delay). */
    private static boolean waitAdvancing(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            waitFor(() -> false, 20);
        }
        return condition.getAsBoolean();
    }

    /** The first row of a list, made and bound by its adapter as the list would. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }
}
