/*
 * Checks that a launcher start sends the app's entry log to the push log service. A real
 * WriterService is created and its binder is bound for the intent that names its component. The
 * app is then started to its main screen, and the records the service received are polled for up
 * to 15 seconds.
 */
package com.samsung.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.sec.spp.push.dlc.writer.WriterService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging: the app's big-data logs, through the analytics facade, to the push log service. */
public class LoggingTest extends AppTestBase {
    @Test
    public void appStartIsLoggedToThePushLogService() {
        // setupService creates the service; the binder from its onBind is what the app gets when
        // it binds the dlc component.
        WriterService writer = Robolectric.setupService(WriterService.class);
        // the push service's log writer, bound by its component (for that intent only)
        ComponentName dlc = new ComponentName("com.sec.spp.push", "com.sec.spp.push.dlc.writer.WriterService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(dlc), dlc,
                writer.onBind(new Intent()));
        startToMain(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue("the start's entry log reaches the push log service", waitFor(() -> {
            for (WriterService.Record r : WriterService.getReceived()) {
                // Null bodies are skipped; any body with an EntryPoint value beginning 1000:
                // passes.
                if (r.body != null && r.body.contains("\"EntryPoint\":\"1000:")) return true;
            }
            return false;
        }, 15000));
    }
}
