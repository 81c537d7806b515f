/*
 * Drives the watch-facing accessory provider end to end. After the app reaches its main screen, a
 * peer is registered with FrameworkClient, the provider is told to find peers, and the test then
 * exchanges JSON messages with that peer. The receive helper polls the peer until a message with
 * the wanted msgId arrives, discarding the others. A prefetch request must be answered with genre
 * lists containing S0201, and a remote-control play request must make S0201 the playback stub's
 * current station. The finally block always disconnects and unregisters the peer, so it does not
 * stay registered after this test.
 */
package com.samsung.radio.saproviders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.android.sdk.accessory.FrameworkClient;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.radio.AppTestBase;
import com.samsung.radio.ServiceHost;
import com.samsung.radio.service.playback.PlaybackServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

public class WatchProviderTest extends AppTestBase {
    /** The next message of this id the provider sent to the watch (others skipped), or null within the time. */
    private static JSONObject receive(SAPeerAgent watch, String msgId) throws Exception {
        // One 5 s deadline covers the whole search, however many unrelated messages are read and
        // dropped on the way.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // A condition that never holds turns waitFor into a pause of about 20 ms between
            // polls.
            waitFor(() -> false, 20);
            byte[] m = watch.receive(50);
            if (m != null) {
                JSONObject json = new JSONObject(new String(m, StandardCharsets.UTF_8));
                if (msgId.equals(json.optString("msgId"))) return json;
            }
        }
        return null;
    }

    /** A watch connects; asks for the station lists (answered from the dial the server sent); plays a station. */
    @Test
    public void watchGetsStationsAndPlaysOne() throws Exception {
        startToMain();
        SAMusicRadioProviderImpl provider = Robolectric.setupService(SAMusicRadioProviderImpl.class);
        waitFor(() -> false, 100);
        SAPeerAgent watch = new SAPeerAgent("gear-1", new SAAccessory(1, "acc-1", "Gear", "00:11", "p", "v", 1), 200);
        FrameworkClient.addPeer(watch);
        try {
            provider.findPeers();
            // The connection is made asynchronously after findPeers, so the test waits for it
            // instead of checking at once.
            assertTrue("the provider connects to the watch", waitFor(watch::isConnected, 5000));

            watch.send(200, "{\"msgId\":\"prefetch-req\"}".getBytes(StandardCharsets.UTF_8));
            JSONObject prefetch = receive(watch, "prefetch-rsp");
            assertNotNull("the watch gets the station lists", prefetch);
            // S0201 must be in the lists because it is the station the play request below asks
            // for.
            assertTrue(prefetch.getJSONArray("genres").toString().contains("S0201"));

            // The stub is taken before the play request, so the wait below reads the same stub
            // that handles it.
            PlaybackServiceStub stub = (PlaybackServiceStub) ServiceHost.playback(app).getActiveStub();
            watch.send(200, "{\"msgId\":\"remote-control-req\",\"playState\":\"play\",\"stationId\":\"S0201\",\"stationType\":\"01\"}"
                    .getBytes(StandardCharsets.UTF_8));
            assertTrue("the station the watch picked plays", waitFor(() -> stub.getCurrentStation2() != null
                    && "S0201".equals(stub.getCurrentStation2().getStationId()), 5000));
        } finally {
            watch.disconnect();
            FrameworkClient.removePeer(watch);
        }
    }
}
