/*
 * Shows a fixed title and message with one button, which dismisses the dialog and then calls exit
 * on the host activity, cast to MusicRadioBaseActivity. Back-press cancelling and outside touches
 * are both turned off, leaving the button as the user's way to close it.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.cn.R;

public class OutOfDomainDialog extends OKDialog
{
    private Button mPosBtn;

    public OutOfDomainDialog()
    {
    }

    public OutOfDomainDialog(Activity activity)
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog ret = super.onCreateDialog(savedInstanceState);
        ret.setCanceledOnTouchOutside(false);

        getTitle().setText(R.string.mr_out_of_domain_title);
        getMessage().setText(R.string.mr_out_of_domain_msg);

        mPosBtn = getPositiveButton();
        mPosBtn.setText(R.string.mr_yes_positive_button);
        mPosBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ret.dismiss();

                // The null check covers a click that arrives after the fragment has detached from
                // its activity.
                if (getActivity() != null)
                    ((MusicRadioBaseActivity) getActivity()).exit();
            }
        });

        setCancelable(false);
        return ret;
    }
}
