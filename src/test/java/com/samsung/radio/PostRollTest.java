/*
 * Checks the post-roll flow with one ad entry served. The first back on the main screen starts the
 * ad activity instead of finishing, and the ad's impression URL is requested. The ad's close
 * button ends it with a result that is handed back to the main screen, and a second back then
 * finishes the main screen. The added ad entry is removed again in finally.
 */
package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.radio.ad.AdInfoManager;
import com.samsung.radio.cn.R;
import com.samsung.radio.view.PostRollActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Post-roll ad: leaving the main screen shows the server's post-roll ad once; its impression is reported. */
public class PostRollTest extends AppTestBase {
    @Test
    public void backShowsTheServersAdOnceThenLeaves() throws Exception {
        HostApp.server.adInfoList.put(new JSONObject().put("bgImgUrl", HostApp.serverUrl + "image/AD1.png")
                .put("webLinkUrl", "http://ads.example/landing").put("impsUrl", HostApp.serverUrl + "imps"));
        try {
            ActivityController<MusicRadioMainActivity> main = startToMain();
            assertTrue("the store data's ad info arrives",
                    waitFor(() -> AdInfoManager.getPostRollController().isPostRollRequired(), 15000));

            main.get().onBackPressed();
            Intent ad = shadowOf(app).getNextStartedActivity();
            // Drains the recorded starts and skips any that are not the ad activity; ad ends null
            // if none was recorded.
            while (ad != null && !PostRollActivity.class.getName().equals(ad.getComponent().getClassName())) {
                ad = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("back on the main screen shows the post-roll ad", ad);
            // The first back must start the ad, not leave.
            assertFalse(main.get().isFinishing());
            // Robolectric only records started activities, so the ad screen is built from the
            // captured intent.
            ActivityController<PostRollActivity> postRoll = Robolectric.buildActivity(PostRollActivity.class, ad).setup();
            assertTrue("the ad's impression is reported once its image is shown",
                    waitFor(() -> HostApp.server.log.contains("GET imps"), 10000));

            // the close button is tapped through the ad's window
            tap(postRoll.get().findViewById(R.id.bt_close));
            assertTrue(postRoll.get().isFinishing());
            // The ad closes with result code 1000, and that code is passed back unchanged to the
            // main screen before the second back.
            assertEquals(1000, shadowOf(postRoll.get()).getResultCode());
            shadowOf(main.get()).receiveResult(ad, 1000, null);

            main.get().onBackPressed();
            assertTrue("after the ad, back leaves the app", main.get().isFinishing());
        } finally {
            // Removes the list's first entry even when an assertion fails; this undoes the put at
            // the start provided the list was empty before.
            HostApp.server.adInfoList.remove(0);
        }
    }
}
