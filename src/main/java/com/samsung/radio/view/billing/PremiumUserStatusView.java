/*
 * Status panel for premium users. updateStatus turns the layout's learn-more text into a tappable
 * link and makes the premium container toggle its info section open and closed. It greys out and
 * disables that container when the playback feature level is 2 and the app is offline. It reads
 * only views under contentView, which must exist before the call. updateProduct does nothing.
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

import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.collapse.ExpandToggleListener;
import com.samsung.radio.view.widget.SubscriptionListView;

/**
 * Status view for Premium user
 * 
 */
public class PremiumUserStatusView extends UserStatusView
{
    /** Log tag */
    private static final String TAG = PremiumUserStatusView.class.getSimpleName();

    /**
     * Constructor
     * 
     * @param context Contextreference
     * @param billingView billing view
     */
    public PremiumUserStatusView(Context context, View billingView)
    {
        super(context, billingView);
    }

    /**
     * Constructor
     * 
     * @param context Contextreference
     * @param attrs attribute set
     */
    public PremiumUserStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor
     * 
     * @param context Contextreference
     * @param attrs attribute set
     * @param defStyle style
     */
    public PremiumUserStatusView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_premiumuser_status;
    }

    @Override
    protected void updateStatus(Cursor cursor)
    {
        Logger.debug(TAG, "UpdateSubscriptionStatus", "");

        // The cursor is only positioned, not read. It must be non-null, because moveToFirst is
        // called without a check.
        cursor.moveToFirst();

        // date info view
        SubscriptionListView datesView = (SubscriptionListView) contentView.findViewById(R.id.mr_subs_title_expiration);

        // Add the learn more label
        TextView learnMoreText = (TextView) contentView.findViewById(R.id.mr_learn_more);
        // The view's existing text is wrapped whole, with the span over 0..length, so the entire
        // label is the link. The other status views append a space-prefixed label instead.
        Spannable str = Spannable.Factory.getInstance().newSpannable(learnMoreText.getText());
        str.setSpan(new LearnMoreSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        learnMoreText.setText(str);
        learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());

        View containerView = contentView.findViewById(R.id.premium_container);
        View infoContainerView = contentView.findViewById(R.id.mr_premium_info_container);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.mr_premium_expand_button);
        TextView titleView = (TextView) contentView.findViewById(R.id.premium_container_title);

        // The expand arrow is made visible on every update.
        imageView.setVisibility(View.VISIBLE);
        // ExpandToggleListener switches infoContainerView between GONE and visible with a height
        // animation and swaps the arrow image.
        containerView.setOnClickListener(new ExpandToggleListener(context, infoContainerView, imageView));

        // Show and hide premium features depending on the playback feature
        // level and whether we're offline
        if (OfflineManager.getInstance().isPlaybackFeatureLevel(2)
                && OfflineManager.getInstance().isOfflineMode())
        {
            // Both conditions must hold for this branch. A disabled container does not deliver
            // clicks to the toggle listener, so the info section cannot be opened.
            titleView.setTextColor(getResources().getColor(R.color.mr_white_translucent_35_opercity));
            titleView.setAlpha(59.0F);
            titleView.setEnabled(false);
            titleView.setClickable(false);
            containerView.setClickable(false);
            containerView.setEnabled(false);
        }
        else
        {
            // Each update re-evaluates the condition, so leaving offline mode or changing level
            // re-enables the toggle on the next update.
            titleView.setEnabled(true);
            titleView.setTextColor(getResources().getColor(R.color.mr_setting_enabled_item));
            containerView.setClickable(true);
            containerView.setEnabled(true);
        }

    }

    @Override
    protected void updateProduct(final Cursor cursor)
    {
        // nop
    }
}
