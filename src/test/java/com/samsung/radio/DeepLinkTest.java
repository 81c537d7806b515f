package com.samsung.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.samsung.radio.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 19: radio:// links as Android delivers them to the launcher activity and to the deep link receiver. */
public class DeepLinkTest extends AppTestBase {
    @Before
    public void log() {
        ShadowLog.stream = System.out;
        com.samsung.radio.util.Logger.setLevel(3);
    }

    /** The start walk with the given launching intent: splash -> entry (terms agreed) -> main activity. */
    static ActivityController<MusicRadioMainActivity> startToMain(AppTestBase t, Intent launch) {
        Robolectric.buildActivity(MusicRadioSplash.class, launch).setup();
        ActivityController<MusicRadioEntryActivity> entry = t.followStart(MusicRadioEntryActivity.class);
        assertNotNull(entry);
        assertTrue(waitFor(() -> entry.get().getFragmentManager()
                .findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG") != null, 20000));
        DialogFragment terms = (DialogFragment) entry.get().getFragmentManager()
                .findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG");
        View root = terms.getDialog().getWindow().getDecorView();
        for (View box : StartTest.find(root, R.id.mr_checkbox)) {
            box.performClick();
        }
        root.findViewById(R.id.mr_dialog_positive_button).performClick();
        assertTrue(waitFor(() -> t.peekStarted() != null, 20000));
        ActivityController<MusicRadioMainActivity> main = t.followStart(MusicRadioMainActivity.class);
        assertNotNull(main);
        return main;
    }

    @Test
    public void mainPlayLinkPlaysTheStation() {
        int mark = HostApp.server.log.size();
        ActivityController<MusicRadioMainActivity> main = startToMain(this,
                new Intent(Intent.ACTION_VIEW, Uri.parse("radio://main?action=play&stationid=S0102")));
        assertTrue("the linked station's songs are asked for", waitFor(() ->
                HostApp.server.log.subList(mark, HostApp.server.log.size()).contains("GET radio/song"), 25000));
    }
}
