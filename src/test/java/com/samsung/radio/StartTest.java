/*
 * Drives the app's start from the splash screen through the entry activity to the main activity
 * under Robolectric, and checks the start-up dialogs and the requests that HostApp.server records
 * in its log. Most tests call launchEntry, which builds the splash and picks the entry activity
 * out of the queue of started activities. waitDialog then polls the entry's fragment manager until
 * a dialog with a given tag is attached, and the test taps one of that dialog's buttons. The
 * network, the stored country code and the server's country are all set before launch, because the
 * entry flow reads them as it starts.
 */
package com.samsung.radio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;

import com.samsung.radio.view.widget.ArcTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {
    @Test
    public void launcherReachesDialWithServerStations() {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        // The decor view is the root for arcLabels, so the search covers every view in the main
        // window.
        View root = main.get().getWindow().getDecorView();
        // the dial labels its sections with the genres that radio/prefetch sent (catalog.json: Pop, Rock, ...)
        assertTrue("dial shows the server's genres, got " + arcLabels(root),
                waitFor(() -> arcLabels(root).contains("POP") && arcLabels(root).contains("ROCK"), 20000));
        // These log checks run only after the dial wait has passed, so the start-up requests have
        // already been made by the time they are read.
        assertTrue("the start-client call reached the server", HostApp.server.log.contains("GET basic/startClient"));
        assertTrue("the genre list came from the user's settings", HostApp.server.log.contains("GET setting/loadSettings"));
        assertTrue("My stations came from the server", HostApp.server.log.contains("GET myStation/getAllFavStation"));
    }

    @Test
    public void mobileNetworkAsksBeforeUsingData() {
        // The connectivity shadow must report a connected mobile network before launchEntry,
        // because the entry flow checks the network type as it starts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<MusicRadioEntryActivity> entry = launchEntry();
        DialogFragment warning = waitDialog(entry, "DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG");
        // While the data warning is up, the terms dialog must not be attached and startClient must
        // not be in the log; both are checked before any button is tapped.
        assertNull("no terms before data use is allowed", entry.get().getFragmentManager()
                .findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG"));
        assertFalse("nothing reached the server over mobile data", HostApp.server.log.contains("GET basic/startClient"));

        // termsDialog comes from AppTestBase. It runs after the positive tap, so the startClient
        // check below happens once the flow has moved past the warning.
        warning.getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
        termsDialog(entry.get());
        assertTrue("allowed: the start-client call is made", HostApp.server.log.contains("GET basic/startClient"));
    }

    @Test
    public void changedCountryAsksToResetAndDecliningExits() {
        // The country code is stored before launch, so the entry flow compares it with the
        // server's answer and shows the change-country dialog instead of going on.
        PreferencesHelper.putString2("com.samsung.radio.countrycode", "AU");
        ActivityController<MusicRadioEntryActivity> entry = launchEntry();
        DialogFragment dialog = waitDialog(entry, "CHANGE_COUNTRY_DIALOG_FRAGMENT_TAG");
        dialog.getDialog().findViewById(R.id.mr_dialog_negative_button).performClick();
        // The result of waitFor is ignored on purpose; the assertTrue that follows gives the
        // readable failure.
        waitFor(() -> entry.get().isFinishing(), 5000);
        assertTrue("declining the country change closes the app", entry.get().isFinishing());
    }

    @Test
    public void unsupportedCountryClosesTheApp() {
        // With an empty country from the server, the entry flow must stop at the
        // unsupported-country dialog and never reach terms.
        HostApp.server.country = "";
        ActivityController<MusicRadioEntryActivity> entry = launchEntry();
        DialogFragment dialog = waitDialog(entry, "UNSUPPORTED_COUNTRY_DIALOG_FRAGMENT_TAG");
        assertNull(entry.get().getFragmentManager().findFragmentByTag("TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG"));
        dialog.getDialog().findViewById(R.id.mr_dialog_positive_button).performClick();
        // No wait here: the positive tap is expected to mark the activity as finishing at once.
        assertTrue(entry.get().isFinishing());
    }

    @Test
    public void disagreeingTermsClosesWithoutMain() {
        ActivityController<MusicRadioEntryActivity> entry = launchEntry();
        DialogFragment terms = termsDialog(entry.get());
        terms.getDialog().findViewById(R.id.mr_dialog_negative_button).performClick();
        waitFor(() -> entry.get().isFinishing(), 5000);
        assertTrue(entry.get().isFinishing());
        // followStart returns null when no intent for the main activity was queued, which is how
        // this test shows that main never started.
        assertNull("no main activity", followStart(MusicRadioMainActivity.class));
        // Declining terms must leave the stored acceptance flag unset; the default false stands in
        // for a missing key.
        assertFalse(PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false));
    }

    /**
     * setup runs the splash through create, start and resume, which queues the intent for the
     * entry activity. followStart then builds that entry from the queued intent.
     */
    private ActivityController<MusicRadioEntryActivity> launchEntry() {
        Robolectric.buildActivity(MusicRadioSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
        ActivityController<MusicRadioEntryActivity> entry = followStart(MusicRadioEntryActivity.class);
        assertTrue("splash starts the entry activity", entry != null);
        return entry;
    }

    /**
     * Polls for up to 20 s and fails with the tag in the message. If the fragment found under that
     * tag is not a DialogFragment, the cast throws.
     */
    private static DialogFragment waitDialog(ActivityController<? extends android.app.Activity> a, String tag) {
        assertTrue("dialog " + tag, waitFor(() -> a.get().getFragmentManager().findFragmentByTag(tag) != null, 20000));
        return (DialogFragment) a.get().getFragmentManager().findFragmentByTag(tag);
    }

    /** The dial's section labels (ArcTextViews) under v. */
    static List<String> arcLabels(View v) {
        // Depth-first and pre-order: a view's own label comes before its children's, so a group
        // holding ArcTextViews "POP" and "ROCK" yields ["POP", "ROCK"].
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null text into the string "null" rather than skipping it.
        if (v instanceof ArcTextView) out.add(String.valueOf(((ArcTextView) v).getText()));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(arcLabels(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
