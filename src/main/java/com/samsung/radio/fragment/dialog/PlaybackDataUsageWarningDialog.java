/*
 * Warns about data usage before playback, offering a cancel button and a positive button that
 * records the choice before dismissing. On dismissal, a positive choice starts PlaybackService
 * with a play action and enables mobile data, and a close broadcast is sent in every case.
 * showAsync stores the fragment manager and this dialog in static fields, then posts one shared
 * runnable on the main looper. Because each repost removes the pending run, rapid calls collapse
 * into the last one. The runnable adds the fragment only when none with its tag exists, and
 * onDismiss clears the static fields.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;

public class PlaybackDataUsageWarningDialog extends YesNoDialog
{
    public static final String LOG_TAG = "PlaybackDataUsageWarningDialog";

    /**
     * Set only by the positive button. onDismiss reads it to decide whether to start playback,
     * because cancelling also ends in onDismiss.
     */
    private Boolean isPressPosBtn = false;

    /**
     * Bound to the main looper, so the show runnable runs on the UI thread whichever thread calls
     * showAsync.
     */
    private static Handler mDialogHandler = new Handler(Looper.getMainLooper());

    private static FragmentManager sLastFragmentManager = null;

    private static DialogFragment sLastDialog = null;

    private static final int DELAY_SHOW_DIALOG_MS = 100;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog ret = super.onCreateDialog(savedInstanceState);

        getTitle().setText(R.string.mr_data_usage_warning_title);

        // One specific package name selects the _cn message string; every other package gets the
        // default one.
        if ("com.samsung.radio.cn".equals(mCtx.getPackageName()))
        {
            getMessage().setText(R.string.mr_data_usage_warning_msg_cn);
        }
        else
        {
            getMessage().setText(R.string.mr_data_usage_warning_msg);
        }

        // Replaces the false set by the base onCreateDialog, so this dialog survives configuration
        // changes; OKDialog.onDestroyView then keeps the retained dialog from being dismissed.
        setRetainInstance(true);

        final Dialog dialog = ret;

        Button nb = getNegativeButton();
        nb.setText(R.string.mr_negative_button);
        nb.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });

        Button pb = getPositiveButton();
        pb.setText(R.string.mr_data_usage_warning_positive_bnt);
        pb.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPressPosBtn = true;
                dialog.dismiss();
            }
        });

        return ret;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        Logger.info(LOG_TAG, "onDismiss", "dialog dismissed");
        // Uses the same class monitor as showAsync and the runnable. A show still pending after
        // dismissal therefore finds both fields null and logs an error instead of adding the
        // dialog again.
        synchronized (PlaybackDataUsageWarningDialog.class)
        {
            sLastDialog = null;
            sLastFragmentManager = null;
        }

        if (isPressPosBtn)
        {
            Intent intent = new Intent(MusicRadioApp.getAppContext()
                    .getApplicationContext(), PlaybackService.class);
            intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY");
            MusicRadioApp.getAppContext().getApplicationContext().startService(intent);
            NetworkUtils.setMobileDataEnabled(mCtx, true);
        }

        Intent intent;
        intent = new Intent();
        intent.setAction("com.samsung.radio.service.indicate_close_error_dialog");
        intent.putExtra("com.samsung.radio.service.errorNo", 9991);
        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);
    }

    private static Runnable sShowRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (PlaybackDataUsageWarningDialog.class)
            {
                if (sLastFragmentManager != null && sLastDialog != null)
                {
                    try
                    {
                        // The tag check stops a second copy when a show runs while an earlier one
                        // is still attached. The broad catch only logs, so a failed transaction
                        // shows nothing.
                        if (sLastFragmentManager
                                .findFragmentByTag("DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG") == null)
                        {
                            Logger.info(LOG_TAG, "run", "show dialog");
                            FragmentTransaction ft = sLastFragmentManager.beginTransaction();
                            ft.add(sLastDialog, "DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG");
                            ft.commitAllowingStateLoss();
                        }
                        else
                        {
                            Logger.info(LOG_TAG, "run", "dialog already exist");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Logger.error(LOG_TAG, "run", "manager or dialog is null");
                }
            }
        }
    };

    public void showAsync(FragmentManager fragmentManager, long delay)
    {
        Logger.info(LOG_TAG, "showAsync", "show dialog async. delay - " + delay);
        synchronized (PlaybackDataUsageWarningDialog.class)
        {
            sLastFragmentManager = fragmentManager;
            sLastDialog = this;
        }
        // Removing first means only the latest request fires. For example, two calls 50 ms apart
        // with the default 100 ms delay show the dialog once, 100 ms after the second call.
        mDialogHandler.removeCallbacks(sShowRunnable);
        mDialogHandler.postDelayed(sShowRunnable, delay);
    }

    public void showAsync(FragmentManager fragmentManager)
    {
        showAsync(fragmentManager, DELAY_SHOW_DIALOG_MS);
    }
}
