package org.brickred.socialauth.android;

import android.os.Bundle;

/**
 * Receives the outcome of an authorization: completion, error, cancel or back.
 */
public interface SocialAuthListener {

	void onBack();

	/**
	 * If authorization successfully completed.
	 */
	void onComplete(Bundle values);

	/**
	 * If any error occurs while authorization.
	 */
	void onError(SocialAuthError error);
	
	/**
	 * If cancelled.
	 */
	void onCancel();
}
