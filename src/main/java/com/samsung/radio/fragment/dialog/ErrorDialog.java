/*
 * Builds an error dialog whose message, title and button label come from argument keys, with
 * default strings where a key is absent, and which either the user or a broadcast can close.
 * onCreateDialog fills the views, wires the positive button and registers a receiver on the
 * application context for a close request. onDismiss unregisters that receiver and then broadcasts
 * a close notice carrying mErrorCode. mDismissReq links the receiver to onStart, so a close
 * request also dismisses the fragment when it starts again. The static show methods build the
 * fragment from a Bundle and add it through a transaction, skipping it when a fragment with the
 * same tag already exists.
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
 * Dialog for showing error messages to the user.
 */
public class ErrorDialog extends OKDialog {

    /**
     * Format keys work together: the main key holds a format string resource, and its single
     * argument comes from either a string resource id or an int, with the resource id winning when
     * both are present.
     */
    public final static String ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY = "ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY";
    public final static String ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY = "ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY";
    public final static String ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY = "ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY";
    /**
     * A plain message resource takes priority over the format keys; when it is present, the format
     * keys are ignored.
     */
    public final static String ERROR_MESSAGE_RES_ID_KEY = "ERROR_MESSAGE_RES_ID_KEY";
    /**
     * The error number is appended to the message only when the server-error-code feature is on.
     */
    public final static String ERROR_MESSAGE_CODE = "ERROR_MESSAGE_CODE";
    public final static String ERROR_BUTTON_TEXT_RES_ID_KEY = "ERROR_BUTTON_TEXT_RES_ID_KEY";
    /**
     * The title resource id wins over the title string; without either, a default title is used.
     */
    public final static String ERROR_TITLE_RES_ID_KEY = "ERROR_TITLE_RES_ID_KEY";
    public final static String ERROR_TITLE_STRING_KEY = "ERROR_TITLE_STRING_KEY";
    /**
     * If a dialog needs to be turned to cancelable. Indicate that fact in the arguments.
     * Key is used with Bundle.put/getBoolean().
     */
    public final static String DIALOG_CANCELABLE_KEY = "DIALOG_CANCELABLE_KEY";

    private static final String LOG_TAG = "ErrorDialog";
    private int mErrorCode = -1;  // -1 when no error number was passed in the arguments
    private String mBufferedTag; // checked on positive click to reset the dial screen
    private ErrorDialogListener mLstnr; // callback for the positive click
    /**
     * A new receiver is created in each onCreateDialog and unregistered in onDismiss.
     */
    private BroadcastReceiver mCloseErrorDialog;
    /**
     * Set by the close-request receiver and read in onStart.
     */
    private boolean mDismissReq = false;

    /**
     * When a listener is set, it replaces the dial-reset broadcast on the positive click and is
     * called after the dialog is dismissed.
     */
    public interface ErrorDialogListener {
        public void onDialogPositiveClick( ErrorDialog dialog );
    }

    public ErrorDialog(){
        super();
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        // The base dialog is built first, and then its title, message and button views are filled
        // in from the arguments.
        final Dialog ret = super.onCreateDialog( savedInstanceState );
        final Button mPosBtn = getPositiveButton();
        final TextView title = getTitle();
        final Bundle args = getArguments();
        if( args != null ) {
            if( args.containsKey( ERROR_MESSAGE_RES_ID_KEY ) ) {
                final TextView mMsg = getMessage();
                String strBuf;
                // With the feature on and a code present, a message resource such as "Network
                // error" with code 503 becomes "Network error (503)".
                if(MusicRadioFeature.getInstance().isServerErrorCodeVisible() && args.containsKey( ERROR_MESSAGE_CODE )) {
                    int errorCode = args.getInt( ERROR_MESSAGE_CODE );
                    strBuf = getString( args.getInt( ERROR_MESSAGE_RES_ID_KEY ) ) + " (" + errorCode + ")";
                } else {
                    strBuf = getString( args.getInt( ERROR_MESSAGE_RES_ID_KEY ) );
                }
                // The text is parsed as HTML and links in it are made tappable; the highlight
                // colour is an opaque gray in ARGB form.
                mMsg.setText( Html.fromHtml( strBuf ) );
                mMsg.setMovementMethod( LinkMovementMethod.getInstance() );
                mMsg.setHighlightColor(0xff888888);
            }
            else if( args.containsKey( ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY ) ) {
                final TextView mMsg = getMessage();
                final String mainResStr = getString( args.getInt( ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY ) );
                // If neither argument key is present, the message is set to an empty string rather
                // than to the raw format string.
                String buildText = "";
                if( args.containsKey( ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY ) ) {
                    // For example, a format "Cannot play %s" with an argument resource "Station"
                    // gives "Cannot play Station"; this branch does not parse the result as HTML.
                    buildText = String.format( mainResStr, getString( args.getInt( ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY ) ) );
                }
                else if( args.containsKey( ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY ) ) {
                    buildText = String.format( mainResStr, args.getInt( ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY ) );
                }
                mMsg.setText( buildText );
            }
            if( args.containsKey( ERROR_TITLE_RES_ID_KEY ) ) {
                title.setText( args.getInt( ERROR_TITLE_RES_ID_KEY ) );
            } else if( args.containsKey( ERROR_TITLE_STRING_KEY ) ) {
                title.setText( args.getString( ERROR_TITLE_STRING_KEY ) );
            } else {
                title.setText( R.string.mr_error_dialog_title );
            }

            if( args.containsKey( ERROR_BUTTON_TEXT_RES_ID_KEY ) ) {
                mPosBtn.setText( args.getInt( ERROR_BUTTON_TEXT_RES_ID_KEY ) );
            } else {
                mPosBtn.setText( R.string.mr_yes_positive_button );
            }
            // This service error number is kept apart from ERROR_MESSAGE_CODE: it is what
            // onDismiss broadcasts, and it stays -1 when absent.
            if( args.containsKey( "com.samsung.radio.service.errorNo" ) ) {
                mErrorCode = args.getInt( "com.samsung.radio.service.errorNo" );
            }
        } else {
            title.setText( R.string.mr_error_dialog_title );
            mPosBtn.setText( R.string.mr_yes_positive_button );
        }
        // The positive click dismisses first. A listener takes precedence; the dial-reset
        // broadcast is sent only when there is no listener and the buffered tag matches.
        mPosBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                ret.dismiss();
                if( mLstnr != null ) {
                    mLstnr.onDialogPositiveClick( ErrorDialog.this );
                } else if( "RESET_DIAL_DIALOG_FRAGMENT_TAG".equals( mBufferedTag ) ) {
                    Intent intent = new Intent();
                    intent.setAction( Intent.ACTION_ATTACH_DATA );
                    intent.addCategory( "com.samsung.radio.category.UI_UPDATE" );
                    intent.setData( Uri.parse( "radio://com.samsung.radio.main-page/move_to_dial" ) );
                    // The FORCE extra is sent along with the move-to-dial UI update intent.
                    intent.putExtra( "FORCE", true );
                    BroadcastHelper.sendWithFlags( MusicRadioApp.getAppContext().getApplicationContext(), intent );
                }
            }
        } );

        // Besides dismissing the dialog, the receiver sets mDismissReq so that onStart dismisses
        // the fragment as well.
        mCloseErrorDialog = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                final String action = intent.getAction();
                if( "com.samsung.radio.service.request_close_error_dialog".equals( action ) ) {
                    Logger.info( LOG_TAG, "onReceive", "try to dismiss" );
                    mDismissReq = true;
                    ret.dismiss();
                }
            }
        };

        // The receiver is registered on the application context, so it lives independently of any
        // activity until onDismiss unregisters it.
        MusicRadioApp.getAppContext().registerReceiver( mCloseErrorDialog, new IntentFilter( "com.samsung.radio.service.request_close_error_dialog" ) );

        // The fragment is not retained across configuration changes.
        setRetainInstance( false );
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A close request received earlier makes the fragment dismiss itself as soon as it starts.
        if( mDismissReq ) {
            dismiss();
            Logger.info( LOG_TAG, "onStart", "already dismiss requested. so dismiss" );
        }
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {
        super.onDismiss( dialog );

        Logger.info( LOG_TAG, "onDismiss", "dialog dismissed." );

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that and any other exception are only printed.
        try {
            MusicRadioApp.getAppContext().unregisterReceiver( mCloseErrorDialog );
        }
        catch( IllegalArgumentException e ) {
            e.printStackTrace();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            // Runs whether or not unregistering failed, so every dismissal broadcasts the close
            // notice, with -1 when no error number was given.
            Intent intent = new Intent();
            intent.setAction( "com.samsung.radio.service.indicate_close_error_dialog" );
            intent.putExtra( "com.samsung.radio.service.errorNo", mErrorCode );
            BroadcastHelper.sendWithFlags( MusicRadioApp.getAppContext(), intent );
        }
    }

    /**
     * Sets the listener so you get callback when the user hits OK
     *
     * @param listener new listener or null
     */
    public void setErrorDialogListener( ErrorDialogListener listener ) {
        mLstnr = listener;
    }

    /**
     * Shows the dialog in the specified fragment manager using the specified tag.
     * Set the tag to null if you don't care about duplication prevention
     *
     * @param args Argument for dialog
     * @param manager Fragment manager
     * @param tag Tag to use for this dialog
     * @param lstnr Dialog listener
     */
    public static void show( Bundle args, FragmentManager manager, String tag, ErrorDialogListener... lstnr ) {
        // The buffered tag is null on this path, so a positive click here never sends the
        // dial-reset broadcast.
        ErrorDialog dialog = new ErrorDialog();
        dialog.setBufferedTag( null );
        dialog.setArguments( args );
        // args must not be null, since containsKey is called on it; cancelability changes only
        // when the key is present.
        if(args.containsKey( DIALOG_CANCELABLE_KEY )){
            dialog.setCancelable( args.getBoolean( DIALOG_CANCELABLE_KEY ) );
        }

        // Only the first of the varargs listeners is used, and any others are ignored.
        if( lstnr != null && lstnr.length > 0  ) {
            dialog.setErrorDialogListener( lstnr[0] );
        }

        try {
            boolean okToShow = true;
            // With a null tag no duplicate check is done and the dialog is always added; with a
            // tag, an existing fragment under that tag suppresses this one.
            if( tag != null ) {
                DialogFragment foundDialog = (DialogFragment) manager.findFragmentByTag( tag );
                if( foundDialog == null ) {
                    Logger.info( LOG_TAG, "show", "no dialog is there" );
                } else {
                    Logger.info( LOG_TAG, "show", "same dialog already displayed." );
                    okToShow = false;
                }
            }

            if( okToShow ) {
                FragmentTransaction tr = manager.beginTransaction();
                tr.add( dialog, tag );
                // Committing while allowing state loss lets the dialog be added even after the
                // activity has saved its state.
                tr.commitAllowingStateLoss();
            }
        }
        catch( IllegalStateException e ) {
            Logger.logException( LOG_TAG, "show", e.getMessage(), e );
        }
    }

    /**
     * Utility method for show( Bundle, manager, null, listener(n) )
     * @param args arguments to the dialog
     * @param mgr fragment manager within which this fragment will be bound
     * @param trgtFrag optional listener for the positive click
     */
    public static void show( Bundle args, FragmentManager mgr, ErrorDialogListener... trgtFrag ){
        // Passes a null tag, so this overload skips the duplicate check.
        show( args, mgr, null, trgtFrag );
    }

    /**
     * Utility method for passing a tag to reset the dial dialog on success. Must leave listener null!
     * @param tag tag to buffer for reset dial screen
     */
    public void setBufferedTag( String tag ){
        mBufferedTag = tag;
    }
}
