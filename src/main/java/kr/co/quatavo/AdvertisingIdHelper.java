/*
 * Fetches the device advertising ID and limit-ad-tracking flag from Google Play Services and
 * caches them in static fields that the getters read. updateAdId runs the blocking fetch on a new
 * thread through updateAdIdSynchronized, which stores results via setAdInfo.
 */
package kr.co.quatavo;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
	private final static String TAG = "QuatavoSDK";

	private static boolean isLimitAdTrackingEnabled;
	/**
	 * Set to true on the first stored result and never reset, even if a later fetch fails.
	 */
	private static boolean hasAdvertisingId = false;
	private static String adId;

	private AdvertisingIdHelper() {
	}

	public static String getAdId() {
		return adId;
	}

	public static boolean hasAdvertisingId() {
		return hasAdvertisingId;
	}

	public static boolean isLimitAdTrackingEnabled() {
		return isLimitAdTrackingEnabled;
	}

	private static void setAdInfo(String advertisingId, boolean LimitAdTrackingEnabled) {
		// While adId is null the values are always written, so a first fetch always marks the ID
		// as present.
		if (adId!=null && adId.equals(advertisingId) && isLimitAdTrackingEnabled==LimitAdTrackingEnabled) return;
		adId = advertisingId;
		isLimitAdTrackingEnabled = LimitAdTrackingEnabled;
		hasAdvertisingId = true;
	}

	public static void updateAdIdSynchronized(Context context) {
		// getAdvertisingIdInfo blocks, so main-thread calls are refused with a log and leave the
		// cache unchanged.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.e(TAG, "cannot update advertising id from main thread!");
			return;
		}
		try
		{
			AdvertisingIdClient.Info advertising_id_info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			setAdInfo(advertising_id_info.getId(), advertising_id_info.isLimitAdTrackingEnabled());
		}
		catch (IOException e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		} catch (GooglePlayServicesRepairableException e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		} catch (Exception e) {
			Log.w(TAG, "Google Play Services not available - " + e.getMessage());
		}
	}

	public static void updateAdId(final Context context) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				AdvertisingIdHelper.updateAdIdSynchronized(context);
			}
		});
		t.start();
	}
}
