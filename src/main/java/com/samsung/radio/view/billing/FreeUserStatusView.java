/*
 * Shows the free-user status panel: it inflates a fixed layout into the parent, fills the message
 * and upgrade button with the app name, and starts the purchase flow from the button. No cursor
 * data is read, so init builds the view straight away with a null cursor. A button tap first asks
 * the controller to start the purchase and then submits a usage log entry.
 */
package com.samsung.radio.view.billing;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.AppLog;
import com.samsung.radio.submitlog.LogSubmitter;

/**
 * User status view for free user
 */
public class FreeUserStatusView extends UserStatusView
{
    private static final String TAG = FreeUserStatusView.class.getSimpleName();

    public FreeUserStatusView(Context context, View parent)
    {
        super(context, parent);
    }

    public FreeUserStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FreeUserStatusView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void init()
    {
        AppLog.debug(TAG, "init()", this.toString());
        // Passes no cursor, and inflateView in this class never reads its argument, because the
        // free layout shows only fixed text.
        updateView(null);
    }

    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_freeuser_status;
    }

    @Override
    protected View inflateView(Cursor cursor)
    {
        AppLog.debug(TAG, "inflateView", "FreeUserStatusView");
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because a non-null root is given, the layout is attached to the parent and the parent
        // itself is returned, so the lookups below search the whole parent.
        View view = inflater.inflate(getUserStatusLayout(), (ViewGroup) getParent());

        TextView freeUserMsg = (TextView) view.findViewById(R.id.mr_freeuser_msg);
        // The message resource is a format string whose placeholder is filled with the app name,
        // looked up through MusicRadioFeature's resource-id mapping.
        freeUserMsg.setText(String.format(getResources().getString(R.string.mr_freeuser_msg),
                getResources().getString(MusicRadioFeature.getInstance().getStringResId(R.string.mr_app_name))));

        Button upgradeBtn = (Button) view.findViewById(R.id.mr_btn_subscribe_to_premium);

        // set string to upgradeBtn
        upgradeBtn.setText(String.format(context.getString(R.string.mr_freeuser_btn),
                context.getString(MusicRadioFeature.getInstance().getStringResId(R.string.mr_app_name))));

        // button listener
        upgradeBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The purchase is started first, then the usage event is logged using the
                // application context rather than this view's context.
                getUserStatusViewController().startPurchase();

                // submit usage log
                LogSubmitter.getInstance(MusicRadioApp.getInstance().getApplicationContext()).submitLog("4060", "2165", null);
            }
        });

        return view;
    }

}
