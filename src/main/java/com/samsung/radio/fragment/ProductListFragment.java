/*
 * Shows the subscription products screen as two collapsible sections, products with their pricing
 * options and product information, both empty until the bound music service answers. Once the
 * service connects the fragment requests the product list, and the reply reaches onServiceResult
 * through a callback stub, which checks it and fills both adapters. A tap on a price row in
 * ProductListAdapter comes back to getPaymentData, which starts a purchase through
 * BillingDataFactory, while a payment-data reply goes to a new BillingManager. createView has to
 * run before any reply arrives, because onServiceResult writes into the adapters it creates.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.billing.samsungbillling.PaymentData;
import com.samsung.radio.billing.samsungbillling.BillingManager;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.subscription.ProductInfoListAdapter;
import com.samsung.radio.fragment.subscription.ProductListAdapter;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.CategoryList;
import com.samsung.radio.model.PricingType;
import com.samsung.radio.model.ProductDisplayItem;
import com.samsung.radio.model.ProductList;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.view.collapse.ExpandToggleListener;
import com.samsung.radio.view.widget.RadioNotScrollListView;
import com.samsung.radio.view.widget.SubscriptionListView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * LOG_TAG, showLoading, handleServerError, mMusicRadioServiceHelper and mMusicServiceAppID are not
 * declared here and are inherited.
 */
public class ProductListFragment extends PremiumDetailFragment
{
    private SubscriptionListView mMySubscriptionList;
    private View mInfoListView;
    private View mProductInformationList;

    private ProductListAdapter mAdapter;
    private ProductInfoListAdapter mInfoAdapter;

    /**
     * Stays true until the first global layout has run, so the subscription list's height is
     * pinned and the list hidden exactly once.
     */
    private boolean mIsFirstLayout = true;

    @Override
    protected int getLayout()
    {
        return R.layout.mr_fragment_productlist;
    }

    @Override
    protected View createView(View view, LayoutInflater inflater)
    {
        Logger.debug(LOG_TAG, "createView", this.toString());

        TextView drawerTitle = (TextView) view.findViewById(R.id.mr_drawer_title);
        // The menu string is a format pattern whose placeholder gets the app name; the name's
        // resource ID first goes through MusicRadioFeature.mapResourceId, so the title shows
        // whatever string that mapping returns.
        drawerTitle.setText(String.format(MusicRadioApp.getAppContext().getString(R.string.mr_setting_subscribe_menu),
                MusicRadioApp.getAppContext().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));

        View mySubscriptionTitleContainer = view.findViewById(R.id.mr_my_subscription_title_container);
        mMySubscriptionList = (SubscriptionListView) view.findViewById(R.id.mr_subscription_list);
        // The subscription section starts collapsed, and tapping its title container toggles it
        // along with the arrow image.
        mMySubscriptionList.setExpanded(false);
        ImageView mySubscriptionTitleExpandView = (ImageView) view
                .findViewById(R.id.mr_my_subscription_title_expand_button);
        mySubscriptionTitleContainer.setOnClickListener(new ExpandToggleListener(getActivity(),
                mMySubscriptionList, mySubscriptionTitleExpandView));
        mMySubscriptionList.getParent();

        RadioNotScrollListView subscriptionList = (RadioNotScrollListView) view.findViewById(R.id.subscription_list);
        // Starts with no products, because null becomes an empty list inside the adapter, and
        // receives this fragment so price rows can call getPaymentData.
        mAdapter = new ProductListAdapter(getActivity(), inflater, null, this);
        subscriptionList.setAdapter(mAdapter);

        View productInformationTitleContainer = view.findViewById(R.id.mr_product_information_title_container);
        ImageView productInformationTitleExpandView = (ImageView) view
                .findViewById(R.id.mr_product_information_title_expand_button);
        RadioNotScrollListView productInfoList = (RadioNotScrollListView) view.findViewById(R.id.product_info_list);
        mInfoAdapter = new ProductInfoListAdapter(getActivity(), inflater, null);
        productInfoList.setAdapter(mInfoAdapter);
        mInfoListView = view.findViewById(R.id.llproduct_info_list);
        // The toggle expands and collapses the llproduct_info_list container rather than the list
        // view itself.
        productInformationTitleContainer.setOnClickListener(new ExpandToggleListener(getActivity(), mInfoListView,
                productInformationTitleExpandView));
        ViewTreeObserver observer = view.getViewTreeObserver();
        // On the first layout pass the subscription list has been measured while visible; its
        // height is copied into its layout params as a fixed value before it is set to GONE, so
        // the hidden view keeps that explicit height.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (mIsFirstLayout)
                {
                    View[] list = { mMySubscriptionList };
                    for (View v : list)
                    {
                        int height = v.getHeight();
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.height = height;
                        v.setLayoutParams(lp);
                        v.setVisibility(View.GONE);
                    }

                    // Every later layout pass skips the block; the listener stays registered and
                    // does nothing.
                    mIsFirstLayout = false;
                }
            }
        });
        return view;
    }

    /**
     * Requests the product list only when the connected component is MusicRadioService or
     * MusicRadioRemoteClient; the answer arrives later through mMusicServiceResult.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        super.onServiceConnected(className, service);
        Logger.info(LOG_TAG, "onServiceConnected", "component - " + className);

        if (className != null
                && (className.getClassName().equals(MusicRadioService.class.getName()) || className.getClassName()
                        .equals(MusicRadioRemoteClient.class.getName())))
        {
            if (mMusicRadioServiceHelper != null)
                mMusicRadioServiceHelper.getProductList(mMusicServiceAppID);
            else
                Logger.error(LOG_TAG, "onServiceConnected", "mMusicRadioServiceHelper is null");
        }
    }

    @Override
    protected void attach(Activity activity)
    {

    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult()
    {
        return mMusicServiceResult;
    }

    /**
     * Forwards each service result unchanged to onServiceResult.
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub()
    {
        @Override
        public void onMusicServiceResult(int appID, int reqType, Intent object)
        {
            onServiceResult(appID, reqType, object);
        }
    };

    /**
     * Checks a reply in a fixed order: a null Intent, then a responseType other than 0, then a
     * missing payload; each failure calls handleServerError(0) and stops. A reply with no
     * responseType extra reads as -1 and counts as a failure.
     */
    public void onServiceResult(int appID, int reqType, Intent object)
    {
        Logger.debug(LOG_TAG, "onServiceResult", "reqType : " + reqType);
        // Hidden first so every exit, including the error returns, clears the loading indicator.
        showLoading(false);

        if (null == object)
        {
            // show error message
            Logger.error(LOG_TAG, "onServiceResult", "object is null!!");
            handleServerError(0);
            return;
        }

        int result = object.getIntExtra("responseType", -1);
        if (result != 0)
        {
            // show failed message
            Logger.error(LOG_TAG, "onServiceResult", "result is " + result);
            handleServerError(0);
            return;
        }

        // Request types other than 901 and 902 pass through with nothing done.
        switch (reqType)
        {
        case 901:
        {
            showLoading(false);
            ProductDisplayItem productList = object.getParcelableExtra("responseData");
            if (productList == null)
            {
                handleServerError(0);
                Logger.error(LOG_TAG, "onServiceResult", "ProductDisplayItem is null");
                break;
            }

            ArrayList<CategoryList> productCategoryList = productList.getCategoryLists();
            if (productCategoryList == null)
            {
                handleServerError(0);
                Logger.error(LOG_TAG, "onServiceResult", "CategoryList is null");
                break;
            }

            // Only the first category's products are shown; the information rows come from the
            // ProductDisplayItem itself.
            mAdapter.updateProductList(productCategoryList.get(0).getProducts());
            mInfoAdapter.updateProductInfoList(productList.getProductInformations());
            break;
        }
        // Payment data goes straight to the billing client, set up with the billing update version
        // for this app ID.
        case 902:
        {
            PaymentData paymentData = object.getParcelableExtra("responseData");
            if (null == paymentData)
            {
                handleServerError(0);
                Logger.error(LOG_TAG, "onServiceResult", "PaymentData is null");
                break;
            }

            new BillingManager(getActivity(),
                    mMusicRadioServiceHelper.getBillingUpdateVersion(mMusicServiceAppID)).requestPayment(paymentData);

            break;
        }
        }
    }

    /**
     * Picks the first pricing type whose order type equals pricingCode; target is reset to null
     * after each non-match, so it survives the loop only when the break ran. With no match or an
     * empty list nothing happens. For order types "A" and "POS" with pricingCode "POS", the second
     * entry is used.
     */
    public void getPaymentData(ProductList productList, String pricingCode)
    {
        PricingType target = null;

        Iterator<PricingType> itor = productList.getPricingTypes().iterator();
        while (itor.hasNext())
        {
            target = itor.next();
            if (target.getOrderType().equals(pricingCode))
            {
                break;
            }
            target = null;
        }

        if (target != null)
        {
            int price = target.getPricingTypeCode();
            // The pricing type code is passed as its decimal string, for example 15 becomes "15".
            SubscribeItem item = SubscribeItem.create(productList.getTitle(), productList.getProductId(), null,
                    target.getOrderType(), String.valueOf(price), null);
            BillingDataFactory.startPurchase(getActivity(), item);
        }
    }
}
