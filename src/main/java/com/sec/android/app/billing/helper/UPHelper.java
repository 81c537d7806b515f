/*
 * Binds to the billing service in the package named by UP_CLIENT_PACKAGE_NAME. It sends that
 * service billing requests as a Bundle over an AIDL interface, then launches the PendingIntent the
 * service returns so the caller's activity receives the billing result. All connection state is
 * static, so every UPHelper instance shares one binding: the service proxy, the ServiceConnection,
 * the setup flag and the application context. A caller normally gets the singleton, calls
 * startSetup and waits for UP_CLIENT_OK, then calls a requestBilling overload, and calls dispose
 * when done. If the proxy is null when a request arrives, the request is held in a new
 * ServiceConnection and sent once binding completes. Failures are delivered as Handler messages
 * whose what equals the code and whose data carries RESPONSE_CODE and RESPONSE_MESSAGE; only a
 * null handler is thrown as an exception.
 */
package com.sec.android.app.billing.helper;

import java.util.List;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.billing.service.IBillingService;

/**
 * Every public request and setup method needs a non-null Handler, because results and errors come
 * back as Messages rather than as return values.
 */
public class UPHelper {
	  /**
	   * Used only inside the log and exception prefix; the service receives the caller's
	   * apiVersionNumber, not this value.
	   */
	  public static final 	int API_VERSION = 20023;
	  /**
	   * Prefixed to every log line and exception message; with API_VERSION 20023 it reads
	   * "[UP_API_VERSION : 20023] ".
	   */
	  private static final 	String API_VERSION_LOG = "[UP_API_VERSION : "+ API_VERSION +"] ";
	  
	  /**
	   * Codes for the request path. OK is the one service RESPONSE_CODE that lets
	   * requestBillingAIDL go on and launch the returned intent; any other code the service
	   * returns, including 4 to 6, is passed to the handler unchanged.
	   */
	  public static final 	int AIDL_SENDING_RESULT_OK = 1;
	  public static final 	int AIDL_SENDING_RESULT_FAIL = 2;
	  public static final 	int AIDL_SENDING_RESULT_ERROR = 3; 
	  public static final 	int AIDL_SENDING_RESULT_4 = 4; 
	  public static final 	int AIDL_SENDING_RESULT_5 = 5; 
	  public static final 	int AIDL_SENDING_RESULT_6 = 6; 
	    
	  /**
	   * Connection result codes sent by startSetup; startSetupRetry also sends UP_CLIENT_FAIL when
	   * the service cannot be resolved, while its other failures use AIDL_SENDING_RESULT_ERROR.
	   */
	  public static final 	int UP_CLIENT_OK = 10; 
	  public static final 	int UP_CLIENT_FAIL = 11;
	  
	  /**
	   * These values 1 to 4 overlap AIDL_SENDING_RESULT_OK through AIDL_SENDING_RESULT_4, so a
	   * number alone does not tell which set it comes from.
	   */
	  public static final 	int UP_CLIENT_ACTIVITY_RESULT_OK = 1;
	  public static final 	int UP_CLIENT_ACTIVITY_RESULT_CANCELD = 2;
	  public static final 	int UP_CLIENT_ACTIVITY_RESULT_FAILURE = 3;
	  public static final 	int UP_CLIENT_ACTIVITY_RESULT_PENDING = 4;
	 
	  public static final 	String UP_CLIENT_ACTIVITY_RESULT_SIGNATURE = "SIGNATURE"; 
	  public static final 	String UP_CLIENT_ACTIVITY_RESULT_ERROR_MESSAGE = "ERROR_MESSAGE";
	  public static final 	String UP_CLIENT_ACTIVITY_RESULT_ERROR_ID = "ERROR_ID";
	  public static final 	String UP_CLIENT_ACTIVITY_RESULT_PAYMENT_RECEITE = "PAYMENT_RECEITE"; 
	  
	private static final 	String TAG = "UPHelper";
	
	/**
	 * Package that both the service lookup and the bind are restricted to.
	 */
	public static final 	String UP_CLIENT_PACKAGE_NAME = "com.sec.android.app.billing";
	/**
	 * Keys shared by the service's reply bundle and by getResponseBundle, so handler messages and
	 * service replies are read with the same keys.
	 */
	public static final 	String RESPONSE_CODE = "RESPONSE_CODE";
	public static final 	String RESPONSE_MESSAGE = "RESPONSE_MESSAGE";
	
	/**
	 * Keys of the request Bundle sent to the service; PACKAGE_NAME and REQUEST_CODE are also put
	 * on the fill-in Intent passed to startIntentSenderForResult.
	 */
	private static final 	String REQUEST_CODE = "REQUEST_CODE";
	private static final 	String REQUEST_ACTION = "REQUEST_ACTION";
	private static final 	String REQUEST_DATA = "REQUEST_DATA";
	
	private static final 	String PACKAGE_NAME = "PACKAGE_NAME";
	/**
	 * Reply key under which requestBillingAIDL reads the service's PendingIntent.
	 */
	private static final 	String RESONSE_INTENT = "BILLING_INTENT";
	/**
	 * Reply flag saying whether that PendingIntent is present; requestBillingAIDL treats a missing
	 * flag as true.
	 */
	private static final 	String RESPONSE_INTENT_EXIST = "BILLING_INTENT_EXIST";
	
	/**
	 * Action used together with setPackage to resolve the service, after which binding uses the
	 * resolved component explicitly.
	 */
	private static final 	String ACTION_FOR_BILLING_SERVICE = "com.sec.android.app.billing.action.BILLING";

	public static final 	int UP_CLIENT_SIGNATURE_HASHCODE = 1935137989; 
	
	/**
	 * Set once by getInstance; calling the public constructor directly does not set it.
	 */
	private static UPHelper mInstance = null;
	/**
	 * Non-null from onServiceConnected until onServiceDisconnected or dispose clears it;
	 * requestBillingCommon uses null to decide whether it must rebind before sending.
	 */
	private static IBillingService mIBillingService;
	/**
	 * Replaced at the start of each startSetup that is not already connected and of each
	 * startSetupRetry; dispose unbinds whichever one was set last.
	 */
	private static ServiceConnection mServiceConnection;
	/**
	 * Set true only by a connection callback; dispose calls unbindService only while it is true.
	 */
	private static boolean mSetupDone = false;
	
	//mContext must be application context
	private static Context mContext = null;

	/**
	 * Stores the application context in the static field, so each construction overwrites the
	 * context every instance uses; holding the application context instead of an activity keeps an
	 * activity from being referenced by a static field.
	 */
	public UPHelper(Context context) {
		mContext = context.getApplicationContext();
	}
	
	/**
	 * get singleton instance of UPHelper
	 * 
	 * @param context  the application context of it is kept
	 */
	
	public static synchronized UPHelper getInstance(final Context context)
	{
		// Synchronized so two threads cannot both create an instance; the context of the first
		// call is kept and later contexts are ignored.
		if(mInstance == null){
			mInstance = new UPHelper(context);
		}
		return mInstance;
	}
	
	/**
	 * start to setup billing service  
	 * 
	 * @param handler  responding by UP_CLIENT_OK or UP_CLIENT_FAIL value
	 * 
	 */
	public void startSetup(final Handler handler) throws Exception
	{
		Log.v(TAG, API_VERSION_LOG +"startSetup() : mSetupDone = "+mSetupDone);
		
		// A null handler is the only failure thrown rather than messaged; past this check every
		// handler != null test in this method is true.
		if(handler == null)
		{
			Log.w(TAG, API_VERSION_LOG +"startSetup() : mSetupDone = "+mSetupDone+" : Handler is null.");
			throw new Exception(API_VERSION_LOG +"startSetup() : Handler is null.");
		}		
		
		// Already bound, so it returns without sending anything; the handler gets no UP_CLIENT_OK
		// on a repeat call while connected.
		if(mIBillingService != null)
		{
			Log.v(TAG, API_VERSION_LOG +"startSetup() : IBillingService is already connected.");
			//If the service is already connected, we do not need setup.
			return;
		}
		
		// Binding completes asynchronously, so UP_CLIENT_OK can only be sent from
		// onServiceConnected, after bindService has already returned.
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.v(TAG, API_VERSION_LOG +"startSetup() : onServiceDisconnected() : Billing service disconnected.");
				// Clearing the proxy makes the next requestBillingCommon rebind through
				// startSetupRetry before it sends.
				mIBillingService = null;
				mSetupDone = false;
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.v(TAG, API_VERSION_LOG +"startSetup() : onServiceConnected() : [UP_CLIENT_OK] Billing service connected.");
				// Wraps the binder in the AIDL proxy; the flag is set after it, so dispose sees
				// mSetupDone true only once the proxy exists.
				mIBillingService = IBillingService.Stub.asInterface(service);
				mSetupDone = true;
				// The captured handler was checked non-null before this callback was built, so
				// this test always passes.
				if (handler != null)
				{
					Message msg = Message.obtain();
					msg.what = UP_CLIENT_OK;
					msg.setData(getResponseBundle(UP_CLIENT_OK, "Billing service connected."));
					handler.sendMessage(msg);
				}
			}
		};
		
		// The lookup is limited to UP_CLIENT_PACKAGE_NAME, so another package exposing the same
		// action is not picked.
		Intent serviceIntent = new Intent(ACTION_FOR_BILLING_SERVICE);
		serviceIntent.setPackage(UP_CLIENT_PACKAGE_NAME);
		ResolveInfo resolve = mContext.getPackageManager().resolveService(serviceIntent, PackageManager.GET_INTENT_FILTERS);
		
		// The handler is non-null here, so this branch runs whenever the lookup fails and reports
		// UP_CLIENT_FAIL without binding.
		if (((resolve == null) || (resolve.serviceInfo == null)) && (handler != null))
		{
			Message msg = Message.obtain();
			msg.what = UP_CLIENT_FAIL;
			msg.setData(getResponseBundle(UP_CLIENT_FAIL, "Resolve service failed."));
			handler.sendMessage(msg);
			return;
		}
			
		Intent bindIntent = new Intent();
		// Builds an explicit Intent from the resolved package and class so bindService targets
		// exactly that component.
		ComponentName component = new ComponentName(resolve.serviceInfo.packageName, resolve.serviceInfo.name);
		bindIntent.setComponent(component);
		
		try {
			// Queries the explicit component again; an empty list reports UP_CLIENT_FAIL instead
			// of binding.
			List<ResolveInfo> intentServices = mContext.getPackageManager().queryIntentServices(bindIntent, 0);
			
			if (!intentServices.isEmpty())
			{
				// True means only that binding has started; UP_CLIENT_OK follows later through
				// onServiceConnected, while false is reported at once as UP_CLIENT_FAIL.
				boolean bindResult = mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);			
				if(bindResult)
				{
					Log.v(TAG, API_VERSION_LOG +"startSetup() : Binding to UP service is successful.");
				}
				else
				{
					Log.w(TAG, API_VERSION_LOG +"startSetup() : [UP_CLIENT_FAIL] Binding to UP service is failed.");
					
					if (handler != null)
					{
						Message msg = Message.obtain();
						msg.what = UP_CLIENT_FAIL;
						msg.setData(getResponseBundle(UP_CLIENT_FAIL, "Binding to UP service is failed."));
						handler.sendMessage(msg);
					}
				}
			}
			else
			{
				Log.w(TAG, API_VERSION_LOG +"startSetup() : [UP_CLIENT_FAIL] No service available to handle binding Intent.");
				
				if (handler != null)
				{
					Message msg = Message.obtain();
					msg.what = UP_CLIENT_FAIL;
					msg.setData(getResponseBundle(UP_CLIENT_FAIL, "No service available to handle binding Intent."));
					handler.sendMessage(msg);
				}
			}
		} catch (SecurityException e) {
			// Thrown when this app may not bind to the service; reported as UP_CLIENT_FAIL with a
			// fixed message.
			e.printStackTrace();
			Log.w(TAG, API_VERSION_LOG +"startSetup() : [UP_CLIENT_FAIL] Not allowed to bind to service Intent.");
			
			if (handler != null)
			{
				Message msg = Message.obtain();
				msg.what = UP_CLIENT_FAIL;
				msg.setData(getResponseBundle(UP_CLIENT_FAIL, "Not allowed to bind to service Intent."));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any other failure passes e.getMessage(), which can be null, as RESPONSE_MESSAGE.
			e.printStackTrace();	
			Log.w(TAG, API_VERSION_LOG +"startSetup() : [UP_CLIENT_FAIL] "+e.getMessage());			
			if (handler != null)
			{
				Message msg = Message.obtain();
				msg.what = UP_CLIENT_FAIL;
				msg.setData(getResponseBundle(UP_CLIENT_FAIL, e.getMessage()));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Runs the same lookup-and-bind steps as startSetup but carries one pending request: when the
	 * connection arrives, the callback sends that request through requestBillingAIDL instead of a
	 * UP_CLIENT_OK message. Binding failures are reported as AIDL_SENDING_RESULT_ERROR, except a
	 * failed lookup, which sends UP_CLIENT_FAIL; in every failure case the pending request is not
	 * sent.
	 */
	private void startSetupRetry(final Activity activity, final int apiVersionNumber, final int requestCode, final String action, final String jsonData, final String extra, final Handler handler)
	{
		Log.v(TAG, API_VERSION_LOG +"startSetupRetry() : mSetupDone = "+mSetupDone);
		
		// The callbacks capture the request arguments, so the request survives until the service
		// connects.
		mServiceConnection = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.v(TAG, API_VERSION_LOG +"startSetupRetry() : Billing service disconnected.");
				mIBillingService = null;
				mSetupDone = false;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.v(TAG, API_VERSION_LOG +"startSetupRetry() : Billing service connected.");
				// State is set before sending so that requestBillingAIDL finds a non-null proxy.
				mIBillingService = IBillingService.Stub.asInterface(service);
				mSetupDone = true;
				try {
					Log.v(TAG, API_VERSION_LOG +"startSetupRetry() : requestBillingAIDL() : start");
					// The callback has no caller to pass an exception to, so exceptions from the
					// deferred request are caught here and reported as AIDL_SENDING_RESULT_ERROR.
					requestBillingAIDL(activity, apiVersionNumber, requestCode, action, jsonData, extra, handler);
				} catch (Exception e) {
					e.printStackTrace();	
					Log.w(TAG, API_VERSION_LOG +"startSetupRetry() : requestBillingAIDL() : end : Exception : "+e.getMessage());
					
					if(handler != null)
					{
						Message msg = Message.obtain();
						msg.what = AIDL_SENDING_RESULT_ERROR;
						msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
						handler.sendMessage(msg);
					}
				}
			}
		};

		Intent serviceIntent = new Intent(ACTION_FOR_BILLING_SERVICE);
		serviceIntent.setPackage(UP_CLIENT_PACKAGE_NAME);
		ResolveInfo resolve = mContext.getPackageManager().resolveService(serviceIntent, PackageManager.GET_INTENT_FILTERS);
		
		// The handler arrives non-null from requestBilling, so a failed lookup always sends
		// UP_CLIENT_FAIL here, not an AIDL code.
		if (((resolve == null) || (resolve.serviceInfo == null)) && (handler != null))
		{
			Message msg = Message.obtain();
			msg.what = UP_CLIENT_FAIL;
			msg.setData(getResponseBundle(UP_CLIENT_FAIL, "Resolve service failed."));
			handler.sendMessage(msg);
			return;
		}

		Intent bindIntent = new Intent();
		ComponentName component = new ComponentName(resolve.serviceInfo.packageName, resolve.serviceInfo.name);
		bindIntent.setComponent(component);	
		
		try {
			// An empty result for the explicit component reports AIDL_SENDING_RESULT_ERROR and
			// skips binding.
			List<ResolveInfo> intentServices = mContext.getPackageManager().queryIntentServices(bindIntent, 0);
			boolean bindResult = false;
			
			if (!intentServices.isEmpty())
			{					
				// On success the request waits for onServiceConnected; on false it is reported as
				// AIDL_SENDING_RESULT_ERROR.
				bindResult = mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);				
				if(bindResult)
				{
					Log.v(TAG, API_VERSION_LOG +"startSetupRetry() : Binding to UP service is successful.");
				}
				else
				{
					Log.w(TAG, API_VERSION_LOG +"startSetupRetry() : [AIDL_SENDING_RESULT_ERROR] Binding to UP service is failed.");
					
					if (handler != null)
					{
						Message msg = Message.obtain();
						msg.what = AIDL_SENDING_RESULT_ERROR;
						msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, "Binding to UP service is failed."));
						handler.sendMessage(msg);
					}
				}
			}
			else
			{
				Log.w(TAG, API_VERSION_LOG +"startSetupRetry() : [AIDL_SENDING_RESULT_ERROR] No service available to handle binding Intent.");
				
				if (handler != null)
				{
					Message msg = Message.obtain();
					msg.what = AIDL_SENDING_RESULT_ERROR;
					msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, "No service available to handle binding Intent."));
					handler.sendMessage(msg);
				}
			}
		} catch (SecurityException e) {
				e.printStackTrace();
				Log.w(TAG, API_VERSION_LOG +"startSetupRetry() : [AIDL_SENDING_RESULT_ERROR] Not allowed to bind to service Intent.");
				
				if (handler != null)
				{
					Message msg = Message.obtain();
					msg.what = AIDL_SENDING_RESULT_ERROR;
					msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, "Not allowed to bind to service Intent."));
					handler.sendMessage(msg);
				}
		}
		catch (Exception e) {
			e.printStackTrace();	
			Log.w(TAG, API_VERSION_LOG +"startSetupRetry() : [AIDL_SENDING_RESULT_ERROR] "+e.getMessage());
			
			if (handler != null)
			{
				Message msg = Message.obtain();
				msg.what = AIDL_SENDING_RESULT_ERROR;
				msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * dispose billing service
	 */
	public void dispose()
	{
		Log.v(TAG, API_VERSION_LOG +"dispose() : mSetupDone = "+mSetupDone);
		
		// Unbinds only when a connection callback has set mSetupDone to true.
		if (mSetupDone)
		{
			Log.v(TAG, API_VERSION_LOG +"dispose() : Unbinding from service.");
			
			if(mServiceConnection != null && mContext != null)
			{
				mContext.unbindService(mServiceConnection);
			}
			mSetupDone = false;
		}
		// References are cleared in every case, so the next requestBilling call goes through
		// startSetupRetry and binds again.
		mServiceConnection = null;
		mIBillingService = null;
	}
	
	/**
	 * Request billing with JSON data
	 * 
	 * @param activity 						Parent activity
	 * @param apiVersionNumber 			apiVersionNumber
	 * @param requestCode 				Request code used when starting the billing activity for result
	 * @param action 					intent action
	 * @param jsonData				 	Json String
	 * @param extra 				 	Extra value passed to the billing service
	 * @param handler 					Handler messaging system for parent activity
	 * Case of failure
	 *  	Message.what 				result code  
	 *  	Message.getData() 			RESPONSE_CODE			result code  
	 *  								RESPONSE_MESSAGE		Result message
	 */
	public void requestBilling(final Activity activity, final int apiVersionNumber, final int requestCode, final String action, final String jsonData, final String extra, final Handler handler) throws Exception {
		
		// The handler is checked first and a null one is thrown, because every later failure is
		// delivered through it.
		if(handler == null)
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(jsonData) : "
					+ "apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra
					+" : Handler is null.");
			throw new Exception(API_VERSION_LOG +"requestBilling(jsonData) : Handler is null.");
		}

		// Requires an activity, a non-empty jsonData and a non-empty action. For example, action
		// "" skips the request and sends what = AIDL_SENDING_RESULT_FAIL (2) with the message
		// below. extra may be null and is passed on as is.
		if((activity != null) && (jsonData != null && !jsonData.isEmpty()) && (action != null && !action.isEmpty()))
		{
			Log.v(TAG, API_VERSION_LOG +"requestBilling(jsonData) : "
					+"apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra);
			requestBillingCommon(activity, apiVersionNumber, requestCode, action, jsonData, extra, handler);
		}
		else
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(jsonData) : "
					+"activity = "+activity
					+", apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", jsonData = "+jsonData
					+", etc = "+extra
					+", responseCode = "+AIDL_SENDING_RESULT_FAIL
					+", responseMessage = [AIDL_SENDING_RESULT_FAIL]"
					+" The request parameter (activity, jsonData, action) "
					+" is null or empty.");
			
			if(handler != null)
			{
				Message msg = Message.obtain();
				msg.what = AIDL_SENDING_RESULT_FAIL;
				msg.setData(getResponseBundle(AIDL_SENDING_RESULT_FAIL, "The request parameter (activity, jsonData, action) "
						+" is null or empty."));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Request billing with a UnifiedPaymentData
	 *  
	 * @param activity 						Parent activity
	 * @param apiVersionNumber 			apiVersionNumber
	 * @param requestCode 				Request code used when starting the billing activity for result
	 * @param action 					intent action
	 * @param paymentData 				Need to create a UnifiedPaymentData
	 * @param extra 				 	Extra value passed to the billing service
	 * @param handler 					Handler messaging system for parent activity
	 * Case of failure
	 *  	Message.what 				result code  
	 *  	Message.getData() 			RESPONSE_CODE			result code  
	 *  								RESPONSE_MESSAGE		Result message
	 */
	public void requestBilling(final Activity activity, final int apiVersionNumber, final int requestCode, final String action, final UnifiedPaymentData paymentData, final String extra, final Handler handler) throws Exception {
		if(handler == null)
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(paymentData) : "
					+ "apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra
					+" : Handler is null.");
			throw new Exception(API_VERSION_LOG +"requestBilling(paymentData) : Handler is null.");
		}
		
		// paymentData only has to be non-null here; its JSON form is checked after conversion.
		if((activity != null) && (paymentData != null) && (action != null && !action.isEmpty()))
		{
			Log.v(TAG, API_VERSION_LOG +"requestBilling(paymentData) : "
					+"apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra);
			try{
				// Conversion happens before any binding, so a failed conversion never reaches the
				// service.
				String jsonString = JSONUtil.toJSONString(paymentData);
				
				if(jsonString != null && !jsonString.isEmpty())
				{
					requestBillingCommon(activity, apiVersionNumber, requestCode, action, jsonString, extra, handler);
				}
				else
				{
					// A null or empty JSON string is turned into an exception so that the catch
					// below reports it like a conversion failure: AIDL_SENDING_RESULT_ERROR (3)
					// with this message.
					throw new Exception("The jsonData is null or empty.");
				}
			}
			catch(Exception e)
			{
				// The try also covers requestBillingCommon, so anything it lets escape is reported
				// here as AIDL_SENDING_RESULT_ERROR as well, under a log line naming JSONUtil.
				e.printStackTrace();
				Log.w(TAG, API_VERSION_LOG +"requestBilling(paymentData) : JSONUtil.toJSONString() : Exception : "+e.getMessage());
				
				if(handler != null)
				{
					Message msg = Message.obtain();
					msg.what = AIDL_SENDING_RESULT_ERROR;
					msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
					handler.sendMessage(msg);
				}
			}
		}
		else
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(paymentData) : "
					+"activity = "+activity
					+", apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", paymentData = "+paymentData
					+", etc = "+extra
					+", responseCode = "+AIDL_SENDING_RESULT_FAIL
					+", responseMessage = [AIDL_SENDING_RESULT_FAIL]"
					+" The request parameter (activity, paymentData, action) "
					+" is null or empty.");
			
			if(handler != null)
			{
				Message msg = Message.obtain();
				msg.what = AIDL_SENDING_RESULT_FAIL;
				msg.setData(getResponseBundle(AIDL_SENDING_RESULT_FAIL, "The request parameter (activity, paymentData, action) "
						+" is null or empty."));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Request billing with a CreditCardData
	 * 
	 * @param activity 						Parent activity
	 * @param apiVersionNumber 			apiVersionNumber
	 * @param requestCode 				Request code used when starting the billing activity for result
	 * @param action 					intent action
	 * @param creditCardData 			Need to create a CreditCardData 
	 * @param extra 				 	Extra value passed to the billing service
	 * @param handler 	Handler messaging system for parent activity
	 * Case of failure
	 *  	Message.what 				result code  
	 *  	Message.getData() 			RESPONSE_CODE			result code  
	 *  								RESPONSE_MESSAGE		Result message
	 */
	public void requestBilling(final Activity activity, final int apiVersionNumber, final int requestCode, final String action, final CreditCardData creditCardData, final String extra, final Handler handler) throws Exception {
		
		if(handler == null)
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(creditCardData) : "
					+ "apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra
					+" : Handler is null.");
			throw new Exception(API_VERSION_LOG +"requestBilling(creditCardData) : Handler is null.");
		}
		
		// Follows the same steps as the UnifiedPaymentData overload: validate, convert to JSON,
		// and hand off to requestBillingCommon, with conversion errors sent as
		// AIDL_SENDING_RESULT_ERROR.
		if((activity != null) && (creditCardData != null) && (action != null && !action.isEmpty()))
		{
			Log.v(TAG, API_VERSION_LOG +"requestBilling(creditCardData) : "
					+"apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra);
			
			try{
				String jsonString = JSONUtil.toJSONString(creditCardData);
				
				if(jsonString != null && !jsonString.isEmpty())
				{
					requestBillingCommon(activity, apiVersionNumber, requestCode, action, jsonString, extra, handler);
				}
				else
				{
					throw new Exception("The jsonData is null or empty.");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.w(TAG, API_VERSION_LOG +"requestBilling(creditCardData) : JSONUtil.toJSONString() : Exception : "+e.getMessage());
				
				if(handler != null)
				{
					Message msg = Message.obtain();
					msg.what = AIDL_SENDING_RESULT_ERROR;
					msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
					handler.sendMessage(msg);
				}
			}
		}
		else
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(creditCardData) : "
					+"activity = "+activity
					+", apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", creditCardData = "+creditCardData
					+", etc = "+extra
					+", responseCode = "+AIDL_SENDING_RESULT_FAIL
					+", responseMessage = [AIDL_SENDING_RESULT_FAIL]"
					+" The request parameter (activity, creditCardData, action) "
					+" is null or empty.");
			
			if(handler != null)
			{
				Message msg = Message.obtain();
				msg.what = AIDL_SENDING_RESULT_FAIL;
				msg.setData(getResponseBundle(AIDL_SENDING_RESULT_FAIL, "The request parameter (activity, creditCardData, action) "
						+" is null or empty."));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Request billing with a GiftCardData
	 * 
	 * @param activity 						Parent activity
	 * @param apiVersionNumber 			apiVersionNumber
	 * @param requestCode 				Request code used when starting the billing activity for result
	 * @param action 					intent action
	 * @param giftCardData 				Need to create a GiftCardData
	 * @param extra 				 	Extra value passed to the billing service
	 * @param handler 	Handler messaging system for parent activity
	 * Case of failure
	 *  	Message.what 				result code  
	 *  	Message.getData() 			RESPONSE_CODE			result code  
	 *  								RESPONSE_MESSAGE		Result message
	 */
	public void requestBilling(final Activity activity, final int apiVersionNumber, final int requestCode, final String action, final GiftCardData giftCardData, final String extra, final Handler handler) throws Exception {
		
		if(handler == null)
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(giftCardData) : "
					+ "apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra
					+" : Handler is null.");
			throw new Exception(API_VERSION_LOG +"requestBilling(giftCardData) : Handler is null.");
		}
		
		// Follows the same steps as the other typed overloads; the warning below also logs the
		// handler, which is non-null at that point.
		if((activity != null) && (giftCardData != null) && (action != null && !action.isEmpty()))
		{
			Log.v(TAG, API_VERSION_LOG +"requestBilling(giftCardData) : "
					+"apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra);
			
			try{
				String jsonString = JSONUtil.toJSONString(giftCardData);
				
				if(jsonString != null && !jsonString.isEmpty())
				{
					requestBillingCommon(activity, apiVersionNumber, requestCode, action, jsonString, extra, handler);
				}
				else
				{
					throw new Exception("The jsonData is null or empty.");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.w(TAG, API_VERSION_LOG +"requestBilling(giftCardData) : JSONUtil.toJSONString() : Exception : "+e.getMessage());
				
				if(handler != null)
				{
					Message msg = Message.obtain();
					msg.what = AIDL_SENDING_RESULT_ERROR;
					msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
					handler.sendMessage(msg);
				}
			}
		}
		else
		{
			Log.w(TAG, API_VERSION_LOG +"requestBilling(giftCardData) : "
					+"activity = "+activity
					+", apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", giftCardData = "+giftCardData
					+", etc = "+extra
					+", handler = "+handler
					+", responseCode = "+AIDL_SENDING_RESULT_FAIL
					+", responseMessage = [AIDL_SENDING_RESULT_FAIL]"
					+" The request parameter (activity, giftCardData, action) "
					+" is null or empty.");
			
			if(handler != null)
			{
				Message msg = Message.obtain();
				msg.what = AIDL_SENDING_RESULT_FAIL;
				msg.setData(getResponseBundle(AIDL_SENDING_RESULT_FAIL, "The request parameter (activity, giftCardData, action) "
						+" is null or empty."));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * All four overloads meet here, after activity, action, jsonData and handler have been
	 * checked. With a live proxy the request goes straight to requestBillingAIDL; otherwise it is
	 * deferred until the connection callback of startSetupRetry fires.
	 */
	private void requestBillingCommon(final Activity activity, final int apiVersionNumber, final int requestCode, final String action, final String jsonData, final String extra, final Handler handler)
	{	
		// check whether billing service connected or not.
		// if service is not connected, retry service connection. 
		if (mIBillingService == null) {
			Log.v(TAG, API_VERSION_LOG +"requestBillingCommon() : mIBillingService == null : "
					+"apiVersion = "+apiVersionNumber
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra
					+" : startSetupRetry() : start");
			// Returns at once; the outcome arrives later through the handler or through the
			// activity result.
			startSetupRetry(activity, apiVersionNumber, requestCode, action, jsonData, extra, handler);
		} else {
			try {
				Log.v(TAG, API_VERSION_LOG +"requestBillingCommon() : mIBillingService != null : "
						+"apiVersion = "+apiVersionNumber
						+", requestCode = "+requestCode
						+", action = "+action
						+", etc = "+extra
						+" : requestBillingAIDL() : start");				
				// Runs synchronously on the caller's thread; any exception it throws is reported
				// as AIDL_SENDING_RESULT_ERROR.
				requestBillingAIDL(activity, apiVersionNumber, requestCode, action, jsonData, extra, handler);
			} catch (Exception e) {
				e.printStackTrace();	
				Log.w(TAG, API_VERSION_LOG +"requestBillingCommon() : mIBillingService != null : "
						+"apiVersion = "+apiVersionNumber
						+", requestCode = "+requestCode
						+", action = "+action
						+", etc = "+extra
						+" : requestBillingAIDL() : end : Excetption : "+e.getMessage());
				
				if(handler != null)
				{
					Message msg = Message.obtain();
					msg.what = AIDL_SENDING_RESULT_ERROR;
					msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Sends the request bundle to the bound service and acts on its reply. A null reply or a
	 * missing PendingIntent sends AIDL_SENDING_RESULT_ERROR, and a RESPONSE_CODE other than
	 * AIDL_SENDING_RESULT_OK goes to the handler unchanged. An OK reply launches the PendingIntent
	 * on activity, so the billing screen's result returns to onActivityResult with requestCode.
	 * activity is non-null because every public entry point checks it.
	 */
	private void requestBillingAIDL(final Activity activity, final int apiVersionNumber, final int requestCode, final String action, final String jsonData, final String extra, final Handler handler)
	{	
		// The package name of the caller's activity identifies the requester to the service.
		String packageName = activity.getPackageName();
		Log.v(TAG, API_VERSION_LOG +"requestBillingAIDL() : "
				+"apiVersion = "+apiVersionNumber
				+", packageName = "+packageName
				+", requestCode = "+requestCode
				+", action = "+action
				+", etc = "+extra);
				
		// extra is not put in this bundle; it travels as a separate argument of the AIDL call.
		Bundle bundle = new Bundle();
		bundle.putString(PACKAGE_NAME, packageName);
		bundle.putInt(REQUEST_CODE, requestCode);
		bundle.putString(REQUEST_ACTION, action);
		bundle.putString(REQUEST_DATA, jsonData);
		
		// Checked again because the proxy is static and onServiceDisconnected or dispose can clear
		// it.
		if(mIBillingService == null) 
		{
			Log.w(TAG, API_VERSION_LOG +"requestBillingAIDL() : mIBillingService == null : "
					+"apiVersion = "+apiVersionNumber
					+", packageName = "+packageName
					+", requestCode = "+requestCode
					+", action = "+action
					+", etc = "+extra
					+" : [AIDL_SENDING_RESULT_ERROR] IBillingService is null.");
			
			if(handler != null)
			{
				Message msg = Message.obtain();
				msg.what = AIDL_SENDING_RESULT_ERROR;
				msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, "IBillingService is null."));
				handler.sendMessage(msg);
			}
		}
		else
		{
			try {
				// Synchronous binder call; a failure crossing the process boundary surfaces as
				// RemoteException and is reported below as AIDL_SENDING_RESULT_ERROR.
				Bundle responseBundle = mIBillingService.requestBilling(apiVersionNumber, bundle, extra); 
								
				if(responseBundle == null)
				{
					Log.w(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle == null : "
							+"apiVersion = "+apiVersionNumber
							+", packageName = "+packageName
							+", requestCode = "+requestCode
							+", action = "+action
							+", etc = "+extra
							+" : [AIDL_SENDING_RESULT_ERROR] The responseBundle is null.");
					
					if(handler != null)
					{
						Message msg = Message.obtain();
						msg.what = AIDL_SENDING_RESULT_ERROR;
						msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, "The responseBundle is null."));
						handler.sendMessage(msg);
					}
					return;
				}
				
				// Bundle.getInt returns 0 when RESPONSE_CODE is absent, so such a reply fails the
				// OK check and the handler gets what = 0.
				int responseCode = responseBundle.getInt(RESPONSE_CODE);				
				Log.v(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle != null : "
						+"apiVersion = "+apiVersionNumber
						+", packageName = "+packageName
						+", requestCode = "+requestCode
						+", action = "+action
						+", etc = "+extra
						+" : responseCode = "+responseCode);
				
				String responseMessage = responseBundle.getString(RESPONSE_MESSAGE);
				Log.v(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle != null : "
						+"apiVersion = "+apiVersionNumber
						+", packageName = "+packageName
						+", requestCode = "+requestCode
						+", action = "+action
						+", etc = "+extra
						+" : responseMessage = "+responseMessage);
				
				// Any code other than 1 is forwarded as both what and RESPONSE_CODE with the
				// service's own message; for example, a reply code of 5 produces a message with
				// what = 5.
				if(responseCode != AIDL_SENDING_RESULT_OK)
				{	
					Log.w(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle != null : responseCode != AIDL_SENDING_RESULT_OK : "
							+"apiVersion = "+apiVersionNumber
							+", packageName = "+packageName
							+", requestCode = "+requestCode
							+", action = "+action
							+", etc = "+extra
							+" : responseCode = "+responseCode);
					
					if(handler != null)
					{
						Message msg = Message.obtain();
						msg.what = responseCode;
						msg.setData(getResponseBundle(responseCode, responseMessage));
						handler.sendMessage(msg);
					}
					return;
				}

				// A missing flag counts as true, so the PendingIntent is expected unless the
				// service says false; when it is false, the request ends here with no handler
				// message and no activity launched.
				boolean isIntentExist = responseBundle.getBoolean(RESPONSE_INTENT_EXIST, true);		
				Log.v(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle != null : "
						+"apiVersion = "+apiVersionNumber
						+", packageName = "+packageName
						+", requestCode = "+requestCode
						+", action = "+action
						+", etc = "+extra
						+" : responseIntentExist = "+isIntentExist);

				if(isIntentExist)
				{
					// A null result here is reported as AIDL_SENDING_RESULT_ERROR rather than
					// launched.
					PendingIntent responsePendingIntent = (PendingIntent) responseBundle.getParcelable(RESONSE_INTENT);
					
					if(responsePendingIntent == null)
					{
						Log.w(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle != null  : "
								+"responsePendingIntent is null : "
								+"apiVersion = "+apiVersionNumber
								+", packageName = "+packageName
								+", requestCode = "+requestCode
								+", action = "+action
								+", etc = "+extra
								+" : [AIDL_SENDING_RESULT_ERROR] The responsePendingIntent is null.");
						
						if(handler != null)
						{
							Message msg = Message.obtain();
							msg.what = AIDL_SENDING_RESULT_ERROR;
							msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, "The responsePendingIntent is null."));
							handler.sendMessage(msg);
						}
					}
					else
					{
						// Fill-in Intent whose extras are added to the PendingIntent's intent when
						// it is sent, passing the package name and requestCode along; under Intent
						// fill-in rules its action applies only if the original intent has none.
						Intent extraIntent = new Intent(); 
						extraIntent.setAction(action);
						extraIntent.putExtra(PACKAGE_NAME, packageName);
						extraIntent.putExtra(REQUEST_CODE, requestCode);
						
						try {							
							Log.v(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle != null : "
									+"apiVersion = "+apiVersionNumber
									+", packageName = "+packageName
									+", requestCode = "+requestCode
									+", action = "+action
									+", etc = "+extra
									+" : startIntentSenderForResult()");
							
							// Launches the service's screen for a result; the outcome reaches
							// activity.onActivityResult with this requestCode, not the handler.
							// The three zeros are flagsMask, flagsValues and extraFlags, so no
							// Intent flags are changed.
							activity.startIntentSenderForResult(responsePendingIntent.getIntentSender(), requestCode, extraIntent, Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
						} catch (IntentSender.SendIntentException e) {
							// Raised when the PendingIntent can no longer be sent, such as after
							// it was cancelled; reported as AIDL_SENDING_RESULT_ERROR.
							e.printStackTrace();
							Log.w(TAG, API_VERSION_LOG +"requestBillingAIDL() : responseBundle != null : SendIntentException : "
									+"apiVersion = "+apiVersionNumber
									+", packageName = "+packageName
									+", requestCode = "+requestCode
									+", action = "+action
									+", etc = "+extra
									+" : [AIDL_SENDING_RESULT_ERROR] "+e.getMessage());
							
							if(handler != null)
							{
								Message msg = Message.obtain();
								msg.what = AIDL_SENDING_RESULT_ERROR;
								msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
								handler.sendMessage(msg);
							}
						}
					}
				}	
			} catch (RemoteException e) {
				e.printStackTrace();	
				Log.w(TAG, API_VERSION_LOG +"requestBillingAIDL() : RemoteException : "
						+"apiVersion = "+apiVersionNumber
						+", packageName = "+packageName
						+", requestCode = "+requestCode
						+", action = "+action
						+", etc = "+extra
						+" : [AIDL_SENDING_RESULT_ERROR] "+e.getMessage());
				
				if(handler != null)
				{
					Message msg = Message.obtain();
					msg.what = AIDL_SENDING_RESULT_ERROR;
					msg.setData(getResponseBundle(AIDL_SENDING_RESULT_ERROR, e.getMessage()));
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Builds the data Bundle of every handler message; message may be null, as when an exception
	 * has no message, and is stored as is.
	 */
	private Bundle getResponseBundle(int returnCode, String message) {
		Bundle returnBundle = new Bundle(); 
		returnBundle.putInt(RESPONSE_CODE, returnCode);
		returnBundle.putString(RESPONSE_MESSAGE, message);
		return returnBundle;
	}
}
