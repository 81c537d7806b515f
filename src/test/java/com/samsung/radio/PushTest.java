/*
 * Exercises pushes through the Appboy SDK's custom notification factory and its in-app message
 * manager. open builds a notification from a push bundle and key-value extras, then sends its
 * content intent as a user opening it would; openPopup adds display_option=popup, checks that the
 * started screen is MusicRadioPushPopupActivity, and builds it until its PushPopupDialog fragment
 * appears. The tests then read the started activities to see which link the app followed. The last
 * test calls AppboyUserDataTask's result handler directly and checks what reaches the service
 * callback.
 */
package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.appboy.Appboy;
import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.tasks.push.AppboyUserDataTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push: an opened push (the SDK's push-opened broadcast) shows its popup or opens its link; in-app messages. */
public class PushTest extends AppTestBase {
    @Test
    public void openedPushShowsItsPopupOrOpensItsLink() throws Exception {
        // a push that asks for a popup: the SDK builds its notification with the app's factory, the user opens it
        Bundle push = new Bundle();
        push.putString("t", "Radio news");
        push.putString("a", "A new jazz station is on the dial");
        push.putString("cid", "C42");
        push.putString("uri", "radio://menu?action=launch&target=settings");
        ActivityController<MusicRadioPushPopupActivity> popup = openPopup(push);
        DialogFragment dialog = (DialogFragment) popup.get().getFragmentManager().findFragmentByTag("PushPopupDialog");
        assertNotNull("the push is shown as a popup", dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        assertTrue(hasText(root, "Radio news"));
        assertTrue(hasText(root, "A new jazz station is on the dial"));

        // The positive button must both finish the popup's screen and start the push's uri.
        root.findViewById(R.id.mr_dialog_positive_button).performClick();
        waitFor(() -> popup.get().isFinishing(), 2000);
        assertTrue("closing the popup closes its screen", popup.get().isFinishing());
        Intent followed = shadowOf(app).getNextStartedActivity();
        assertNotNull("the popup's OK follows the push's link", followed);
        assertEquals("radio://menu?action=launch&target=settings", String.valueOf(followed.getData()));

        // a plain push with a link: opening it follows the link
        open(push, new Bundle());
        waitFor(() -> peekStarted() != null, 2000);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertNotNull("the opened push follows its link", link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("radio://menu?action=launch&target=settings", String.valueOf(link.getData()));
    }

    @Test
    public void pushPopupStaysShownWhenTheScreenTurns() throws Exception {
        Bundle push = new Bundle();
        push.putString("t", "Radio news");
        push.putString("a", "A new jazz station is on the dial");
        push.putString("cid", "C43");
        ActivityController<MusicRadioPushPopupActivity> popup = openPopup(push);
        assertNotNull("the push is shown as a popup", popup.get().getFragmentManager().findFragmentByTag("PushPopupDialog"));

        // the user turns the device: the screen is rebuilt with its popup
        popup.recreate();
        waitFor(() -> popup.get().getFragmentManager().findFragmentByTag("PushPopupDialog") != null, 2000);
        DialogFragment dialog = (DialogFragment) popup.get().getFragmentManager().findFragmentByTag("PushPopupDialog");
        assertNotNull("the popup is still shown", dialog);
        assertTrue(hasText(dialog.getDialog().getWindow().getDecorView(), "A new jazz station is on the dial"));
    }

    /** Opens a push that asks for a popup and builds the screen it starts, waiting for its popup. */
    private ActivityController<MusicRadioPushPopupActivity> openPopup(Bundle push) throws Exception {
        Bundle keyValues = new Bundle();
        // display_option=popup in the key-values is what sends the opened push to the popup
        // activity.
        keyValues.putString("display_option", "popup");
        open(push, keyValues);
        waitFor(() -> peekStarted() != null, 2000);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull("the opened push starts a screen", shown);
        assertEquals(MusicRadioPushPopupActivity.class.getName(), shown.getComponent().getClassName());
        // The host only records started activities, so the recorded intent is built into a running
        // activity here.
        ActivityController<MusicRadioPushPopupActivity> popup = Robolectric.buildActivity(MusicRadioPushPopupActivity.class, shown).setup();
        waitFor(() -> popup.get().getFragmentManager().findFragmentByTag("PushPopupDialog") != null, 2000);
        return popup;
    }

    /** The push reaches the SDK, which builds the notification with the app's factory; the user opens it. */
    private void open(Bundle push, Bundle keyValues) throws Exception {
        // The factory is reached through the SDK's custom factory hook, with a null first
        // argument; a null notification means the push is not shown.
        Notification notification = Appboy.getCustomAppboyNotificationFactory().createNotification(null, app, push, keyValues);
        assertNotNull("the app lets the push be shown", notification);
        shadowOf(app).clearNextStartedActivities();
        // Sending the content intent does what a tap on the notification does.
        notification.contentIntent.send();
    }

    @Test
    public void inAppMessageIsShownOverTheMainScreenOrDiscardedWithItsLink() {
        // startToMain leaves the main screen resumed, which the first message needs in order to be
        // shown.
        startToMain();
        Map<String, String> shown = new HashMap<>();
        shown.put("deep_link", "radio://menu?action=launch&target=settings");
        // addInAppMessage returns whether the message was shown.
        assertTrue("an in-app message shows over the resumed main screen",
                AppboyInAppMessageManager.getInstance().addInAppMessage(message(shown)));

        // The copy keeps the deep link and adds display_option=discard.
        Map<String, String> discarded = new HashMap<>(shown);
        discarded.put("display_option", "discard");
        // Cleared so the intent taken below is the one the discarded message's link starts.
        shadowOf(app).clearNextStartedActivities();
        assertFalse("a discard message is not shown",
                AppboyInAppMessageManager.getInstance().addInAppMessage(message(discarded)));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertNotNull("but its deep link is followed", link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("radio://menu?action=launch&target=settings", String.valueOf(link.getData()));
    }

    @Test
    public void appboyUserDataResultReachesTheCaller() {
        // the Appboy reply as the export request hands it over: success, the user subscribed to push
        List<Intent> results = new ArrayList<>();
        // The task gets 1 and 2 at construction; only onActivityResult collects results, and
        // onIntentResult is left empty.
        AppboyUserDataTask task = new AppboyUserDataTask(app, 1, 2, new RadioBaseService.ServiceCallback() {
            @Override
            public void onIntentResult(int response, Intent intent) {
            }

            @Override
            public int onActivityResult(int requestCode, int resultCode, int response, Intent intent) {
                results.add(intent);
                return 0;
            }
        });
        // Calls the API result handler directly with the same 1 and 2 the task was built with, so
        // no network is involved.
        task.onApiHandled(1, 2, 1001, 0, "subscribed", null);
        assertEquals("the caller gets the result", 1, results.size());
        // The default of -1 marks a missing responseType; 0 is expected.
        assertEquals(0, results.get(0).getIntExtra("responseType", -1));
    }

    /**
     * Only getExtras returns data and setAnimateOut does nothing, so the test steers the manager
     * through the extras map.
     */
    static IInAppMessage message(Map<String, String> extras) {
        return new IInAppMessage() {
            @Override
            public Map<String, String> getExtras() {
                return extras;
            }

            @Override
            public void setAnimateOut(boolean animateOut) {
            }
        };
    }
}
