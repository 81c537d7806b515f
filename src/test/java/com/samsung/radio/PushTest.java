package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.samsung.radio.cn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Job 30: the push popup and in-app messages. */
public class PushTest extends AppTestBase {
    @Test
    public void pushPopupShowsThePushUntilClosed() {
        Intent push = new Intent(app, MusicRadioPushPopupActivity.class)
                .putExtra("t", "Radio news").putExtra("a", "A new jazz station is on the dial").putExtra("cid", "C42");
        ActivityController<MusicRadioPushPopupActivity> popup = Robolectric.buildActivity(MusicRadioPushPopupActivity.class, push).setup();
        waitFor(() -> popup.get().getFragmentManager().findFragmentByTag("PushPopupDialog") != null, 2000);
        DialogFragment dialog = (DialogFragment) popup.get().getFragmentManager().findFragmentByTag("PushPopupDialog");
        assertNotNull("the push is shown as a popup", dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        assertTrue(hasText(root, "Radio news"));
        assertTrue(hasText(root, "A new jazz station is on the dial"));

        root.findViewById(R.id.mr_dialog_positive_button).performClick();
        waitFor(() -> popup.get().isFinishing(), 2000);
        assertTrue("closing the popup closes its screen", popup.get().isFinishing());
    }

    @Test
    public void inAppMessageIsShownOverTheMainScreenOrDiscardedWithItsLink() {
        startToMain();
        Map<String, String> shown = new HashMap<>();
        shown.put("deep_link", "radio://menu?action=launch&target=settings");
        assertTrue("an in-app message shows over the resumed main screen",
                AppboyInAppMessageManager.getInstance().addInAppMessage(message(shown)));

        Map<String, String> discarded = new HashMap<>(shown);
        discarded.put("display_option", "discard");
        shadowOf(app).clearNextStartedActivities();
        assertFalse("a discard message is not shown",
                AppboyInAppMessageManager.getInstance().addInAppMessage(message(discarded)));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertNotNull("but its deep link is followed", link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("radio://menu?action=launch&target=settings", String.valueOf(link.getData()));
    }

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
