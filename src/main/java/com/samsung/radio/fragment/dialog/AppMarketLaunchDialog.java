/*
 * Asks the user to update a package through an app store. Title, message, package name, force flag
 * and referrer come from the arguments set by newInstance. When ToastHelper.isPlayStoreInstalled()
 * holds and either isChina or isSamsungAppsInstalled() holds, it shows a chooser with one icon per
 * store; under China the second icon opens a web page instead. Otherwise a single positive button
 * opens a store, or the web page under China. While a store screen is displayed, the shared state
 * listener hides the dialog, and mShouldHide stops onResume from showing it again. Cancelling
 * either broadcasts an exit for a forced update or sets the minor-update don't-show preference.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.CNFeature;
import com.samsung.radio.util.AppMarketLauncher;
import com.samsung.radio.util.ToastHelper;

/**
 * Alert dialog that should intent to app market store application(Google Play, SAMSUNGAPPS)
 * 
 */
public class AppMarketLaunchDialog extends OKDialog {

    /** For logging purpose */
    public static final String TAG = "AppMarketLaunchDialog";

    /** Key for title msg */
    private final static String KEY_DIALOG_TITLE = "title";

    /** Key for contents msg */
    private final static String KEY_DIALOG_CONTENTS_MESSAGE = "contentsMsg";

    /** Key for contents sub msg */
    private final static String KEY_DIALOG_CONTENTS_SUB_MESSAGE = "contentsSubMsg";

    /** Key for updater packageName */
    private final static String KEY_DIALOG_PACKAGE_NAME = "packageName";

    /** Key for isForce or not */
    private final static String KEY_DIALOG_IS_FORCE = "isForce";

    /** Key for market referrer */
    private final static String KEY_MARKET_REFERRER = "referrer";

    /** Dialog state listener */
    private OnDialogStateListener dialogStateListener = null;

    /** boolean property for whether the update be forced to */
    private boolean isForce = false;

    /** Dialog instance */
    private Dialog mRet = null;
    
    /**
     * True between the listener's onDisplayed and onDismissed calls, that is, while a store screen
     * opened from this dialog is up.
     */
    boolean mShouldHide = false;

    /** Whether the China country feature is active */
    private boolean isChina = false;

    /**
     * Constructor.
     */
    public AppMarketLaunchDialog() {
        // Decided once per instance from the country feature in effect at construction. It
        // switches the second chooser icon and the single button to the web page.
        if (MusicRadioFeature.getInstance().getCountryFeature() instanceof CNFeature) {
            isChina = true;
        }
    }

    /**
     * create new instance with updater
     * 
     * @param titleText dialog title test
     * @param contentsMsg dialog contents message
     * @param subMsg dialog contents sub message
     * @param packageName package name to update
     * @param force the update be forced to
     * @param referrer market referrer
     * @return a new instance to show the dialog
     */
    public static AppMarketLaunchDialog newInstance(int titleText, int contentsMsg, int subMsg,
            String packageName, boolean force, String referrer) {
        // Values go into the argument bundle rather than into fields so they survive the system
        // recreating the fragment through the no-argument constructor.
        AppMarketLaunchDialog ret = new AppMarketLaunchDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_TITLE, titleText);
        args.putInt(KEY_DIALOG_CONTENTS_MESSAGE, contentsMsg);
        args.putInt(KEY_DIALOG_CONTENTS_SUB_MESSAGE, subMsg);
        args.putString(KEY_DIALOG_PACKAGE_NAME, packageName);
        args.putBoolean(KEY_DIALOG_IS_FORCE, force);
        args.putString(KEY_MARKET_REFERRER, referrer);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mRet = super.onCreateDialog(savedInstanceState);
        final int title = getArguments().getInt(KEY_DIALOG_TITLE);
        int contentsMsg = getArguments().getInt(KEY_DIALOG_CONTENTS_MESSAGE);
        int contentsSubMsg = getArguments().getInt(KEY_DIALOG_CONTENTS_SUB_MESSAGE);
        final String packageName = getArguments().getString(KEY_DIALOG_PACKAGE_NAME);
        // Kept in a field because onCancel, which runs later, reads it.
        isForce = getArguments().getBoolean(KEY_DIALOG_IS_FORCE);
        final String referrer = getArguments().getString(KEY_MARKET_REFERRER);

        // The back key cancels the dialog and so reaches onCancel, but a tap outside does nothing.
        setCancelable(true);
        mRet.setCanceledOnTouchOutside(false);

        getTitle().setText(title);
        String sMessage = null;
        // A subMsg of -1 means the message has no placeholder. Otherwise the sub-message string
        // fills contentsMsg's format: a message "Update %s?" with a sub-message "Radio" becomes
        // "Update Radio?".
        if (contentsSubMsg != -1) {
            sMessage = String.format(getResources().getString(contentsMsg),
                    getResources().getString(contentsSubMsg));
        } else {
            sMessage = getResources().getString(contentsMsg);
        }
        getMessage().setText(sMessage);

        Button btn = getPositiveButton();
        /******************* Checks if Samsung Apps is installed. *******************************/

        if (ToastHelper.isPlayStoreInstalled() && (isChina || ToastHelper.isSamsungAppsInstalled())) {
            // In the chooser the only button is a cancel button, labelled with the negative text.
            btn.setText(R.string.mr_negative_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRet.cancel();
                }
            });
            ViewGroup v = getCustomizedView(R.layout.mr_app_chooser_dialog_customized_view);

            // SAMSUNG APPS button (Launch Samsung Apps)
            ImageView samsungAppsBtn = (ImageView) v.findViewById(R.id.mr_samsung_apps_icon);
            samsungAppsBtn.setImageDrawable(ToastHelper.getSamsungAppsIcon(mCtx));
            samsungAppsBtn.setContentDescription(ToastHelper.getSamsungAppsLabel(mCtx));
            samsungAppsBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog is cancelled only when the launcher reports success; on failure
                    // it stays up so another option can be picked. Cancelling also runs onCancel,
                    // so a forced update broadcasts the exit once the store has opened.
                    if (AppMarketLauncher.launchSamsungApps(getActivity(), packageName,
                            getDialogStateListener())) { // pop up Samsung Apps.
                        mRet.cancel();
                    }
                }
            });

            // set SAMSUNG APPS textview with proper name.
            TextView samsungAppsTV = (TextView) v.findViewById(R.id.mr_samsung_apps_app_name);
            samsungAppsTV.setText(ToastHelper.getSamsungAppsLabel(mCtx));

            // Google Play button (Launch Google Play)
            ImageView googlePlayBtn = (ImageView) v.findViewById(R.id.mr_google_play_icon);
            googlePlayBtn.setImageDrawable(isChina ? ToastHelper.getBrowserIcon(mCtx)
                    : ToastHelper.getPlayStoreIcon(mCtx));
            googlePlayBtn.setContentDescription(isChina ? getString(R.string.mr_update_from_webpage)
                    : ToastHelper.getPlayStoreLabel(mCtx));
            googlePlayBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Under China the second icon opens the update page in a browser and cancels
                    // the dialog regardless of how the browser call went.
                    if (isChina) {
                        ToastHelper.openInBrowser(mCtx, "http://upgrade.example/upgrade.htm");
                        mRet.cancel();
                    } else if (AppMarketLauncher.launchGooglePlay(getActivity(), packageName,
                            getDialogStateListener(), referrer)) {
                        mRet.cancel();
                    }
                }
            });

            // set Google Play textview with proper name.
            TextView googlePlayTV = (TextView) v.findViewById(R.id.mr_google_play_app_name);
            googlePlayTV.setText(isChina ? getString(R.string.mr_update_from_webpage)
                    : ToastHelper.getPlayStoreLabel(mCtx));
        } else {
            btn.setText(R.string.mr_yes_positive_button);

            // single market button.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same China/store split as the chooser icons, but a single button serves as
                    // the only way to open either target.
                    if (isChina) {
                        ToastHelper.openInBrowser(mCtx, "http://upgrade.example/upgrade.htm");
                        mRet.cancel();
                    } else if (AppMarketLauncher.launchAppStore(getActivity(), packageName,
                            getDialogStateListener(), referrer)) {
                        mRet.cancel();
                    }
                }
            });

            // Looked up directly on the dialog rather than through a getter; it comes from the
            // yes/no layout chosen for this branch.
            Button negativeBtn = (Button) mRet.findViewById(R.id.mr_dialog_negative_button);
            negativeBtn.setAllCaps(true);
            negativeBtn.setText(R.string.mr_negative_button);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRet.cancel();
                }
            });
        }

        /******************** end of Samsung app checking ************************************************/

        return mRet;
    }

    @Override
    public void onResume() {
        super.onResume();
        // DialogFragment shows its dialog from onStart. While a store screen is still reported as
        // displayed, the dialog is hidden again here.
        if (mShouldHide) {
            mRet.hide();
        }
    }
    
    @Override
    int getLayoutId() {
        // Returns the ok-dialog layout for the chooser case and the yes/no layout for the
        // single-store prompt, mirroring the check in onCreateDialog.
        if (ToastHelper.isPlayStoreInstalled()) {
            if (isChina || ToastHelper.isSamsungAppsInstalled()) {
                return R.layout.mr_fragment_ok_dialog;
            } else {
                return R.layout.mr_fragment_yes_no_dialog;
            }
        } else {
            return R.layout.mr_fragment_yes_no_dialog;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A forced update cannot be declined: cancelling broadcasts the player exit action.
        // Otherwise the don't-show preference is set and message 2001 goes to the main activity's
        // handler, so the host activity must be MusicRadioMainActivity.
        if (isForce) { // exit
            Intent mExitIntent = new Intent("com.samsung.radio.service.player.exit");
            BroadcastHelper.sendWithFlags(mCtx, mExitIntent);
        } else { // mark minor update has been canceled.
            PreferencesHelper.putBoolean("com.samsung.radio.update.minor_update_popup_dont_show", true);
            // Notify the main activity's handler
            ((MusicRadioMainActivity) this.getActivity()).messageHandler
                    .sendEmptyMessage(2001);
        }
    }

    /**
     * get dialog state listener
     * 
     * @return the dialogStateListener
     */
    private OnDialogStateListener getDialogStateListener() {
        // Created lazily and then reused, so all launch calls share one listener that changes the
        // dialog's visibility and mShouldHide together.
        if (dialogStateListener == null) {
            dialogStateListener = new OnDialogStateListener() {

                @Override
                public void onDisplayed() {
                    if (mRet != null) {
                        mRet.hide();
                    }
                    
                    mShouldHide = true;
                }

                @Override
                public void onDismissed() {
                    if (mRet != null) {
                        mRet.show();
                    }
                    mShouldHide = false;
                }

            };
        }
        return dialogStateListener;
    }

}
