package com.samsung.radio.view.billing;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.GoPremiumFragment;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

/**
 * <p>
 * Root view class for User Status view. Handling user associated views here. From Premium/Voucher user, premium/voucher
 * user info should be fetched from DB. Fetch user status and price from product list in this modules.
 * {@link MusicRadioRemoteClient} will be called to refresh product list.
 * </p>
 *
 */
public abstract class UserStatusView extends LinearLayout implements ServiceConnection {
    /**
     * Log tag; it takes the simple class name, so it follows a rename.
     */
    private static final String TAG = UserStatusView.class.getSimpleName();

    /**
     * Reference of parent view to communicate with parent
     */
    protected UserStatusContainerView container = null;

    protected View contentView;

    protected Context context;

    protected MusicRadioRemoteClient serviceConnector = null;

    /**
     * Constructor used by the container. The view must be a UserStatusContainerView, or the cast
     * throws ClassCastException.
     */
    public UserStatusView(final Context context, View v) {
        super(context);

        this.container = (UserStatusContainerView) v;
        this.context = context;
    }

    public UserStatusView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * This constructor leaves context null, so init2 and inflateView would fail on a view created
     * this way.
     */
    public UserStatusView(final Context context, AttributeSet attr) {
        super(context, attr, 0);
    }

    /**
     * Init. this class
     */
    public void init2() {
        Logger.debug(TAG, "init()", this.toString());

        // Register as service listener
        serviceConnector = MusicRadioRemoteClient.getInstance(context);
        serviceConnector.bindService2(this);

        // Secondly, load data from DB
        /** load SUBSCRIBE/VOUCHER status by contentResolver query cursor first */
        ((Activity) context).getLoaderManager().initLoader(R.id.mr_order_active_list_loader, null,
                loaderCallbacks);

        /** load product list Cursor to update price first */
        ((Activity) context).getLoaderManager().initLoader(R.id.mr_get_product_list, null,
                loaderCallbacks);

    }

    /**
     * Inflate user status layout from {@link #getUserStatusLayout()}, which must be overridden by sub classes.
     *
     * @return the inflated view
     */
    protected View inflateView() {
        Logger.debug(TAG, "inflateView", " : " + this.toString());
        // The layout is attached to this view's parent. Because attachToRoot is then true, the
        // returned view is that parent rather than the layout root, and the container adds it to
        // itself.
        contentView = LayoutInflater.from(context).inflate(getUserStatusLayout(), (ViewGroup) getParent());
        return contentView;
    }

    protected abstract int getUserStatusLayout();

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            handleLoadFinished(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;

            if (id == R.id.mr_order_active_list_loader) {
                Logger.debug(TAG, "onCreateLoader", "mr_order_active_list_loader ");

		// Subclasses may narrow the status filter by overriding getOrderStatusQuery. The result is
		// ANDed after the product-title test.
		String selection = getOrderStatusQuery();
                Logger.debug(TAG, "onCreateLoader", "selection : " + selection);

                loader =
                        new CursorLoader(context, RadioContract.Subscription.getUri(), null,
                                "productTitle NOT NULL AND " + selection, null, "dueDate DESC");

            } else if (id == R.id.mr_get_product_list) {
                Logger.debug(TAG, "onCreateLoader", "mr_get_product_list_order ");
                loader = new CursorLoader((Activity) context, RadioContract.Product.getUri(), null, null, null, null);

            } else {
                throw new IllegalArgumentException("loader id not recognized: " + id);
            }

            return loader;
        }

        public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
            int loaderId = loader.getId();
            Logger.debug(TAG, "onLoadFinished", "id : " + loader.getId());

            // A null status cursor is only logged. An empty one is still passed on, so
            // updateStatus must handle count 0.
            if (loaderId == R.id.mr_order_active_list_loader) {
                if (data != null) {
                    UserStatusView.this.updateStatus(data);
                } else {
                    Logger.error(TAG, "onLoadFinished", "mr_order_active_list_loader  cusor is null");
                }
            } else if (loaderId == R.id.mr_get_product_list) {
                // updateProduct is reached only with a non-empty cursor, so subclasses may read
                // the first row without checking.
                if (data != null && data.getCount() > 0) {
                    UserStatusView.this.updateProduct(data);
                } else {
                    Logger.error(TAG, "onLoadFinished", "mr_get_product_list cursor count is 0 or cusor is null");
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            loader.getId();
            Logger.debug(TAG, "onLoaderReset", "");
        }
    };

    /**
     * @return SUBSCRIPTION and VOUCHER status query
     */
    protected String getOrderStatusQuery() {
        // Statuses 02 and 04. The same values are used for the cancel/undo button.
        return "( orderStatus = '02' OR orderStatus = '04' )";
    }

    /**
     * Update user status view based on retrieved cursor from db
     *
     * @param data
     *            cursor containing ORDER_STATUS ,START_DATE,DUE_DATE
     */
    protected abstract void updateStatus(Cursor data);

    /**
     * Refresh Product item views
     *
     * @param data
     *            cursor containing product information
     */
    protected abstract void updateProduct(Cursor data);

    /**
     * Get yyyy.mm.dd for date string
     */
    protected String formatDate(String date) {
        // Keeps the part before the first space and swaps '-' for '.', e.g. "2015-03-07 10:00:00"
        // becomes "2015.03.07". A null date stays null.
        return date != null ? date.split(" ")[0].replace("-", ".") : null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(TAG, "onServiceConnected", "component - " + name);

        // if offline mode, don't call getProductList
        if (!OfflineManager.getInstance().isOfflineMode()) {
            // A -1 argument is passed, and the call is skipped entirely in offline mode.
            serviceConnector.getProductList(-1);
        } else {
            Logger.error(TAG, "onServiceConnected", "offline mode , doesn't call getProductList");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug(TAG, "onServiceDisconnected", "");
    }

    /**
     * Should be called when UserStatusView is detached from window
     */
    public void destroy() {
        Logger.debug(TAG, "destoryView", "unbind service");

        if (serviceConnector != null) {
            serviceConnector.unbindService2(this);
            serviceConnector = null;
        }

        ((Activity) context).getLoaderManager().destroyLoader(R.id.mr_order_active_list_loader);
        ((Activity) context).getLoaderManager().destroyLoader(R.id.mr_get_product_list);
    }

    /**
     * "Learn more" link that opens the Go Premium page and ignores further clicks for 3 seconds.
     */
    protected class LearnMoreSpan extends ClickableSpan {

        /**
         * Set for 3 seconds after a click, so repeated taps do not open the page more than once.
         */
        private boolean clickLocked = false;

        public LearnMoreSpan() {
        }

        @Override
        public void onClick(final View widget) {
            Logger.debug(TAG, "mLeanMore", UserStatusView.this.toString()+ ", " + this.toString());

            // Ignore clicks until the lock is released
            if (clickLocked) return;
            clickLocked = true;

            // The Handler binds to the calling thread's Looper, which here is the UI thread that
            // runs onClick.
            new Handler() {
                public void handleMessage(android.os.Message msg) {
                    clickLocked = false;
                }
            }.sendMessageDelayed(android.os.Message.obtain(), 3 * 1000L);

            Logger.debug(TAG, "LearnMore", " clicked");
            widget.playSoundEffect(SoundEffectConstants.CLICK);

            openGoPremium();

            AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                    .logClickEvent("4060", "2166", null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    }

    /**
     * Open Go Premium page
     */
    public void openGoPremium() {
        // Assumes a fragment tagged "SETTINGS_FRAGMENT_TAG" is present; if the lookup returns
        // null, the next line throws NullPointerException.
        SettingsFragment settings =
                (SettingsFragment) ((Activity) context).getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG");
        settings.moveToOtherFragmentInDrawer(GoPremiumFragment.getFragment(), "GO_PREMIUM_FRAGMENT");
    }
}
