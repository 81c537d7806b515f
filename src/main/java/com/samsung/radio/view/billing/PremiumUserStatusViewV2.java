/*
 * Shows the premium-user status panel. init builds the view with no cursor, then starts a cursor
 * loader over the Orders provider. When the loader returns rows, updateOrderInfo writes the
 * product title, a clickable "learn more" link that starts the purchase flow, and the subscription
 * period into text views captured by inflateView. inflateView also wires the expandable
 * benefit-info container and disables it in restricted offline mode. destroyView tears the loader
 * down again, and the loader callbacks, inflateView and destroyView all depend on the context
 * field that init sets.
 */
package com.samsung.radio.view.billing;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.util.AppLog;
import com.samsung.radio.provider.RadioProviderContract;
import com.samsung.radio.submitlog.LogSubmitter;
import com.samsung.radio.view.common.ExpandClickListener;
import com.samsung.radio.offline.OfflineManager;

/**
 * User status view for premium user
 */
public class PremiumUserStatusViewV2 extends UserStatusView
{
    private static final String TAG = PremiumUserStatusViewV2.class.getSimpleName();

    /**
     * Both fields are assigned in inflateView and written by updateOrderInfo, so order info can
     * only be shown once inflateView has run; before that they are null.
     */
    private TextView titleView;
    private TextView periodView;
    /**
     * Copied from getContext() in init; inflateView, the loader callbacks and destroyView all read
     * this field, so init must run before any of them.
     */
    private Context context;

    public PremiumUserStatusViewV2(Context context, View parent)
    {
        super(context, parent);
    }

    public PremiumUserStatusViewV2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PremiumUserStatusViewV2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void init()
    {
        AppLog.debug(TAG, "init()", this.toString());
        context = getContext();
        // Builds the view with no cursor first; the order details are filled in later by
        // updateOrderInfo when the loader below delivers rows. The context must be an Activity, as
        // the cast used to reach its LoaderManager shows.
        updateView(null);

        ((Activity) context).getLoaderManager().initLoader(R.id.mr_order_status_loader, null,
                orderLoaderCallbacks);
    }

    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_premiumuser_status_v2;
    }

    @Override
    protected View inflateView(Cursor cursor)
    {
        AppLog.debug(TAG, "inflateView", "PremiumUserStatusViewV2");

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root the layout is attached to the parent and the parent is returned, so
        // the lookups below search the whole parent.
        View contentView = inflater.inflate(getUserStatusLayout(), (ViewGroup) getParent());

        titleView = (TextView) contentView.findViewById(R.id.mr_premium_title);
        periodView = (TextView) contentView.findViewById(R.id.mr_premium_period);

        View premiumContainerView = contentView.findViewById(R.id.premium_container);
        View beneiftInfoContainerView = contentView.findViewById(R.id.mr_premium_info_container);
        ImageView expandBtn = (ImageView) contentView.findViewById(R.id.mr_premium_expand_button);

        TextView containerTitle = (TextView) contentView
                .findViewById(R.id.premium_container_title);

        // set menu container listener
        premiumContainerView.setOnClickListener(new ExpandClickListener(context,
                beneiftInfoContainerView, expandBtn));

        // set enabled state of menus
        if (OfflineManager.getInstance().isRestricted(2)
                && OfflineManager.getInstance().isOfflineMode())
        {
            // In restricted offline mode the title is greyed out, and neither it nor the container
            // takes clicks, so the benefit info cannot be expanded; the expand arrow is dimmed to
            // 0.2.
            containerTitle.setTextColor(this.getResources().getColor(
                    R.color.mr_white_translucent_35_opercity));
            containerTitle.setAlpha(59f);
            containerTitle.setEnabled(false);
            containerTitle.setClickable(false);
            premiumContainerView.setClickable(false);
            premiumContainerView.setEnabled(false);
            expandBtn.setAlpha(0.2f);

        }
        else
        {

            // The else branch sets the enabled colour, clickability and full arrow alpha
            // explicitly rather than relying on layout defaults.
            containerTitle.setEnabled(true);
            containerTitle.setTextColor(this.getResources().getColor(
                    R.color.mr_setting_enabled_item));
            premiumContainerView.setClickable(true);
            premiumContainerView.setEnabled(true);
            expandBtn.setAlpha(1f);

        }

        return contentView;
    }

    private void updateOrderInfo(Cursor cursor)
    {
        AppLog.debug(TAG, "UpdateView", "");

        // The loader sorts by dueDate DESC, so the first row is the order with the latest due
        // date; the caller only gets here when the cursor has at least one row.
        cursor.moveToFirst();

        // getColumnIndex returns -1 for a missing column, so these names must match the columns
        // the Orders provider returns.
        int titleIndex = cursor.getColumnIndex("productTitle");

        int startDateIndex = cursor.getColumnIndex("startDate");
        int endDateIndex = cursor.getColumnIndex("dueDate");

        titleView.setText(cursor.getString(titleIndex));

        // The two leading spaces separate the link from the product title, and the span starts
        // after them so that only the label is clickable. For example, a 10-character label gives
        // a 12-character text with the span covering offsets 2 to 12.
        String learnMoreLable = "  "
                + MusicRadioApp.getInstance().getString(R.string.mr_learn_more_label);

        Spannable learnMoreSpannable = Spannable.Factory.getInstance().newSpannable(learnMoreLable);

        learnMoreSpannable.setSpan(new LearnMoreSpan(), "  ".length(),
                learnMoreSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Appending keeps the span on the title, and LinkMovementMethod is what lets the
        // ClickableSpan receive taps.
        titleView.append(learnMoreSpannable);
        titleView.append(" ");
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        // Produces "<date label> <start> ~ <end>", with each raw date passed through
        // getFormattedDayString.
        String period = context.getString(R.string.mr_premiumuser_date) + " "
                + getFormattedDayString(cursor.getString(startDateIndex)) + " ~ "
                + getFormattedDayString(cursor.getString(endDateIndex));
        periodView.setText(period);

    }

    /**
     * Callbacks for the single order-status loader; onCreateLoader rejects any other id with an
     * IllegalArgumentException.
     */
    private LoaderManager.LoaderCallbacks<Cursor> orderLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            handleLoadFinished(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {

            if (id == R.id.mr_order_status_loader)
            {

                AppLog.debug(TAG, "onCreateLoader", "mr_order_status_loader ");

                // Only orders that have a product title and one of these two status codes are
                // loaded, ordered newest dueDate first.
                String statusSelection = "( orderStatus = '02' OR orderStatus = '04' )";

                AppLog.debug(TAG, "onCreateLoader", "selection : " + statusSelection);

                return new CursorLoader(context, RadioProviderContract.Orders.getContentUri(), null,
                        "productTitle NOT NULL AND " + statusSelection, null, "dueDate DESC");

            }
            else
            {
                throw new IllegalArgumentException("loader id not recognized: " + id);
            }

        }

        public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            int loaderId = loader.getId();

            AppLog.debug(TAG, "onLoadFinished", "");

            // A null or empty result leaves the view as it is, and no error is logged.
            if (loaderId == R.id.mr_order_status_loader && cursor != null && cursor.getCount() > 0)
            {
                updateOrderInfo(cursor);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            loader.getId();
            AppLog.debug(TAG, "onLoaderReset", "");

        }
    };

    @Override
    public void destroyView()
    {
        // Destroys the loader started in init, using the same Activity cast and loader id, so it
        // stops delivering results to this view.
        AppLog.debug(TAG, "destoryView", "");
        ((Activity) context).getLoaderManager().destroyLoader(R.id.mr_order_status_loader);
    }

    private OnClickListener clickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            AppLog.debug(TAG, "OnClickListener", "start : " + v.toString());
            getUserStatusViewController().startPurchase();

            LogSubmitter.getInstance(MusicRadioApp.getInstance().getApplicationContext()).submitLog("4060", "2166", null);
        }
    };

    /**
     * The underlined link appended to the title; tapping it plays a click sound, starts the
     * purchase flow and logs the same usage event as the click listener above.
     */
    private class LearnMoreSpan extends ClickableSpan
    {
        /**
         * Makes the link act only once per span instance: later taps are ignored, although each
         * updateOrderInfo call creates a new span.
         */
        private boolean clicked = false;

        public LearnMoreSpan()
        {

        }

        @Override
        public void onClick(View widget)
        {
            if (!clicked)
            {
                widget.playSoundEffect(SoundEffectConstants.CLICK);
                getUserStatusViewController().startPurchase();

                LogSubmitter.getInstance(MusicRadioApp.getInstance().getApplicationContext()).submitLog("4060", "2166", null);

                clicked = true;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // Replaces the default link styling with underlining only, so the text keeps its
            // normal colour.
            ds.setUnderlineText(true);
        }
    }

}
