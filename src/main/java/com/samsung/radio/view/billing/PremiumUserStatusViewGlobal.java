/*
 * Premium-user status panel that shows the current product title with a learn-more link appended,
 * the subscription period, and an expandable info section. updateStatus reads the first row of a
 * status cursor (title, start date, due date) into views found under contentView. It enables or
 * disables the container based on offline mode alone, without the playback-level check in
 * PremiumUserStatusView. updateProduct does nothing.
 */
package com.samsung.radio.view.billing;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.collapse.ExpandToggleListener;

public class PremiumUserStatusViewGlobal extends UserStatusView
{
    /** Logtag */
    private static final String TAG = PremiumUserStatusViewGlobal.class.getSimpleName();
    /** Subscription period text */
    private TextView periodView;
    /** Premium title */
    private TextView titleView;

    /**
     * Constructor
     * @param context Contextreference
     * @param billingView billing view
     */
    public PremiumUserStatusViewGlobal(Context context, View billingView)
    {
        super(context, billingView);
    }

    /**
     * Constructor
     * @param context Contextreference
     * @param attrs  attribute set
     */
    public PremiumUserStatusViewGlobal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context Contextreference
     * @param attrs  attribute set
     * @param defStyle style
     */
    public PremiumUserStatusViewGlobal(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_premiumuser_status_global;
    }

    @Override
    protected void updateStatus(Cursor cursor)
    {
        // A null or empty cursor returns early and leaves the previously shown text in place.
        if (cursor == null || cursor.getCount() <= 0)
        {
            Logger.debug(TAG, "inflateView", " cursor is null or count is 0");
            return;
        }

        cursor.moveToFirst();

        // titleView and periodView are fields, but they are looked up again on every update.
        titleView = (TextView) contentView.findViewById(R.id.mr_premium_title);

        periodView = (TextView) contentView.findViewById(R.id.mr_premium_period);

        View containerView = contentView.findViewById(R.id.premium_container);
        View infoContainerView = contentView.findViewById(R.id.mr_premium_info_container);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.mr_premium_expand_button);
        TextView containerTitleView = (TextView) contentView.findViewById(R.id.premium_container_title);

        // Only the first row is read; any further rows are ignored.
        int productTitleIdx = cursor.getColumnIndex("productTitle");
        int startDateIdx = cursor.getColumnIndex("startDate");
        int dueDateIdx = cursor.getColumnIndex("dueDate");

        // setText replaces the whole title, including a link appended by an earlier update, so
        // repeated updates do not stack learn-more labels.
        titleView.setText(cursor.getString(productTitleIdx));

        // A new toggle listener is installed on every update, replacing the previous one along
        // with its animating state.
        containerView.setOnClickListener(new ExpandToggleListener(context, infoContainerView,
                imageView));

        // Show and hide premium features depending on whether we're offline
        if (OfflineManager.getInstance().isOfflineMode()) {
            // When offline, the container title is greyed, the arrow is dimmed to 0.2 alpha, and
            // the container is disabled so taps do not toggle the info section.
            containerTitleView.setTextColor(getResources().getColor(R.color.mr_white_translucent_35_opercity));
            containerTitleView.setAlpha(59.0F);
            containerTitleView.setEnabled(false);
            containerTitleView.setClickable(false);
            containerView.setClickable(false);
            containerView.setEnabled(false);
            imageView.setAlpha(0.2F);
        }
        else {
            // When online, the container is re-enabled and the arrow is restored to full opacity,
            // undoing an earlier offline update.
            containerTitleView.setEnabled(true);
            containerTitleView.setTextColor(getResources().getColor(R.color.mr_setting_enabled_item));
            containerView.setClickable(true);
            containerView.setEnabled(true);
            imageView.setAlpha(1F);
        }

        // Add the learn more label
        String learnMoreLabel = "  " + MusicRadioApp.getAppContext()
                .getString(R.string.mr_learn_more_label);
        // The two spaces separate the link from the product title it is appended to.
        Spannable str = Spannable.Factory.getInstance().newSpannable(learnMoreLabel);
        // The span starts at offset 2. For example, a 10-character label becomes "  " plus label
        // (12 characters) with the span over 2..12, so the spaces are not clickable.
        str.setSpan(new LearnMoreSpan(), "  ".length(), str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.append(str);
        titleView.append(" ");
        // LinkMovementMethod lets the appended span receive taps on the title view.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        // The period reads as the date label, a space, then the start and due dates through
        // formatDate joined by " ~ ".
        String period = context.getString(R.string.mr_premiumuser_date) + " "
                + formatDate(cursor.getString(startDateIdx)) + " ~ "
                + formatDate(cursor.getString(dueDateIdx));
        periodView.setText(period);
        
    }

    @Override 
    protected void updateProduct(Cursor cursor)
    {
        // nop
    }
}
