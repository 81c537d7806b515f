/*
 * Shows a one-button notice whose title, message, button text, cancelability and reported error
 * number all come from the argument bundle. The static show methods build the fragment, apply the
 * cancel flag and the first listener, and add the fragment only when none already holds the given
 * tag. onCreateDialog fills the views and registers a receiver through which the service can ask
 * for the dialog to close. onDismiss unregisters that receiver and broadcasts a close indication
 * carrying the error number. A positive click goes to the registered listener. With no listener
 * and the reset-dial buffered tag, it instead broadcasts a request to move the main page to the
 * dial.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.Logger;

/**
 * The notice dialog is for Notifying satuses from server or client in simple way.
 */
public class NoticeDialog extends OKDialog {

    /**
     * Argument keys read by onCreateDialog and show; their precedence is set out where they are
     * read.
     */
    public static final String ERROR_TITLE_RES_ID_KEY = "ERROR_TITLE_RES_ID_KEY";
    public static final String ERROR_TITLE_STRING_KEY = "ERROR_TITLE_STRING_KEY";
    public static final String ERROR_MESSAGE_RES_ID_KEY = "ERROR_MESSAGE_RES_ID_KEY";
    public static final String ERROR_MESSAGE_CODE = "ERROR_MESSAGE_CODE";
    public static final String ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY = "ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY";
    public static final String ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY = "ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY";
    public static final String ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY = "ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY";
    public static final String ERROR_BUTTON_TEXT_RES_ID_KEY = "ERROR_BUTTON_TEXT_RES_ID_KEY";
    public static final String DIALOG_CANCELABLE_KEY = "DIALOG_CANCELABLE_KEY";
    private static final String LOG_TAG = "NoticeDialog";

    /**
     * Receives the positive click and takes priority over the buffered-tag branch.
     */
    private ErrorDialogListener mLstnr;
    /**
     * Compared with the reset-dial tag when no listener is set; show resets it to null.
     */
    private String mBufferedTag;

    /**
     * Listener interface for positive button click.
     */
    public interface ErrorDialogListener {
        public void onDialogPositiveClick(NoticeDialog dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Get Positive button
        Button positiveButton = getPositiveButton();

        // Set title
        TextView title = getTitle();

        Bundle args = getArguments();
        if(null != args) {
            // A plain message resource wins over the format keys when both are present.
            if (args.containsKey(ERROR_MESSAGE_RES_ID_KEY)) {

                // Set error message
                TextView text = getMessage();

				String resId = null;
				// When the feature shows server error codes and a code is supplied, the code is
				// appended in parentheses. For example, message text "Failed" with code 503
				// becomes "Failed (503)".
				if (MusicRadioFeature.getInstance().isServerErrorCodeVisible()
						&& args.containsKey(ERROR_MESSAGE_CODE)) {
					int errorCode = args.getInt(ERROR_MESSAGE_CODE);
					
					resId = getString(args.getInt(ERROR_MESSAGE_RES_ID_KEY)) + " (" + errorCode + ")";
				} else {
					resId = getString(args.getInt(ERROR_MESSAGE_RES_ID_KEY));
				}
				
                // The text is parsed as HTML and given a link movement method so that links in it
                // can be tapped, with a gray highlight on press.
                text.setText(Html.fromHtml(resId));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setHighlightColor(Color.GRAY);

            } else if (args.containsKey(ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY)) {
                // Set error message
                TextView text = getMessage();

                String resId = getString(args.getInt(ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY));

                // The message stays blank when neither argument key is present; a resource string
                // argument is preferred over an int argument.
                String messagePostfix = "";
                if (args.containsKey(ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY)) {
                    messagePostfix = String.format(resId, getString(args.getInt(ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY)));
                } else if (args.containsKey(ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY)) {
                    messagePostfix = String.format(resId, args.getInt(ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY));
                }

                text.setText(messagePostfix);
            }
            // Title precedence is resource id, then literal string, then the default notice title.
            if (args.containsKey(ERROR_TITLE_RES_ID_KEY)) {
                title.setText(args.getInt(ERROR_TITLE_RES_ID_KEY));
            } else if (args.containsKey(ERROR_TITLE_STRING_KEY)) {
                title.setText(args.getString(ERROR_TITLE_STRING_KEY));
            } else {
                title.setText(R.string.mr_notice_dialog_title);
            }

            if (args.containsKey(ERROR_BUTTON_TEXT_RES_ID_KEY)) {
                positiveButton.setText(args.getInt(ERROR_BUTTON_TEXT_RES_ID_KEY));
            } else {
                positiveButton.setText(R.string.mr_yes_positive_button);
            }

            // Stored so that onDismiss can report which error this dialog showed; without this key
            // the broadcast carries -1.
            if (args.containsKey("com.samsung.radio.service.errorNo")) {
                mErrorCode = args.getInt("com.samsung.radio.service.errorNo");
            }

        } else {
            // With no arguments the title and button get their defaults and no message is set.
            title.setText(R.string.mr_notice_dialog_title);
            positiveButton.setText(R.string.mr_yes_positive_button);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If user registered ErrorDialogListener,
                // send message to it
                if (mLstnr != null) {
                    // The listener receives this fragment, not the Dialog.
                    mLstnr.onDialogPositiveClick(NoticeDialog.this);
                } else if ("RESET_DIAL_DIALOG_FRAGMENT_TAG".equals(mBufferedTag)) {
                    // With no listener and the reset-dial buffered tag, sends a forced UI-update
                    // broadcast asking the main page to move to the dial.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory("com.samsung.radio.category.UI_UPDATE");
                    intent.setData(Uri.parse("radio://com.samsung.radio.main-page/move_to_dial"));
                    intent.putExtra("FORCE", true);
                    BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext().getApplicationContext(), intent);
                }

            }
        });

        /*
         * this dialog should be dismissed when the service requests it.
         */
        mCloseErrorDialog = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the close-request action is acted on. The flag lets onStart repeat the
                // dismissal if the request came before the fragment started.
                if ("com.samsung.radio.service.request_close_error_dialog".equals(intent.getAction())) {
                    Logger.info(LOG_TAG, "onReceive", "try to dismiss");
                    mDismissReq = true;
                    dialog.dismiss();
                }
            }
        };
        // Registered on the application context at each creation; onDismiss is where it is
        // unregistered.
        MusicRadioApp.getAppContext()
                .registerReceiver(mCloseErrorDialog, new IntentFilter("com.samsung.radio.service.request_close_error_dialog"));

        // The fragment is not retained. After activity recreation it is rebuilt from its
        // arguments, without the listener or buffered tag.
        setRetainInstance(false);

        return dialog;
    }

    /**
     * Error number reported in the close indication; it is -1 when the arguments gave none.
     */
    private int mErrorCode = -1;
    /**
     * Set by the receiver once the service asks for the dialog to close.
     */
    private boolean mDismissReq = false;

    private BroadcastReceiver mCloseErrorDialog;

    @Override
    public void onStart() {
        super.onStart();
        // Covers a close request received after the receiver was registered in onCreateDialog but
        // before the fragment started.
        if (mDismissReq) {
            dismiss();
            Logger.info(LOG_TAG, "onStart", "already dismiss requested. so dismiss");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.info(LOG_TAG, "onDismiss", "dialog dismissed.");

        // Pairs with the registration in onCreateDialog.
        MusicRadioApp.getAppContext().unregisterReceiver(mCloseErrorDialog);

        // Answers the service with the error number this dialog was showing.
        Intent responseIntent = new Intent();
        responseIntent.setAction("com.samsung.radio.service.indicate_close_error_dialog");
        responseIntent.putExtra("com.samsung.radio.service.errorNo", mErrorCode);
        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), responseIntent);
    }

    /**
     * Listener for setting.
     *
     * @param lstnr
     */
    public void setErrorDialogListener(ErrorDialogListener lstnr) {
        mLstnr = lstnr;
    }
    
    /************************************
     * Shows the dialog through the fragment manager.
     * Nothing is shown when a dialog with the same tag is already there.
     *
     * @param args bundle
     * @param mgr  fragment manager
     */
    public static void show(Bundle args, android.app.FragmentManager mgr, String tag, ErrorDialogListener ... listener){
        // A new instance is built on each call. The args bundle must be non-null, since its keys
        // are read here.
        NoticeDialog me = new NoticeDialog();

        // Initialize bufferedTag
        me.setBufferedTag(null);

        me.setArguments(args);

        if (args.containsKey(DIALOG_CANCELABLE_KEY)) {
            me.setCancelable(args.getBoolean(DIALOG_CANCELABLE_KEY));
        }

        // Only the first listener passed is used; any others are ignored.
        if(null != listener && listener.length > 0) {
            me.setErrorDialogListener(listener[0]);
        }

        boolean needToShow = true;

        try {
            // With a null tag the duplicate check is skipped and the dialog is always added.
            if (tag != null) {
                android.app.DialogFragment existingDialog = (android.app.DialogFragment) mgr.findFragmentByTag(tag);
                if (existingDialog == null) {
                    Logger.info(LOG_TAG, "show", "no dialog is there");
                } else {
                    needToShow = false;
                    Logger.info(LOG_TAG, "show", "same dialog already displayed.");
                }
            }

            if (needToShow) {

                FragmentTransaction transaction = mgr.beginTransaction();
                transaction.add(me, tag);
                // Allows the commit even after the activity state is saved. If the manager throws
                // IllegalStateException, the exception is logged and the dialog is not shown.
                transaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ise) {
            Logger.logException(LOG_TAG, "show", ise.getMessage(), ise);
        }

        return;
    }

    public static void show(Bundle args, android.app.FragmentManager mgr, ErrorDialogListener... listener) {
        // Untagged form, so duplicates are never suppressed.
        show(args, mgr, null, listener);
    }

    /**
     * Read only by the positive click, and only when no listener is set.
     */
    public void setBufferedTag(String tag) {
        mBufferedTag = tag;
    }
}
