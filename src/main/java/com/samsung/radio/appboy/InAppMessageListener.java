/*
 * Decides per in-app message whether Appboy shows it, and turns a deep_link extra into a URI
 * action. onInAppMessageReceived stores DISCARD or DISPLAY_NOW in a field that
 * beforeInAppMessageDisplayed then returns, so the two must run in that order for the same
 * message. Discarded messages still have their deep link run at once, and clicking a shown message
 * runs it and closes the message without animation. Button clicks and dismissals do nothing.
 */
package com.samsung.radio.appboy;

import android.app.Activity;

import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.actions.ActionFactory;
import com.appboy.ui.actions.IAction;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.samsung.radio.util.Logger;

import java.util.Map;

public class InAppMessageListener implements IInAppMessageManagerListener {

    private static final String TAG = InAppMessageListener.class.getSimpleName();
    /**
     * Per-listener state shared between the receive and before-display callbacks; it defaults to
     * showing messages.
     */
    private InAppMessageOperation displayOperation = InAppMessageOperation.DISPLAY_NOW;
    /**
     * Used to build and execute deep-link actions.
     */
    private final Activity activity;

    InAppMessageListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInAppMessageReceived(IInAppMessage inAppMessage) {
        if (!isDisplayable(inAppMessage)) {
            this.displayOperation = InAppMessageOperation.DISCARD;

            // process payload
            processExtras(inAppMessage, null, false);
        } else {
            this.displayOperation = InAppMessageOperation.DISPLAY_NOW;
        }
        // Returns false in both branches; the display decision reaches the library only through
        // beforeInAppMessageDisplayed.
        return false;
    }

    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage) {
        Logger.debug(TAG, "beforeInAppMessageDisplayed", String.valueOf(this.displayOperation));
        return this.displayOperation;
    }

    @Override
    public boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser) {

        return processExtras(inAppMessage, inAppMessageCloser, true);
    }

    @Override
    public boolean onInAppMessageButtonClicked(MessageButton messageButton,
            InAppMessageCloser inAppMessageCloser) {
        return false;
    }

    @Override
    public void onInAppMessageDismissed(IInAppMessage inAppMessage) {
    }

    /**
     * Returns true only when a deep_link extra produced an action and it ran; empty extras, no
     * deep_link or a null action give false.
     */
    private boolean processExtras(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser,
            boolean closeSlideUp) {
        Map<String, String> extras = inAppMessage.getExtras();

        if (extras != null && !extras.isEmpty()) {
            Logger.debug(TAG, "processExtras", extras.toString());

            if (extras.containsKey("deep_link")) {

                String deepLink = extras.get("deep_link");
                IAction uriAction = ActionFactory.createUriAction(activity, deepLink);
                if (uriAction != null) {

                    // Closing first, with the out-animation off, removes the message before the
                    // deep link opens its target; for discarded messages there is no closer, so
                    // nothing is closed.
                    if (closeSlideUp && inAppMessageCloser != null) {
                        inAppMessage.setAnimateOut(false);
                        inAppMessageCloser.close(false);
                        Logger.debug(TAG, "processExtras", "closed slideup");
                    }
                    Logger.debug(TAG, "processExtras action ", uriAction.toString());

                    uriAction.execute(activity);
                    return true;

                } else {
                    Logger.debug(TAG, "processExtras", "action is null");
                }
            }

        }

        return false;
    }

    // discard : hide appboy slideup
    private boolean isDisplayable(IInAppMessage inAppMessage) {
        Map<String, String> extras = inAppMessage.getExtras();

        if (extras != null && !extras.isEmpty()) {

            if (extras.containsKey("display_option")) {
                String option = extras.get("display_option");
                Logger.debug(TAG, "isDisplay", option);
                // Only the exact value "discard" hides the message; no extras, no display_option
                // or any other value keeps it displayable.
                return !"discard"
                        .equals(option);
            }

        }

        return true;
    }
}
