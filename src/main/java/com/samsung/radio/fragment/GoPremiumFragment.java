/*
 * Shows the drawer page for premium subscription. onCreateView picks the title, the visible
 * sections and an optional subscription button from the country feature and the user's service
 * type. It then starts cursor loaders for product benefits and, when allowed, for products.
 * setTitlebyFeature must run before the loaders start, because it sets mDisplyProductItem, which
 * decides whether the product loader runs. The loader callbacks fill the benefits adapter and
 * build or refresh one ProductItemView. When the music service connects, the fragment requests the
 * product list unless the app is offline.
 */
package com.samsung.radio.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.KRFeature;
import com.samsung.radio.fragment.subscription.PremiumInfoListAdapter;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.view.billing.MultiProductItemView;
import com.samsung.radio.view.billing.ProductItemView;
import com.samsung.radio.view.billing.SingleProductItemView;
import com.samsung.radio.view.collapse.ExpandToggleListener;
import com.samsung.radio.view.widget.RadioNotScrollListView;
import com.samsung.radio.view.widget.SubscriptionListView;

/**
 * Global menu fragment
 */
public class GoPremiumFragment extends SpawnableDrawerFragment {
    private final String LOG_TAG = "GoPremiumFragment";
    public static final String FRAGMENT_TAG = "GO_PREMIUM_FRAGMENT";
    public final static String ORDER_TYPE_POS = "POS";
    public static final String ORDER_TYPE_SUB = "SUB";

    /**
     * Set by setTitlebyFeature from the user's service type: false for service type "1", true
     * otherwise; read once in onCreateView.
     */
    protected boolean mDisplyProductItem;
    protected Context mContext;
    private View mRootView;
    /**
     * Built on the first non-empty product cursor and then updated in place; cleared in
     * onDestroyView so the next view builds a fresh one.
     */
    private ProductItemView mProductView;
    private PremiumInfoListAdapter mInfoListAdapter;

    /**
     * One callback object serves both loaders, which are told apart by their resource IDs.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int index, Bundle args) {
            CursorLoader cursorLoader = null;
            if (index == R.id.mr_get_product_list) {
                Logger.debug(LOG_TAG, "onCreateLoader", "mr_get_product_list_order ");
                cursorLoader = new CursorLoader(getActivity(), RadioContract.Product.getUri(), null, null, null, null);

            } else if (index == R.id.mr_get_product_info_list) {
                cursorLoader = new CursorLoader(getActivity(), RadioContract.ProductInfo2.getUri(), null, null, null, null);
            } else {
                // Any other loader ID is rejected, so new loaders need a branch here.
                throw new IllegalArgumentException("loader id not recognized: " + index);
            }

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            int index = loader.getId();
            Logger.debug(LOG_TAG, "onLoadFinished", String.valueOf(index));

            // A null or empty cursor returns early, so the loading indicator stays up until some
            // loader delivers rows or the fragment detaches.
            if (cursor == null || cursor.getCount() <= 0) {
                return;
            }

            if (index == R.id.mr_get_product_list) {
                showLoading(false);
                UpdateProductItem(cursor);
            } else if (index == R.id.mr_get_product_info_list) {
                showLoading(false);
                updatePremiumInfo(cursor);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            int index = loader.getId();
            Logger.debug(LOG_TAG, "onLoaderReset", "");

            if (index == R.id.mr_get_product_list) {
            } else if (index == R.id.mr_get_product_info_list) {
                mInfoListAdapter.swapCursor(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(LOG_TAG, "onCreate", getTag());
        // Kept from onCreate so UpdateProductItem can build product views later.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.debug(LOG_TAG, "onCreateView", "onCreateView container: " + container);

        // Hidden again by the first non-empty load or by onDetach.
        showLoading(true);

        View rootView = inflater.inflate(R.layout.mr_fragment_go_premium, container, false);

        // Stored before UpdateSubscription, UpdateProductItem and updatePremiumInfo run, since
        // they all look views up through it.
        mRootView = rootView;
        
        TextView titleView = (TextView) rootView.findViewById(R.id.mr_drawer_title);
        // Also sets mDisplyProductItem, which the loader start below depends on.
        setTitlebyFeature(titleView);

        View subscriptionContainer = rootView.findViewById(R.id.mr_my_subscription_title_container);
        SubscriptionListView subscriptionList = (SubscriptionListView) rootView
                .findViewById(R.id.mr_subscription_list);
        LinearLayout subscriptionListArea = (LinearLayout) rootView
                .findViewById(R.id.subscription_area);
        ImageView subscriptionTitleExpandButton = (ImageView) rootView
                .findViewById(R.id.mr_my_subscription_title_expand_button);
        subscriptionContainer.setOnClickListener(new ExpandToggleListener(getActivity(),
                subscriptionListArea, subscriptionTitleExpandButton));
        TextView goToPremiumTV = (TextView) rootView.findViewById(R.id.mr_subscribe_to_premium_desc);
        // Init the infoTitle container view and list view
        View infoTitleContainer = rootView.findViewById(R.id.mr_product_information_title_container);
        ImageView infoTitleExpandButton = (ImageView) rootView
                .findViewById(R.id.mr_product_information_title_expand_button);
        RadioNotScrollListView premiumInfoList = (RadioNotScrollListView) rootView
                .findViewById(R.id.premium_info_list);
        // Starts with no cursor; rows appear when the info loader finishes and updatePremiumInfo
        // hands over its cursor.
        mInfoListAdapter = new PremiumInfoListAdapter(getActivity(), null, 0, R.layout.mr_premium_benefits);
        premiumInfoList.setAdapter(mInfoListAdapter);
        View productInfoListArea = rootView
                .findViewById(R.id.llproduct_info_list);

        infoTitleContainer.setOnClickListener(new ExpandToggleListener(getActivity(),
                productInfoListArea, infoTitleExpandButton));

        // Under the KR feature the expandable benefits section is shown and the plain premium
        // description is hidden; elsewhere it is the other way round.
        if (MusicRadioFeature.getInstance().getCountryFeature() instanceof KRFeature) {
            infoTitleContainer.setVisibility(View.VISIBLE);
            goToPremiumTV.setVisibility(View.GONE);
        } else {
            infoTitleContainer.setVisibility(View.GONE);
            goToPremiumTV.setVisibility(View.VISIBLE);
        }

        UpdateSubscription();

        // The benefits loader always starts; the product loader starts only for users whose
        // service type is not "1".
        getLoaderManager().initLoader(R.id.mr_get_product_info_list, null, mLoaderCallback);

        if (mDisplyProductItem) {
            getLoaderManager().initLoader(R.id.mr_get_product_list, null, mLoaderCallback);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(LOG_TAG, "onDestroyView", "");

        // Dropping the product view makes the next onCreateView rebuild it into the new layout,
        // not update views from the old one.
        mProductView = null;
    }

    public void moveToOtherFragmentInDrawer(Fragment pageInstance, String tag) {
        showFragmentInDrawer(pageInstance, tag);
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // Returns null, so this page registers no service result callback.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Makes sure the loading indicator does not outlive the page.
        showLoading(false);
    }

    /**
     * Shows a generic server error toast and closes the drawer; the error code does not change the
     * message.
     */
    protected void handleServerError(int errorCode) {

        ToastHelper.showResourceToast(getActivity(), R.string.mr_server_error_try_later, Toast.LENGTH_LONG);

        MusicRadioMainActivity activeActivity = (MusicRadioMainActivity) getActivity();
        activeActivity.setDrawerOpen(false);
    }

    private void UpdateSubscription() {
        ViewStub stub1 = (ViewStub) mRootView.findViewById(R.id.bt_updateSubscription_1);
        ViewStub stub2 = (ViewStub) mRootView.findViewById(R.id.bt_updateSubscription_2);

        // A ViewStub inflates only once, so this depends on running against the freshly inflated
        // root; the KR feature picks the first stub, other features the second.
        if (getUserType().equals("1")) {

            if (MusicRadioFeature.getInstance().getCountryFeature() instanceof KRFeature) {
                stub1.inflate();
                Logger.debug(LOG_TAG, "UpdateSubscription", "inflate kr");
            } else {
                stub2.inflate();
                Logger.debug(LOG_TAG, "UpdateSubscription", "inflate global");
            }

        }
    }

    private void UpdateProductItem(Cursor cursor) {
        Logger.info(LOG_TAG, "UpdateProductItem", "product count is " + cursor.getCount());

        // The product container and its divider are hidden for an empty cursor and shown when a
        // product view is first attached.
        LinearLayout unionLay = (LinearLayout) mRootView.findViewById(R.id.mr_productItem);
        View line = mRootView.findViewById(R.id.mr_header_divider_line_1);

        if (cursor == null || cursor.getCount() == 0) {
            unionLay.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            return;
        }

        // For the first cursor, the feature picks a multi-product view (KR) or a single-product
        // view, and it replaces whatever the container held. Later cursors only refresh that view.
        if (mProductView == null) {
            if (MusicRadioFeature.getInstance().getCountryFeature() instanceof KRFeature) {
                mProductView = new MultiProductItemView(mContext, "4091", "2167");
            } else {
                mProductView = new SingleProductItemView(mContext, "4091", "2167");
            }

            unionLay.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

            // attach the product item view and show it
            unionLay.removeAllViews();
            unionLay.addView(mProductView.bindCursor(cursor));
        } else {
            mProductView.updateProductItem(cursor);
        }
    }

    private void updatePremiumInfo(Cursor cursor) {
        // The page body becomes visible only once benefit rows have arrived.
        View body = mRootView.findViewById(R.id.go_premium_body);
        body.setVisibility(View.VISIBLE);
        mInfoListAdapter.changeCursor(cursor);
        mInfoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        Logger.info(LOG_TAG, "onServiceConnected", "component - " + name);
        // Connections from any service other than MusicRadioService or MusicRadioRemoteClient are
        // ignored after the superclass has handled them.
        if (name == null
                || (!name.getClassName().equals(MusicRadioService.class.getName()) && !name
                        .getClassName().equals(MusicRadioRemoteClient.class.getName()))) {
            return;
        }

        if (mMusicRadioServiceHelper != null) {
            // In offline mode the product list is not requested and only an error is logged.
            if (!OfflineManager.getInstance().isOfflineMode()) {
                mMusicRadioServiceHelper.getProductList(mMusicServiceAppID);
            } else {
                Logger.error(LOG_TAG, "onServiceConnected",
                        "offline mode , doesn't call getProductList");
            }
        } else {
            Logger.error(LOG_TAG, "onServiceConnected", "mMusicRadioServiceHelper is null");
        }
    }

    private String getUserType() {
        String userType;
        UserInfo info = SamsungLogin.getInstance().getUserInfo();
        if (info == null) {
            Logger.error(LOG_TAG, "getUserType", "UserInfo is NULL");
            // With no logged-in user info, "-1" is returned so that callers comparing with "1"
            // take the non-basic path instead of failing.
            userType = "-1";
        } else {
            userType = info.getServiceType();
        }

        return userType;
    }

    private void setTitlebyFeature(TextView titleView) {
        boolean isBasicUser = false;
        if (getUserType().equals("1")) {
            mDisplyProductItem = false;
            isBasicUser = true;
        } else {
            mDisplyProductItem = true;
        }
        
        if (MusicRadioFeature.getInstance().getCountryFeature() instanceof KRFeature) {
            // Under the KR feature the app name is formatted into the subscribe string, and any
            // compound icon is removed.
            titleView.setText(String.format(
                            MusicRadioApp.getAppContext().getString(R.string.mr_setting_subscribe_menu),
                            MusicRadioApp.getAppContext().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)))
                            );
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // Elsewhere, users with service type "1" get a title formatted with the app name, and
            // others get the plain go-premium text. Both get the premium icon at the global menu
            // icon size.
            if (isBasicUser) {
                titleView.setText(String.format(
                        getString(R.string.mr_milk_premium),
                        getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));
            } else {
                titleView.setText(getString(R.string.mr_go_premium_menu_item));
            }
            int mIconSize = (int) getActivity().getResources().getDimension(R.dimen.mr_global_menu_drawable_width);
            Drawable premium_icon = getResources().getDrawable(R.drawable.icn_global_premium);
            premium_icon.setBounds(0, 0, mIconSize, mIconSize);
            titleView.setCompoundDrawables(premium_icon, null, null, null);
        }

    }

    /**
     * Returns a new instance each call; the drawer shows it under FRAGMENT_TAG.
     */
    public static Fragment getFragment() {
        return new GoPremiumFragment();
    }
}
