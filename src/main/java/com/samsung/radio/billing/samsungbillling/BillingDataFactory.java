package com.samsung.radio.billing.samsungbillling;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.PricingType;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.OperatorHelper;
import com.sec.android.app.billing.helper.BillingInterfaceURL;
import com.sec.android.app.billing.helper.BillingServerInfo;
import com.sec.android.app.billing.helper.DetailProductInfos;
import com.sec.android.app.billing.helper.DeviceInfo;
import com.sec.android.app.billing.helper.PaymentInfo;
import com.sec.android.app.billing.helper.ProductInfo;
import com.sec.android.app.billing.helper.ServiceStoreInfo;
import com.sec.android.app.billing.helper.SignatureInfo;
import com.sec.android.app.billing.helper.UnifiedPaymentData;
import com.sec.android.app.billing.helper.UserInfo;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * This class is used to create an unified payment data object
 * for sending it to the Samsung Biller. Contains some convenience 
 * methods for interacting with the biller.
 *
 */
public class BillingDataFactory {

	private static final String TAG = BillingDataFactory.class.getSimpleName();
	
	/**
	 * Build the UnifiedPaymentData request that will be used for the purchase
	 * @param paymentDatas The data objects from the registration call.
	 * @return The payment information.
	 */
	public static UnifiedPaymentData buildUnifiedPaymentData(ArrayList<PaymentData> paymentDatas){
		Logger.info(TAG, "createtUnifiedPaymentData", "is called");
		// Only the first PaymentData, its first product info and first pricing type are used; an
		// empty list or missing entries throws.
		PaymentData paymentData = paymentDatas.get(0);
		PaymentProducInfo productInfo = paymentData.getFirstProductInfo();
		PricingType type = paymentData.getPricingType();
		
        UnifiedPaymentData unifiedPaymentData = new UnifiedPaymentData();

        unifiedPaymentData.appServiceID = "YOUR_APP_SERVICE_ID";
        unifiedPaymentData.storeRequestID = "milk" + System.currentTimeMillis();
        
        double totalcost = 0;
        ProductInfo paymentDataProductInfo = new ProductInfo();
        // Sized to the number of PaymentData objects, but only index 0 is filled, so extra slots
        // stay null.
        paymentDataProductInfo.detailProductInfos = new DetailProductInfos[paymentDatas.size()];
        // Throws NumberFormatException when the price is not numeric. For example, "4.99" gives a
        // total of "4.99", and "5" gives "5.0".
        totalcost += Double.valueOf(type.getPaymentPrice());
        paymentDataProductInfo.totalAmount = String.valueOf(totalcost);
        paymentDataProductInfo.taxIncluded = productInfo.taxAdded;
        paymentDataProductInfo.currency = paymentData.currency;
        
        DetailProductInfos productInfos = new DetailProductInfos();
        productInfos.productID = productInfo.productId;
        productInfos.productName = productInfo.productTitle;
        productInfos.amount =  type.getPaymentPrice();
        productInfos.tax = productInfo.tax;
        
        productInfos.subscriptionDate = paymentData.subscriptionDate;
        productInfos.pricingTypeCode = String.valueOf(type.getPricingTypeCode());
        
        paymentDataProductInfo.detailProductInfos[0] = productInfos;
        
        unifiedPaymentData.productInfo = paymentDataProductInfo;
        

        UserInfo userInfo = new UserInfo();
        userInfo.userID = SamsungLogin.getInstance().getUserInfo().getDeviceId();
        // userEmail is filled from getRegion, not from an email address.
        userInfo.userEmail = SamsungLogin.getInstance().getUserInfo().getRegion();
        userInfo.authAppID = "YOUR_APP_SERVICE_ID";
        userInfo.accessToken = SamsungLogin.getInstance().getAccessToken();
        
        unifiedPaymentData.userInfo = userInfo;
        
        
        BillingServerInfo billingServerInfo = new BillingServerInfo();
        String billingServerUrl = getBillingServerUrl();
        // When no server URL is configured, upServerURL is left at its default.
        if (!TextUtils.isEmpty(billingServerUrl)) {
        	billingServerInfo.upServerURL = billingServerUrl;
        	Logger.debug(TAG, "createtUnifiedPaymentData", "upserver : " + billingServerUrl);
        }
        unifiedPaymentData.billingServerInfo = billingServerInfo;
        
        
        ServiceStoreInfo serviceStoreInfo = new ServiceStoreInfo();
        serviceStoreInfo.country = paymentData.country;
        
        BillingInterfaceURL billingInterfaceURL = new BillingInterfaceURL();
        // baseUrl is concatenated directly, so it must end with a slash. If it is null, the URLs
        // begin with "null".
        billingInterfaceURL.requestOrderURL = paymentData.baseUrl + "order/method/requestOrder";
        billingInterfaceURL.notiPaymentResultURL = paymentData.baseUrl + "order/method/completeOrder";
        billingInterfaceURL.addGiftCardnCouponURL = paymentData.baseUrl + "method/giftcardncoupon";
        billingInterfaceURL.getGiftCardnCouponURL = paymentData.baseUrl + "giftcardncoupons";
        serviceStoreInfo.billingInterfaceURL = billingInterfaceURL;
        
        unifiedPaymentData.serviceStoreInfo = serviceStoreInfo;
        
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceID = MusicRadioApp.getDeviceModel();
        deviceInfo.deviceUID = MusicRadioApp.getUniqueId();
        deviceInfo.channelID = MusicRadioFeature.getInstance().getAppKey();
        deviceInfo.shopID = MusicRadioFeature.getInstance().getLanguageCode();
        
        		// mcc and mnc are set only when the SIM reports them.
        		String MCC = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getSimMcc();
		if (MCC != null) {
			deviceInfo.mcc = MCC;
		}
		
		String MNC = OperatorHelper.getInstance(MusicRadioApp.getAppContext()).getSimMnc();
        if (MNC != null) {
        	deviceInfo.mnc = MNC;
        }
        Logger.info(TAG, "createtUnifiedPaymentData", "mcc : " + MCC + " mnc : " + MNC);
        
        DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) MusicRadioApp.getAppContext()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

        // Format is type, height and width, for example "M|1920|1080" for a 1080x1920 phone.
        deviceInfo.displayType = MusicRadioFeature.getInstance().isTablet() ? "T|": "M|";
        deviceInfo.displayType += metrics.heightPixels + "|" +
        		metrics.widthPixels;
        unifiedPaymentData.deviceInfo = deviceInfo;
        
        PaymentInfo paymentInfo = new PaymentInfo();
        //TODO: Will other payment types be needed?
        paymentInfo.paymentType = paymentData.paymentType;

        // Check if is a subscription or a single charge
        if ("POS".equals(type.getOrderType())) {
          paymentInfo.paymentType = "1";
        } else if ("SUB".equals(type.getOrderType())) {
          paymentInfo.paymentType = "2";

          // Indicate the start date for the subscription
          paymentInfo.subscriptionStartDate = paymentData.subscriptionDate;
        }

        unifiedPaymentData.paymentInfo = paymentInfo;
        Logger.info(TAG, "createtUnifiedPaymentData", "paymentInfo.paymentType : " + paymentInfo.paymentType);
        
        SignatureInfo signatureInfo = new SignatureInfo();
        signatureInfo.timeStamp = paymentData.timeStamp;
        signatureInfo.baseString = paymentData.baseString;
        signatureInfo.signature = paymentData.signature;
        
        unifiedPaymentData.signatureInfo = signatureInfo;
        
        Logger.info(TAG, "createtUnifiedPaymentData", unifiedPaymentData.toString());
        return unifiedPaymentData;
      
    }

    /**
     * Convert a raw double into a localized price string.
     * @param price The base price.
     * @return The formatted price.
     */
    public static String formatPrice(double price) {
        // Uses the default locale, so the grouping and decimal separators depend on the device.
        return NumberFormat.getNumberInstance().format(price);
    }

    /**
     * Convert a price given as a string into a localized price string.
     * @param price The base price.
     * @return The formatted price.
     */
    public static String formatPriceString(String price) {
        // Throws NumberFormatException for a non-numeric string and NullPointerException for null.
        return formatPrice(Double.valueOf(price));
    }

    /**
     * Retrieve the currency unit (e.g. $, €, etc.) for the current region.
     *
     * @return The currency unit.
     */
    public static String getCurrencySign() {
        return PreferencesHelper.getString2("com.samsung.radio.currency.sign", "");
    }

    /**
     * Launch the purchase activity
     * @param subItem The subscription object to purchase.
     */
    public static void startPurchase(Activity activity, SubscribeItem subItem ) {
        Logger.info(TAG, "purchaseProduct", "trying to subscribe");
        Intent purchaseIntent = new Intent("com.samsung.radio.action.buy.subscription");
        purchaseIntent.putExtra("billing_purchasable_item", subItem);
        // Request code 501 identifies this result in onActivityResult; 502 is used for updates.
        try {
            // We are launching a new activity, so we need a result code so we know who is returning data.
            activity.startActivityForResult(purchaseIntent, 501);
        }catch (ActivityNotFoundException anfe) {
          anfe.printStackTrace();
        }
    }

    /**
     * Request a subscription update.
     * @param subItem The subscription object to update.
     */
    public static void startSubscriptionUpdate(Activity activity, SubscribeItem subItem) {
          Logger.info(TAG, "launchSubscriptionUpdate", "update subscription");
          Intent subUpdateIntent = new Intent("com.samsung.radio.action.update.subscription");
          subUpdateIntent.putExtra("billing_purchasable_item", subItem);
          try {
              // We are launching a new activity, so we need a result code so
              // we know who is returning data.
              activity.startActivityForResult(subUpdateIntent, 502);
          } catch (ActivityNotFoundException anfe) {
              anfe.printStackTrace();
          }
    }
    
    /**
     * Read the billing server URL from the app properties.
     *
     * @return the billing server URL, or an empty string if not set
     */
    private static String getBillingServerUrl() {
    	MusicRadioProperties properties =
    			MusicRadioProperties.getInstance(MusicRadioApp.getAppContext().getApplicationContext().
    			getResources());
    	// Falls back to an empty string, which the caller treats as "no server URL".
    	return properties != null ? properties.getString("billingserver", "") : "";
    }
}
