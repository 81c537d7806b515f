package org.brickred.socialauth.android;

/**
 * Delivers either a result of type T together with a url, or an error.
 */
public interface SocialAuthResultListener<T> {

	/**
	 * If authorization successfully completed.
	 */
	void onResult(String url, T result);

	/**
	 * If any error occurs while authorization.
	 */
	void onError(SocialAuthError socialAuthError);
}
