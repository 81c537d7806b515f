/*
 * Share dialog where the user edits a message before sending, shown with the track title, the
 * artist and a cover image loaded in the background. Callers set the title, initial text and
 * positive listener before the dialog is created, because setupViews copies them into the views
 * once. The negative listener is read at click time instead. The soft keyboard is shown on
 * creation, hidden in onPause and shown again in onResume when it was open or the cursor is
 * visible. For type 1001 the text is capped at 92 characters.
 */
package com.samsung.radio.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.YesNoDialog;
import com.samsung.radio.fragment.search.result.thumb.SearchThumbnailManager;
import com.samsung.radio.fragment.search.result.thumb.ThumbnailTask;
import com.samsung.radio.util.Logger;

public class ShareEditDialog extends YesNoDialog {
    private static final String TAG = ShareEditDialog.class.getSimpleName();

    private EditText mEditText;

    private String mTitleText;

    private String mInitialText;

    private Context mContext;

    private View.OnClickListener mPositiveListener = null;

    private View.OnClickListener mNegativeListener = null;

    /**
     * Recorded in onPause so that onResume can bring the keyboard back.
     */
    private boolean mKeyboardWasShown;

    private int mType;

    private String mTrackTitle;

    private String mArtist;

    private String mCoverUrl;

    private ImageView mCoverArt;
    private TextView mTitleView;

    /**
     * Constructs a new ShareEditDialog
     */
    public ShareEditDialog() {
        super();
    }

    /**
     * Constructs a new ShareEditDialog
     */
    public ShareEditDialog(int type, String trackTitle, String artist,
            String coverArt) {
        super();

        mType = type;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mCoverUrl = coverArt;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        getMessage().setVisibility(View.GONE);

        setupViews(dialog);

        // The show request is posted 100 ms later, so it runs on a later pass of the looper after
        // this method returns.
        toggleKeyboard(true);

        // Retaining the instance keeps the constructor fields, which are not saved to the Bundle,
        // across configuration changes.
        setRetainInstance(true);

        return dialog;
    }

    @Override
    public void onPause() {
        mKeyboardWasShown = isInputMethodShown2();
        if (mKeyboardWasShown) {
            toggleKeyboard(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // mEditText is null until onCreateDialog has run, so nothing is shown for a dialog that
        // was never created.
        if (mEditText != null && (isCursorShown() || mKeyboardWasShown)) {
            if (!isInputMethodShown2()) {
                toggleKeyboard(true);

            }
        }
    }

    private void setupViews(final Dialog dialog) {
        final Handler handler = mThumbnailHandler;
        // The cover loads on the serial executor and its result arrives through mThumbnailHandler.
        // That handler uses mCoverArt, which is assigned below before the main thread can handle
        // any message.
        new ThumbnailTask(mContext, handler).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mCoverUrl);
        mTitleView = getTitle();

        ViewGroup parent = getCustomizedView(R.layout.mr_dialog_share_edit);
        mEditText = (EditText) parent.findViewById(R.id.share_send_edittext);
        mTitleView.setText(mTitleText);
        // The length filter is installed before setText, so for type 1001 an initial text longer
        // than 92 characters is cut to its first 92.
        limitTextLength();

        mEditText.setText(mInitialText);
        // Moves the cursor to the end, so typing appends to the initial text.
        mEditText.setSelection(mEditText.getText().length());

        mCoverArt = (ImageView) parent.findViewById(R.id.share_edit_cover_art);
        ((TextView) parent.findViewById(R.id.share_edit_title)).setText(mTrackTitle);
        ((TextView) parent.findViewById(R.id.share_edit_artist)).setText(mArtist);

        Button btnNeg = getNegativeButton();
        btnNeg.setText(R.string.mr_negative_button);
        btnNeg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                } else {
                    // Without a negative listener, the button just cancels the dialog.
                    dialog.cancel();
                }
            }
        });

        Button btnPos = getPositiveButton();
        btnPos.setText(R.string.mr_yes_positive_button);
        // The listener is read now, so calling setPositiveListener after the dialog is created
        // does not change this button.
        btnPos.setOnClickListener(mPositiveListener);
    }

    private Handler mThumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SearchThumbnailManager.ThumbnailUIUpdate item = (SearchThumbnailManager.ThumbnailUIUpdate) msg.obj;
            if (item == null) {
                Logger.debug(TAG, "handleMessage", "Item is null");
                return;
            }
            // A result is applied only when it has both a non-empty URL and a bitmap; otherwise
            // mCoverArt is left unchanged.
            if (!TextUtils.isEmpty(item.mURL) && item.mResultBitmap != null) {
                Logger.debug(TAG, "handleMessage", "Req Image be set");
                mCoverArt.setImageBitmap(item.mResultBitmap);
            }
        }
    };

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setTitle(String title) {
        mTitleText = title;
    }

    public void setInitialText(String text) {
        mInitialText = text;
    }
    
    /**
     * Valid only after the dialog is created; before that, mEditText is null.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    private void limitTextLength() {
        if (mType == 1001) {
            mEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(92)
            });
        }
    }

    /**
     * Asks InputMethodManager through reflection whether the input method is shown. If the method
     * cannot be found or invoked, it logs the failure and returns false.
     */
    private boolean isInputMethodShown2() {
        boolean isShown = false;
        try {
            InputMethodManager imManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            isShown = (Boolean) InputMethodManager.class.getMethod("isInputMethodShown").invoke(imManager);
        } catch (ReflectiveOperationException | NoSuchMethodError e) {
            Logger.debug("Search", "isInputMethodShown", "Exception is happened isShown(" + isShown + ")");
        }

        return isShown;
    }

    private void toggleKeyboard(boolean showing) {
        // Uses mContext, so onAttach must have run first.
        final InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (showing) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(mEditText, 0);
                    }
                }, 100);

            } else {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
    }

    private boolean isCursorShown() {
        // isCursorVisible exists only from Jelly Bean on, so older versions report that no cursor
        // is shown.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? false
                : mEditText.isCursorVisible();
    }
}
