/*
 * Shows the voucher-user status panel from the user's order data. init only starts a cursor loader
 * over the Orders provider. When the loader returns rows, handleLoadFinished passes the cursor to
 * updateView, and inflateView reads the voucher period from the first row. inflateView also wires
 * the upgrade button to the purchase flow and greys out the container title in restricted offline
 * mode. A null or empty result is logged as an error and no view is built.
 */
package com.samsung.radio.view.billing;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.AppLog;
import com.samsung.radio.provider.RadioProviderContract;
import com.samsung.radio.offline.OfflineManager;

/**
 * User status view for voucher user
 */
public class VoucherUserStatusView extends UserStatusView
{
    private static final String TAG = VoucherUserStatusView.class.getSimpleName();
    /**
     * Set in init from getContext(); inflateView and the loader callbacks read it, so init must
     * run before them.
     */
    private Context context;

    public VoucherUserStatusView(Context context, View parent)
    {
        super(context, parent);
    }

    public VoucherUserStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VoucherUserStatusView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void init()
    {
        AppLog.debug(TAG, "init()", this.toString());
        // There is no updateView call here; the view is built only from handleLoadFinished once
        // the loader returns rows.
        context = getContext();

        ((Activity) context).getLoaderManager().initLoader(R.id.mr_order_status_loader, null,
                orderLoaderCallbacks);
    }

    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_voucheruser_status;
    }

    @Override
    protected View inflateView(Cursor cursor)
    {
        AppLog.debug(TAG, "inflateView", "VoucherUserStatusView");

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root the layout is attached to the parent and the parent is returned, so
        // the lookups below search the whole parent.
        View contentView = inflater.inflate(getUserStatusLayout(), (ViewGroup) getParent());


        Button upgradeBtn = (Button) contentView.findViewById(R.id.mr_btn_upgrade_to_premium);

        // Requires a cursor with at least one row, which handleLoadFinished checks before calling
        // updateView. Rows are sorted by dueDate DESC, so the first row holds the latest due date.
        cursor.moveToFirst();

        int startDateIndex = cursor.getColumnIndex("startDate");
        int endDateIndex = cursor.getColumnIndex("dueDate");

        // Builds "<date label> <start> ~ <end>", with each date formatted by
        // getFormattedDayString; a missing column yields index -1 for the lookups above.
        String period = context.getString(R.string.mr_premiumuser_date) + " "
                + getFormattedDayString(cursor.getString(startDateIndex)) + " ~ "
                + getFormattedDayString(cursor.getString(endDateIndex));

        TextView voucherPeriod = (TextView) contentView.findViewById(R.id.mr_voucher_period);
        voucherPeriod.setText(period);

        // button listener
        upgradeBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Unlike the free view's button, this one starts the purchase without submitting a
                // usage log.
                getUserStatusViewController().startPurchase();
            }
        });
        
        TextView containerTitle = (TextView)contentView.findViewById(R.id.voucher_container_title);
        //set enabled state of menus
        if(OfflineManager.getInstance().isRestricted(2) && OfflineManager.getInstance().isOfflineMode())
        {
            // In restricted offline mode only the title is greyed out and made unclickable; the
            // upgrade button keeps its listener.
            containerTitle.setTextColor(this.getResources().getColor(
                    R.color.mr_white_translucent_35_opercity));
            containerTitle.setAlpha(59f);
            containerTitle.setEnabled(false);
            containerTitle.setClickable(false);
            
        }
        else
        {

            containerTitle.setEnabled(true);
            containerTitle.setTextColor(this.getResources().getColor(R.color.mr_setting_enabled_item));

        }

        return contentView;
    }
    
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

                // Only the single status code '02' counts here, productTitle must be set, and
                // results come newest dueDate first.
                String statusSelection = "( orderStatus = '02' )";

                AppLog.debug(TAG, "onCreateLoader", "selection : " + statusSelection);

                return new CursorLoader(context, RadioProviderContract.Orders.getContentUri(), null,
                        "productTitle NOT NULL AND " + statusSelection, null,
                        "dueDate DESC");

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

            if (loaderId == R.id.mr_order_status_loader)
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    updateView(cursor);
                }
                else
                {
                    // A null or empty result is logged as an error, and updateView is not called,
                    // so no view is built.
                    AppLog.error(TAG, "onLoadFinished", "cursor count is 0 or cusor is null");
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            loader.getId();
            AppLog.debug(TAG, "onLoaderReset", "");

        }
    };
}
