package com.samsung.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.radio.cn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {
    @Test
    public void launcherReachesDialWithServerStations() {
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
        ActivityController<MusicRadioEntryActivity> entry = followStart(MusicRadioEntryActivity.class);
        assertNotNull("splash starts the entry activity", entry);

        // start-client answered: the terms are shown; both boxes checked, then Agree
        assertTrue(waitFor(() -> entry.get().getFragmentManager()
                .findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG") != null, 20000));
        DialogFragment terms = (DialogFragment) entry.get().getFragmentManager()
                .findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG");
        View root = terms.getDialog().getWindow().getDecorView();
        for (View box : find(root, R.id.mr_checkbox)) {
            box.performClick();
        }
        root.findViewById(R.id.mr_dialog_positive_button).performClick();

        assertTrue(waitFor(() -> peekStarted() != null, 20000));
        ActivityController<MusicRadioMainActivity> main = followStart(MusicRadioMainActivity.class);
        assertNotNull("entry starts the main activity", main);
        assertTrue("the start-client call reached the server", HostApp.server.log.contains("GET basic/startClient"));
        assertTrue("the dial's stations came from the server", HostApp.server.log.contains("GET radio/prefetch"));
    }

    static List<View> find(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
