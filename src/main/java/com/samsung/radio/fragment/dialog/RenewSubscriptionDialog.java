/*
 * Shows a two-button prompt whose title and message use the app name from MusicRadioFeature's
 * resource mapping. It cannot be closed by back press or an outside touch, and the instance is
 * retained across configuration changes. Callers supply click behaviour through the two setters,
 * which must run before onCreateDialog because that is where the listeners are read.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;

public class RenewSubscriptionDialog extends YesNoDialog
{
    public static final String LOG_TAG = "RenewSubscriptionDialog";

    private View.OnClickListener mPosBtnClickListnr = null;

    private View.OnClickListener mNegaBtnClickListnr = null;

    private Context mContext;

    public RenewSubscriptionDialog()
    {
    }

    public RenewSubscriptionDialog(Context context)
    {
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog ret = super.onCreateDialog(savedInstanceState);

        setCancelable(false);
        ret.setCanceledOnTouchOutside(false);

        // Because the instance is retained, both listener fields survive a rotation and are
        // attached again when onCreateDialog next runs.
        setRetainInstance(true);

        getTitle().setText(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));

        String message = String.format(getString(R.string.mr_renew_subscription),
                getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));

        getMessage().setText(message);

        final Dialog dialog = ret;

        Button nb = getNegativeButton();
        nb.setText(R.string.mr_later_negative_button);
        nb.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Falls back to cancel only when no negative listener is set. Once one is set,
                // closing the dialog is up to that listener.
                if (mNegaBtnClickListnr != null)
                    mNegaBtnClickListnr.onClick(v);
                else
                    dialog.cancel();
            }
        });

        Button pb = getPositiveButton();
        pb.setText(R.string.mr_yes_positive_button);
        // Attached as given, so if no positive listener was set, null is passed and a click on the
        // button triggers nothing.
        pb.setOnClickListener(mPosBtnClickListnr);

        return ret;
    }

    /**
     * @param mNegaBtncListener
     *            the negative button listener to set
     */
    public void setNegativeButtonOnClickListener(View.OnClickListener mNegaBtncListener) {
        mNegaBtnClickListnr = mNegaBtncListener;
    }

    /**
     * @param mPositiveBtnListener
     *            the positive button listener to set
     */
    public void setPositiveButtonOnClickListener(View.OnClickListener mPositiveBtnListener) {
        mPosBtnClickListnr = mPositiveBtnListener;
    }
}
