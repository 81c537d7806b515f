/*
 * Asks whether to upgrade to premium in a two-button dialog. The negative button cancels it. The
 * positive button dismisses it and passes a bundle to the host activity, asking it to open the
 * subscription detail drawer menu. The host must implement OnJumpToDrawerMenuListener. It is
 * captured in onAttach, which the fragment lifecycle runs before onCreateDialog.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;

/**
 * Dialog asking the user if one wants to upgrade to the Premium version of the app.
 *
 */
public class UpgradeToPremiumDialog extends YesNoDialog {

    public static final String LOG_TAG = "UpgradeToPremiumDialog";

    private OnJumpToDrawerMenuListener mCallback;

    /**
     * @return A new UpgradeToPremiumDialog
     */
    public static UpgradeToPremiumDialog newInstance() {
        UpgradeToPremiumDialog dialog = new UpgradeToPremiumDialog();
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The ClassCastException is rethrown with the activity's name, so a host that lacks
            // the interface fails at attach time rather than on the first button press.
            mCallback = (OnJumpToDrawerMenuListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + OnJumpToDrawerMenuListener.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A retained instance survives configuration changes, and onAttach runs again for the new
        // activity, so mCallback never points at the destroyed one.
        setRetainInstance(true);

        getTitle().setText(R.string.mr_upgrade_to_premium);

        getMessage().setText(R.string.mr_upgrade_premium_dialog_text);

        Button cancelBtn = getNegativeButton();
        cancelBtn.setText(R.string.mr_negative_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button goPremiumBtn = getPositiveButton();
        goPremiumBtn.setText(R.string.mr_go_premium_menu_item);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the jump, so it is gone before the drawer menu
                // switches screens.
                dismiss();

                Bundle bundle = new Bundle();

                // Will trigger the drawer to be shown
                bundle.putBoolean("SHOW_DRAWER_ONE_SHOT", true);
                // These key strings are not checked here, so they must match whatever the listener
                // implementation reads from the bundle.
                bundle.putString("BACK_STACK_STATE_NAME_KEY",
                        "WIDE_MENU_BACKSTACK_STATE");

                mCallback.onJumpToDrawerMenuRequested(
                        OnJumpToDrawerMenuListener.DrawerMenu.VIEW_SUBSCRIPTION_DETAIL, bundle);
            }
        });

        return dialog;
    }

}
