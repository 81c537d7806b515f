/*
 * Shows a push payload as a popup. newInstance stores the push bundle and an image flag in the
 * fragment arguments. onCreateDialog copies that bundle, fills a custom layout with its texts and
 * loads an optional image named in the payload's extra bundle. The positive button passes the
 * hosting activity's intent to the push handler, runs the link from the "uri" key when an action
 * can be built, dismisses and logs a click. The close icon only dismisses, and dismissal finishes
 * the host activity while the fragment is attached.
 */
package com.samsung.radio.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.appboy.ui.actions.ActionFactory;
import com.appboy.ui.actions.IAction;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioPushPopupActivity;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.appboy.AppboyNotificationHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.Logger;

public class PushPopupDialog extends OKDialog
{
    public static final String LOG_TAG = "PushPopupDialog";

    private static final String KEY_DIALOG_IMG_EXIST = "img_exist";

    private static final String KEY_DIALOG_BUNDLE = "bundle";

    private ImageView mClose;

    private CoverArtCache mImageLoader;

    private Bundle mBundle;

    private String mImgUrl;

    private Boolean mCalled_Deeplink;

    /**
     * Kept as a field so the click listeners can dismiss the dialog that onCreateDialog built.
     */
    private Dialog mRet;

    /**
     * Public so the framework can recreate the fragment; build instances through newInstance,
     * where the arguments carry the payload.
     */
    public PushPopupDialog()
    {
    }

    /**
     * The caller's bundle is stored as given; onCreateDialog works on a clone of it.
     */
    public static PushPopupDialog newInstance(Bundle bundle, boolean imgExist)
    {
        PushPopupDialog f = new PushPopupDialog();
        Bundle args = new Bundle();
        args.putBundle(KEY_DIALOG_BUNDLE, bundle);
        args.putBoolean(KEY_DIALOG_IMG_EXIST, imgExist);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mRet = super.onCreateDialog(savedInstanceState);

        setCancelable(true);

        mCalled_Deeplink = false;

        mImageLoader = CoverArtCache.getInstance(getActivity());

        // Requires the arguments set by newInstance. clone copies the key map, but values such as
        // the nested "extra" bundle are still shared by reference.
        mBundle = (Bundle) getArguments().getBundle(KEY_DIALOG_BUNDLE).clone();
        Logger.debug(LOG_TAG, "onCreateDialog", "push extras="
                + AppboyNotificationHelper.getInstance().bundleToString(mBundle));
        boolean imgExist = getArguments().getBoolean(KEY_DIALOG_IMG_EXIST);
        // Used below as follows: "s" becomes the message when it is non-empty, otherwise "a" is
        // shown, and "t" fills the title line.
        String alert = mBundle.getString("a");
        String title = mBundle.getString("t");
        String popupTitle = mBundle.getString("s");
        Bundle extra = mBundle.getBundle("extra");

        if (extra != null)
        {
            // The image URL comes only from the nested extra bundle; without it mImgUrl stays null
            // and the image view is hidden below.
            mImgUrl = extra.getString("appboy_image_url");
            Logger.debug(LOG_TAG, "onCreateDialog - imgUrl", mImgUrl);
        }

        mRet.setCanceledOnTouchOutside(false);

        getTitle().setText(getString(MusicRadioFeature.getInstance().mapResourceId(
                R.string.mr_app_name)));

        final ViewGroup popup = getCustomizedView(R.layout.mr_push_popup_message_dialog);

        TextView popup_msg = (TextView) popup.findViewById(R.id.popup_message);
        if (TextUtils.isEmpty(popupTitle))
            popup_msg.setText(alert);
        else
            popup_msg.setText(popupTitle);

        TextView popup_title_msg = (TextView) popup.findViewById(R.id.popup_title_message);
        popup_title_msg.setText(title);

        final ImageView popupImage = (ImageView) popup.findViewById(R.id.popup_img);

        if (popupImage != null)
        {
            LayoutParams lp = popupImage.getLayoutParams();
            // Sizes the image to the dialog width minus the left and right content margins, at a
            // 2:1 ratio. For example, a 300px width with 16px margins gives 268 by 134.
            lp.width = (int) getResources().getDimension(R.dimen.mr_dialog_width);
            lp.width -= (int) getResources().getDimension(R.dimen.mr_ok_dialog_content_margin_left);
            lp.width -= (int) getResources().getDimension(R.dimen.mr_ok_dialog_content_margin_right);
            lp.height = lp.width / 2;
            popupImage.setLayoutParams(lp);
        }

        // The image is fetched only when the caller's flag is set and a URL was found; otherwise
        // the view is hidden at once.
        if (mImgUrl != null && imgExist == true)
        {
            mImageLoader.getCoverAndBlurImage("PushPopupDialog", null, mImgUrl,
                    new CoverArtCache.LoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, Bitmap loadedBitmap) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, Bitmap loadedBitmap,
                                Bitmap blurredBitmap) {
                            // A null bitmap means loading failed, so the image slot is collapsed
                            // rather than left empty.
                            if (loadedBitmap != null)
                                popupImage.setImageBitmap(loadedBitmap);
                            else {
                                popupImage.setVisibility(View.GONE);
                                Logger.debug(LOG_TAG, "processIntent",
                                        "Bitmap download failed for push popup");
                            }
                        }
                    });
        } else {
            popupImage.setVisibility(View.GONE);
        }


        ((TextView) mRet.findViewById(R.id.mr_dialog_positive_button))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logs the opened push and follows its link ("uri") before dismissing,
                        // since dismissal finishes the activity.
                        AppboyManager.getHandler().handleIntent(getActivity(), getActivity().getIntent());
                        // When no action is built, the click still handles the intent, dismisses
                        // and logs, but opens nothing.
                        IAction link = ActionFactory.createUriAction(getActivity(), mBundle.getString("uri"));
                        if (link != null) {
                            link.execute(getActivity());
                        }
                        mCalled_Deeplink = true;
                        mRet.dismiss();
                        AnalyticsLogger.getInstance(
                                MusicRadioApp.getAppContext().getApplicationContext()).logClickEvent(
                                "2100", "2178", null);
                    }
                });

        mClose = (ImageView) mRet.findViewById(R.id.mr_push_btn_close);


        mClose.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses without intent handling, link or analytics; onDismiss still finishes
                // the activity.
                mRet.dismiss();
            }
        });

        return mRet;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The cast assumes the host is always MusicRadioPushPopupActivity. When the screen is
        // rebuilt, the old dialog is dismissed after it has left its activity, which stays open.
        super.onDismiss(dialog);
        // Null once the fragment has detached, in which case no activity is finished.
        if (getActivity() != null) {
            ((MusicRadioPushPopupActivity)getActivity()).finish();
        }
    };

    @Override
    int getLayoutId()
    {
        // This layout must still contain every id that OKDialog.onCreateDialog looks up, plus the
        // close button and the custom container.
        return R.layout.mr_push_popup_fragment;
    }

    @Override
    int getStyle()
    {
        return R.style.SamsungRadio_Dialog_pushpopup;
    }
}
