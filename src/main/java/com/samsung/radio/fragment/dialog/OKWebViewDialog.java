/*
 * Shows a one-button dialog whose body is a WebView instead of a text message. Subclasses reach
 * the title, web view and positive button through protected getters once onCreateDialog has run.
 * It keeps its own static count of dialogs created but not yet dismissed, separate from OKDialog's
 * count, and exposes it through isDialogShowing.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;

public class OKWebViewDialog extends DialogFragment
{
    private TextView mTitle;

    private WebView mWebView;

    /**
     * Read in onCreateDialog for the title and header divider; nothing in this class changes it
     * from VISIBLE.
     */
    private int mTitleVis = View.VISIBLE;

    private Button mPosBtn;

    private View mHeaderDivider;

    private static int sNumDialogsShown = 0;

    protected Context mCtx;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mCtx = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Balanced by the decrement in onDismiss; the counter is static, so it spans every
        // instance of this class.
        sNumDialogsShown++;

        final Dialog ret = new Dialog(mCtx, R.style.SamsungRadio_Dialog);

        ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ret.setContentView(getLayoutId());

        mTitle = (TextView) ret.findViewById(R.id.mr_dialog_title);
        mTitle.setVisibility(mTitleVis);

        mHeaderDivider = ret.findViewById(R.id.mr_header_divider_line);
        mHeaderDivider.setVisibility(mTitleVis);

        mWebView = (WebView) ret.findViewById(R.id.mr_dialog_webview);

        mPosBtn = (Button) ret.findViewById(R.id.mr_dialog_positive_button);
        mPosBtn.setAllCaps(true);

        return ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        sNumDialogsShown--;
    }

    int getLayoutId()
    {
        return R.layout.mr_fragment_ok_webview_dialog;
    }

    protected TextView getTitle()
    {
        return mTitle;
    }

    protected WebView getWebView()
    {
        return mWebView;
    }

    protected Button getPositiveButton()
    {
        return mPosBtn;
    }

    public static boolean isDialogShowing()
    {
        return (sNumDialogsShown > 0);
    }
}
