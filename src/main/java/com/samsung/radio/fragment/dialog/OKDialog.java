/*
 * Builds a one-button dialog from a layout whose title, message, dividers, positive button and
 * optional custom area are looked up by id in onCreateDialog. Subclasses fill these views through
 * the protected getters. Creating the dialog registers it as a login listener and increments a
 * counter shared by every instance. onDismiss undoes both, so isDialogShowing reports whether any
 * such dialog is currently up. The title visibility setting is remembered, while the message and
 * button setters do nothing until the views exist; sign-in and sign-out events dismiss the dialog
 * only when a subclass has asked for it.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.UserInfo;

public abstract class OKDialog extends DialogFragment implements SamsungAccountManager.LoginListener
{
    /**
     * Remembered so that a visibility chosen before onCreateDialog still reaches the title and
     * header divider once they are looked up.
     */
    private int mTitleVis = View.VISIBLE;

    private TextView mTitle;

    private TextView mMessage;

    private Button mPosBtn;

    private View mHeaderDivider;

    private View mMessageDivider;

    private LinearLayout mCustomizedView;

    private OnDialogBtnClickListener mButtonListener;

    /**
     * Static, so one count covers all OKDialog subclasses: it rises once per onCreateDialog and
     * falls once per onDismiss.
     */
    private static int sNumDialogsShown = 0;

    private boolean mDismissAfterSignin = false;

    private boolean mDismissAfterSignout = false;

    private OnDialogStateListener mStateListener;

    protected Context mCtx;

    public interface OnDialogBtnClickListener
    {
        public void onPositiveButtonClicked();

        public void onNegativeButtonClicked();
    }

    public interface OnDialogStateListener
    {
        public void onDismissed();

        public void onDisplayed();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mCtx = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Stays registered until onDismiss removes it, so sign-in and sign-out callbacks can reach
        // the dialog for as long as it is up.
        SamsungLogin.getInstance().addLoginListener(this);
        sNumDialogsShown++;

        if (mStateListener != null)
        {
            mStateListener.onDisplayed();
        }

        // mCtx was set in onAttach, which runs before onCreateDialog. Subclasses swap the layout
        // and theme by overriding getLayoutId and getStyle.
        final Dialog ret = new Dialog(mCtx, getStyle());

        ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ret.setContentView(getLayoutId());

        // Subclass layouts must contain every id looked up below, since each result is used
        // without a null check.
        mTitle = (TextView) ret.findViewById(R.id.mr_dialog_title);
        mTitle.setVisibility(mTitleVis);

        mHeaderDivider = ret.findViewById(R.id.mr_header_divider_line);
        mHeaderDivider.setVisibility(mTitleVis);

        mMessage = (TextView) ret.findViewById(R.id.mr_dialog_message);

        mMessageDivider = ret.findViewById(R.id.mr_message_divider_line);

        mPosBtn = (Button) ret.findViewById(R.id.mr_dialog_positive_button);
        mPosBtn.setAllCaps(true);

        mCustomizedView = (LinearLayout) ret.findViewById(R.id.mr_customized_view);

        // Subclasses that want the instance kept across configuration changes call
        // setRetainInstance(true) after super.onCreateDialog, replacing this value.
        setRetainInstance(false);

        return ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (mStateListener != null)
            mStateListener.onDismissed();
        SamsungLogin.getInstance().removeLoginListener(this);
        sNumDialogsShown--;
    }

    int getLayoutId()
    {
        return R.layout.mr_fragment_ok_dialog;
    }

    int getStyle()
    {
        return R.style.SamsungRadio_Dialog;
    }

    public void setTitleVisibility(int visibility)
    {
        mTitleVis = visibility;
        // Before onCreateDialog mTitle is null, so only the stored value changes and is applied
        // later.
        if (mTitle != null)
        {
            mTitle.setVisibility(mTitleVis);
            mHeaderDivider.setVisibility(visibility);
        }

    }

    protected TextView getTitle()
    {
        return mTitle;
    }

    public void setMessageVisibility(int visibility)
    {
        // Unlike the title, this setting is not stored; a call made before the dialog is created
        // has no effect.
        if (mMessage != null)
        {
            mMessage.setVisibility(visibility);
            mMessageDivider.setVisibility(visibility);
        }
    }

    public void setPosButtonVisibility(int visibility)
    {
        if (mPosBtn != null)
        {
            mPosBtn.setVisibility(visibility);
        }
    }

    protected TextView getMessage()
    {
        return mMessage;
    }

    protected View getMessageDivider()
    {
        return mMessageDivider;
    }

    protected Button getPositiveButton()
    {
        return mPosBtn;
    }

    protected void setDismissAfterSignIn(boolean dismiss)
    {
        mDismissAfterSignin = dismiss;
    }

    protected void setDismissAfterSignOut(boolean dismiss)
    {
        mDismissAfterSignout = dismiss;
    }

    protected ViewGroup getCustomizedView(int layoutId)
    {
        // inflate with a root attaches the layout into that container and returns the root, so
        // callers get mCustomizedView back, now holding the new children.
        mCustomizedView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        return (ViewGroup) (inflater.inflate(layoutId, mCustomizedView));
    }

    protected ViewGroup getCustomizedView()
    {
        mCustomizedView.setVisibility(View.VISIBLE);
        return mCustomizedView;
    }

    protected OnDialogBtnClickListener getButtonClickListener()
    {
        return mButtonListener;
    }

    public static boolean isDialogShowing()
    {
        return (sNumDialogsShown > 0);
    }

    public void setOnDialogStateListener(OnDialogStateListener l)
    {
        mStateListener = l;
    }

    public void setOnButtonClickListener(OnDialogBtnClickListener l)
    {
        mButtonListener = l;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView()
    {
        // For a retained instance, clearing the dismiss message stops the view teardown from
        // sending the dismiss callback that would remove the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // Committing with state loss lets the dialog be shown even after the activity has saved
        // its state. A null manager makes the call do nothing.
        if (manager != null)
        {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSignIn(int status, UserInfo info)
    {
        // The state-loss variant keeps the dismiss from throwing if the login callback arrives
        // after the host has saved its state.
        if (mDismissAfterSignin)
            dismissAllowingStateLoss();
    }

    @Override
    public void onSignOut()
    {
        if (mDismissAfterSignout)
            dismissAllowingStateLoss();
    }

    @Override
    public void onAccessTokenUpdated(String accessToken)
    {
    }
}
