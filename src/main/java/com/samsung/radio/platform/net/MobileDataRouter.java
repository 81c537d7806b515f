package com.samsung.radio.platform.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.samsung.radio.util.Logger;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * 
 * Routes specific TCP traffic over the mobile data network.
 */
public class MobileDataRouter {
	
	private static final String TAG = MobileDataRouter.class.getSimpleName();

	// Whether HIPRI is used to route over the mobile data network.
	private static final boolean USE_HIPRI = true;

	private final Object mLock = new Object();	// controls access to mActionReceived and related methods
	private final Object mBigLock = new Object();	// protects sections of code that should not be pre-empted
	
	private final Context mContext;
	private final ConnectivityManager mConnectivityManager;
	private final WifiManager mWifiManager;
	private Method mRequestRouteToHostAddressMethod;
	
	private int mSavedNetwork;

	private boolean mActionReceived;	// toggled by BroadcastReceiver
	private boolean mOtaEnabled;
	
	private static final long MAX_WAIT_TIME_MOBILE = 5000;
	private static final long MAX_WAIT_TIME_WIFI = 1000;
	private static final long MAX_START_CONNECTING_TIME = 1000;	// max time we'll wait for us to start trying to connect
	private static final long POST_CONNECT_DELAY = 1000;
	private static final long POST_DISCONNECT_DELAY = 1000;
	private static final long POST_ROUTE_DELAY = 1000;
	
	// Network feature name used to start HIPRI.
	private static final String PHONE_FEATURE_ENABLE_HIPRI = "enableHIPRI";
	
	// Connection type of the mobile HIPRI network (ConnectivityManager.TYPE_MOBILE_HIPRI).
	private static final int CONNECTION_TYPE = 5;

	//  intercept the intent so we can see what's going on under the covers
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	final StringBuilder sb = new StringBuilder();
			sb.append("onReceive()");
			if(intent != null && intent.getExtras() != null) {
				for(String key: intent.getExtras().keySet()) {
					sb.append("\n  "); sb.append(key); sb.append(": "); sb.append(intent.getExtras().get(key));
				}
				Logger.info(TAG, "onReceive", sb.toString());
			}
			
			synchronized(mLock) {
				// The flag records the broadcast, so one that arrives before waitForAction starts
				// waiting is not lost.
				mActionReceived = true;
				mLock.notifyAll();
			}
	    }
	};
	
	/**
	 * Constructor - sets up our receiver
	 */
	public MobileDataRouter(Context ctx)
	{
		mContext = ctx;
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (null != mConnectivityManager) {

			// Intercept the intent:
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// The receiver is registered only when a ConnectivityManager exists. destroy() checks
			// the same condition before unregistering it.
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
		}

		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
		try {
			// ConnectivityManager#requestRouteToHostAddress is looked up by reflection
    		@SuppressWarnings("rawtypes")
			Class[] parameterTypes = { Integer.TYPE, InetAddress.class };
			// The method is looked up by reflection. When it is absent the field stays null, and
			// routeOta falls back to requestRouteToHost with an IPv4 int.
			mRequestRouteToHostAddressMethod = ConnectivityManager.class.getMethod(
					"requestRouteToHostAddress", parameterTypes);
			
			Logger.debug(TAG, "MobileDataRouter", "requestRouteToHostAddress supported");
			
		} catch (NoSuchMethodException nsm) {
			Logger.debug(TAG, "MobileDataRouter", "requestRouteToHostAddress Not supported");
		}
	}
	
	/**
	 * Used to kill the mobile data router
	 */
	public void destroy() {
		if (null != mConnectivityManager) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	/**
	 * Waits for a connectivity broadcast until the given time.
	 * @param exitTime time in millis after which waiting fails
	 * @throws TimeoutException if exitTime has passed or waiting was interrupted
	 */
	private void waitForAction(long exitTime) throws TimeoutException {
        // exitTime is an absolute deadline, so repeated calls share one time budget rather than
        // each getting a fresh timeout.
        long remainingTime = exitTime - System.currentTimeMillis();
        if (remainingTime > 0L) {
			synchronized(mLock) {
				if(!mActionReceived) {
					try {
						mLock.wait(remainingTime);
					} catch(InterruptedException ie) {
						Logger.warn(TAG, "waitForAction", "interrupted.");
						throw new TimeoutException();
					}
				}
				// The flag is cleared after the wait whether a broadcast came or the time ran
				// out. A broadcast already pending is consumed without any waiting.
				mActionReceived = false;
			}
        } else {
  			Logger.warn(TAG, "waitForAction", "timeout.");
			throw new TimeoutException();
		}
	}

	/**
	 * Switches between the current network and the OTA network.
	 * 
	 * @param useOta if true use the OTA network instead of the Wi-Fi
	 * network.
	 * @return true if the routing got set up, false if it did not.
	 */
	public boolean setUseOta(boolean useOta)
	{
		boolean success = true;
		
		// NB: ConnectivityManager can be null.
		if (mConnectivityManager == null) {

			// if our caller requested that we route via cell and we have no
			// ConnectivityManager, then we can't do it, so return failure
			if (useOta) {
				success = false;
			}			
		}
		else try {

			// Prevent other threads from messing with us during the 
			// potentially long transition:
			synchronized(mBigLock) {

				if (useOta != mOtaEnabled) {
					
					if (useOta) {
						mSavedNetwork = getCurrentNetwork();

						// A saved network of 0 means getCurrentNetwork found no active network,
						// which is also the TYPE_MOBILE value. In that case, or with no mobile
						// info, success simply reflects whether mobile is connected.
						if (0 == mSavedNetwork || null == mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) ) {
							// Already on the mobile network (or no active network), or no mobile network info:
							// report whether the mobile network is connected.
							if (null != mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) {
								mOtaEnabled = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
							}
							success = mOtaEnabled;
						}
						else if ( mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable() ) {
							// Our MOBILE network is available, use it. Else we have no other possible network to connect to.
							mOtaEnabled = startOta();
							success = mOtaEnabled;
						} else {
							success = false;
						}
					} else {
						// switching back to previous network
						mOtaEnabled = false;
						// When mobile was already the saved network, HIPRI was not started by this
						// class, so it is not stopped.
						if (mSavedNetwork != ConnectivityManager.TYPE_MOBILE) {
							stopOta();
						}
					}
				}
			}
		} catch(Exception e) {
			// Any exception during the switch is reported as failure, and mOtaEnabled keeps its
			// last value.
			Logger.error(TAG, "setUseOta", "exception in setUseOta(" + useOta + ")");
			success = false;
		}

		return (success);
	}


	/**
	 * Returns the type of the currently active network.
	 * 
	 * @return type of the active network, or 0 if there is no active network
	 */
	private int getCurrentNetwork() {
		int savedNetwork = mConnectivityManager.getActiveNetworkInfo() != null ? mConnectivityManager.getActiveNetworkInfo().getType() : 0;
		return savedNetwork;
	}
	
	
	/**
	 * Route all mobile traffic that goes to the given hostname over OTA.
	 * 
	 * @param hostname to configure as over-the-air.
	 * @return true when configured hostname should be sent over OTA, false if host was not routed.
	 */
	public boolean routeOta(final String hostname) {
		boolean success = setUseOta(true);

		if (success) {
			success = false;
			try {
				
				// Resolve the hostname, it can end up there are multiple IPs ultimately for the host:
				boolean useLegacyMode = true;	// assume legacy by default
				InetAddress[] hostIps = InetAddress.getAllByName(hostname);
				for (InetAddress hostIp : hostIps) {
					if (mRequestRouteToHostAddressMethod != null) {
						try {
							
							// CONNECTION_TYPE (5, the mobile HIPRI type) is passed so the route
							// goes over that network. A false return falls through to the legacy
							// path for this address.
							Boolean ret = (Boolean) mRequestRouteToHostAddressMethod.invoke(mConnectivityManager, CONNECTION_TYPE, hostIp);
							useLegacyMode = !ret.booleanValue();
							if (!useLegacyMode) {
								success = true;	// at least one IP is now routed over mobile
							}

						} catch (Exception cnfe) {
							Logger.logException(TAG, "routeOta", "requestRouteToHostAddress threw an exception", cnfe);
							useLegacyMode = true;
						}
					} else {
						/*
						 * wasn't here during construction so no need to try
						 * again
						 */
						useLegacyMode = true;
					}
					
					if (useLegacyMode && hostIp instanceof Inet4Address) {
						byte[] addressBytes = hostIp.getAddress();
						int hostAddress = (addressBytes[3] & 0xFF) << 24 | (addressBytes[2] & 0xFF) << 16 |
							(addressBytes[1] & 0xFF) << 8 | (addressBytes[0] & 0xFF);
						
						// "|| success" keeps an earlier address's success when a later route
						// request fails.
						success = mConnectivityManager.requestRouteToHost(CONNECTION_TYPE, hostAddress) || success;
					}	
				}
				
			} catch (UnknownHostException uhe) {
				Logger.logException(TAG, "routeOta", "no route to host " + hostname, uhe);
				success = false;
			}
		}
		if (success) {
			// wait briefly after routing
			try {
				Thread.sleep(POST_ROUTE_DELAY);
			} catch (InterruptedException ignore) {
			}
		}
		return (success);
	}


	private boolean isWifiEnabled() {
		return mWifiManager == null ? false : mWifiManager.isWifiEnabled();
	}
	
	private boolean setWifiEnabled(boolean isWifiEnabled) {
		// Without a WifiManager, the call reports success only when disabling Wi-Fi was asked for.
		return (mWifiManager == null ? !isWifiEnabled : mWifiManager.setWifiEnabled(isWifiEnabled));
	}

	
	private boolean waitConnected(boolean connected, long maxWaitTime, long postConnectDelay) {
		boolean success = false;
		final long starttime = System.currentTimeMillis();
		final long exit = starttime + maxWaitTime;
		// When connecting, the mobile network must start connecting within
		// MAX_START_CONNECTING_TIME (1 s), even though the overall limit is longer.
		final long fail = starttime+MAX_START_CONNECTING_TIME;

        try {
    		NetworkInfo mobileNetworkInfo, savedNetworkInfo;
    		boolean mobileConnecting, isDestinationReached;
	        while (true) {
	        	mobileNetworkInfo = mConnectivityManager.getNetworkInfo(CONNECTION_TYPE);
	        	mobileConnecting = mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting();
	        	
	        	long maxEndTime = exit;
	
	        	if (connected && !mobileConnecting) {
	        		// if we haven't started connecting within MAX_START_CONNECTING_TIME, just fail
	        		maxEndTime = Math.min(maxEndTime, fail);
					if (System.currentTimeMillis() >= maxEndTime) {
						Logger.debug(TAG, "waitConnected", "("+connected+") failed because not connecting");
						return false;
					}
	        	}
	        	isDestinationReached = (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) == connected;
	        	
	        	// when disconnecting, the saved network must be connected again
	        	if (isDestinationReached && !connected) {
	        		// When disconnecting, dropping mobile is not enough: the network saved before
	        		// OTA must be connected again.
	        		savedNetworkInfo = mConnectivityManager.getNetworkInfo(mSavedNetwork);
	        		isDestinationReached = savedNetworkInfo.isConnected();
	        	}
	        	
	        	
	        	if (isDestinationReached) {
					Logger.debug(TAG, "waitConnected", "("+connected+") succeeded - sleeping for " + postConnectDelay + " millis");
					success = true;
					break;
	        	}
	
	        	// The loop re-checks state after each broadcast. A timeout ends it through the
	        	// catch, leaving success false.
	        	waitForAction(maxEndTime);
	        }
		} catch(TimeoutException to) {
			Logger.debug(TAG, "waitConnected", "Timeout trying to switch to OTA");
		}

		return success;
	}

	/**
	 * Tries to switch to the OTA network.
	 * 
	 * @return true if it was possible to switch to OTA, false if not
	 */
	private boolean startOta() {
		Logger.error(TAG, "startOta", "startOta()");
		// After asking for HIPRI, up to MAX_WAIT_TIME_MOBILE (5 s) is allowed for the connection.
		// On failure the feature is released again.
		mConnectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
				MobileDataRouter.PHONE_FEATURE_ENABLE_HIPRI);

		boolean result = waitConnected(true, MAX_WAIT_TIME_MOBILE, POST_CONNECT_DELAY);
		if(!result) {
			// stop using HIPRI because we failed to use
			stopOta();
		}
		Logger.debug(TAG, "startOta", "startOta() => " + result);
		return result;
	}

	/**
	 * Tries to switch off the OTA network.
	 */
	private void stopOta() {
		Logger.error(TAG, "stopOta", "stopOta()");
        mConnectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, MobileDataRouter.PHONE_FEATURE_ENABLE_HIPRI);
        // Up to POST_DISCONNECT_DELAY is allowed for mobile to drop and the saved network to
        // return. The result is ignored, so stopOta always finishes.
        waitConnected(false, POST_DISCONNECT_DELAY, POST_DISCONNECT_DELAY);
		Logger.debug(TAG, "stopOta", "stopOta() finished");
	}
}
