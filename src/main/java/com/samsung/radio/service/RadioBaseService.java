/*
 * Abstract Service base that adds no behaviour of its own. onCreate only forwards to the platform,
 * and ServiceCallback declares the methods a result receiver must implement.
 */
package com.samsung.radio.service;

import android.app.Service;
import android.content.Intent;

/**
 * Base Service for Radio.
 *
 */
public abstract class RadioBaseService extends Service {
	
	/**
	 * This interface should be implemented by who wants to get the result from
	 * service execution
	 *
	 */
	public interface ServiceCallback {
		public void onIntentResult(int response, Intent intent);
		public int onActivityResult(int requestCode, int resultCode, int response, Intent intent);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
