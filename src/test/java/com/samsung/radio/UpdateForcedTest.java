/*
 * With the store answering version 9.0 and the server's force-update version at 2.0, the update
 * dialog must carry the forced-update text rather than the optional one.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.samsung.radio.cn.R;

import org.junit.Test;

/** App update, forced: a version below the server's force-update version must update (own class: one start a JVM). */
public class UpdateForcedTest extends AppTestBase {
    @Test
    public void versionBelowTheServersForceVersionMustUpdate() {
        // The shared start walk in UpdateTest does the routing, the server setup and the cleanup
        // afterwards.
        View dialog = UpdateTest.startWithStore(this, "9.0", "2.0");
        assertTrue("a forced update", hasText(dialog, app.getString(R.string.mr_app_market_dialog_conntent_update_force)));
    }
}
