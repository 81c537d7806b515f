package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.samsung.radio.view.widget.ArcTextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {
    @Test
    public void launcherReachesDialWithServerStations() {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        View root = main.get().getWindow().getDecorView();
        // the dial labels its sections with the genres that radio/prefetch sent (catalog.json: Pop, Rock, ...)
        assertTrue("dial shows the server's genres, got " + arcLabels(root),
                waitFor(() -> arcLabels(root).contains("POP") && arcLabels(root).contains("ROCK"), 20000));
        assertTrue("the start-client call reached the server", HostApp.server.log.contains("GET basic/startClient"));
        assertTrue("the genre list came from the user's settings", HostApp.server.log.contains("GET setting/loadSettings"));
        assertTrue("My stations came from the server", HostApp.server.log.contains("GET myStation/getAllFavStation"));
    }

    /** The dial's section labels (ArcTextViews) under v. */
    static List<String> arcLabels(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof ArcTextView) out.add(String.valueOf(((ArcTextView) v).getText()));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(arcLabels(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
