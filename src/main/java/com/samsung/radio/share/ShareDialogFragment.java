/*
 * Hosts the share dialog and acts as the ShareDialogHost for a BaseShare implementation chosen by
 * feature flag. That implementation supplies the layout and binds its views; without it, a default
 * layout is used. makeDeepLinkUrl shortens the deep link on a background thread and then messages
 * the implementation's Handler. mUiHandler shows and hides the loading view, and blockBackKey with
 * onKey lets back presses be swallowed for a period.
 */
package com.samsung.radio.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.util.UrlShortener;
import com.samsung.radio.util.Logger;

public class ShareDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, ShareDialogHost {
    private static final String TAG = ShareDialogFragment.class.getSimpleName();

    private Activity mActivity;

    private ShareData mShareInfo;

    /**
     * Null when the share-via feature is off or the no-argument constructor was used; every use
     * checks for null.
     */
    private BaseShare mShareVia;

    private boolean mBackKeyBlocked = false;

    private View mLoadingView;

    /**
     * The background link-shortening thread. The reference is cleared when loading is cancelled or
     * the dialog is dismissed, but the thread is not interrupted.
     */
    private Thread mLinkThread;

    /**
     * Constructs a new ShareDialogFragment
     */
    public ShareDialogFragment() {
        super();
    }

    /**
     * Constructs a new ShareDialogFragment
     */
    public ShareDialogFragment(ShareData info) {
        super();
        mShareInfo = info;
        // Must come after the assignment above, because createShareVia passes mShareInfo on.
        mShareVia = createShareVia();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // check for thread running in background
        if (mLinkThread != null && !mLinkThread.isAlive()) {
            // The link thread has already finished, so the loading view is hidden and the thread
            // forgotten; a thread that is still running is left alone.
            mUiHandler.sendEmptyMessage(0);
            mLinkThread = null;
        }
    }

    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(getLayoutId(), null);
        bindViews(layout);

        Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// From Lollipop on, the dialog spans the full width and sits at the bottom of the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); //Controlling width and height.
			dialog.getWindow().setGravity(Gravity.BOTTOM); //Controlling position
		}
        // Retaining the instance keeps mShareInfo and mShareVia, which are not saved to the
        // Bundle, across configuration changes.
        setRetainInstance(true);

        dialog.setOnKeyListener(this);

        return dialog;
    }

    private int getLayoutId() {
        return (mShareVia != null) ? mShareVia.getLayoutId() : R.layout.mr_dialog_share_six;
    }

    private void bindViews(View root) {
        if (mShareVia != null) {
            mShareVia.bindViews(root);
        }
        // mUiHandler dereferences this view, so every layout used must contain
        // mr_loading_progress.
        mLoadingView = root.findViewById(R.id.mr_loading_progress);
    }

    private BaseShare createShareVia() {
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.ShareVia_station)) {
			return MusicRadioFeature.getInstance().createPlayer(this, mShareInfo);
        }

        return null;
    }

    private Handler getShareViaHandler() {
        return mShareVia != null ? mShareVia.getHandler() : null;
    }

    @Override
    public Activity getHostActivity() {
        return mActivity;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void makeDeepLinkUrl(String url) {
        // The deep link is read from mShareInfo after buildShareUrl. A null or empty link starts
        // no thread and sends no message.
        Logger.info(TAG, "makeDeepLinkUrl", "Seed type is " + mShareInfo.getShareType());

        final String baseUrl = url;
        mShareInfo.buildShareUrl(baseUrl);
        final String deeplink = mShareInfo.getDeeplink();

        if (deeplink != null && !deeplink.isEmpty()) {
            mLinkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread, so the loading view is shown through mUiHandler
                    // instead of directly.
                    mUiHandler.sendEmptyMessage(1);
                    // The shortened link becomes the extra text before the implementation's
                    // Handler is told, with the base URL as the message object and what left at 0.
                    mShareInfo.setExtraText(UrlShortener.shorten(deeplink));
                    Message msg = new Message();
                    msg.obj = baseUrl;

                    Handler handler = getShareViaHandler();
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            });
            mLinkThread.start();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mUiHandler.sendEmptyMessage(0);
        mLinkThread = null;

        super.onDismiss(dialog);
    }

    @Override
    public void blockBackKey(long delayMillis) {
        // Back presses are swallowed until a Handler on the calling thread's Looper clears the
        // flag after delayMillis; for example, blockBackKey(500) ignores back for about half a
        // second.
        mBackKeyBlocked = true;

        Handler delayHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mBackKeyBlocked = false;
                return false;
            }
        });
        delayHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    @Override
    public void cancelLoading() {
        mUiHandler.sendEmptyMessage(0);
        mLinkThread = null;
    }

    /**
     * Created with the Looper of the thread that constructs the fragment. A what of 1 shows the
     * loading view, 0 hides it, and other values are ignored.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        mLoadingView.setVisibility(View.GONE);
                        break;
                    case 1:
                        mLoadingView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    };

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes only a back key down, and only while blocked; returning false lets the dialog
        // handle all other keys as usual.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mBackKeyBlocked;
    }

}
