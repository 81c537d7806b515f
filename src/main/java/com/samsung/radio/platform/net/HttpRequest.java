package com.samsung.radio.platform.net;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.util.Logger;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class representing an HTTP Request used as input in {@link HttpManager} methods.<br/>
 * HttpRequest contains the HTTP URL, headers and cookies. An HTTP request is associated with a {@link HttpResponseCallback} when submitted to {@link HttpManager}<br/>
 * <b>Note:</b> contains methods and variables with package protection for internal HTTP implementation.
 * <br/>see {@link HttpManager}, {@link HttpResponseCallback}
 */
public class HttpRequest {

	private static final String TAG = HttpRequest.class.getSimpleName();
	
	/**
	 * True if request is to be cancelled. <br/>see {@link #isCancelled()}
	 */
	private boolean mIsCancelled = false;
	/**
	 * URL of the HTTP Request.
	 */
	private URL mUrl = null;
	/**
	 * Map containing the HTTP headers. Null when no headers set.
	 */
	private Map<String, String> mHeadersMap = null;
	/**
	 * Map containing the HTTP cookies. Null when no cookies set.
	 */
	private Map<String, String> mCookiesMap = null;
	/**
	 * Arbitrary tag can be set.
	 */
	private Object mTag = null;
	
	/**
	 * True if this request should use OTA over the data network.
	 */
	private boolean mUseOta = false;

	/**
	 * Constructs an HttpRequest.
	 */
	HttpRequest() {
	}

	/**
	 * Constructs an HttpRequest with provided URL, adding the client language and application version headers.
	 * @param url URL of the HTTP Request
	 */
	HttpRequest(URL url) {
		mUrl = url;
		// The language comes from the app's current locale as an ISO 639-2 code in upper case,
		// such as "ENG". A later addHeader with the same name replaces it.
		addHeader("clientLangCode", MusicRadioApp.getAppContext().getResources().getConfiguration().locale.getISO3Language().toUpperCase());
		addHeader("appVersion", DeviceInfo2.getVersionName());
	}
	
	/**
	 * Constructs an HttpRequest with provided URL and headers.
	 * @param url URL of the HTTP Request, not 'null'
	 * @param headersMap headers to add to the HTTP Request (may be 'null')
	 */
	HttpRequest(URL url, Map<String, String> headersMap) {
		mUrl = url;
		if(headersMap != null) {	// copy so later changes to the caller's map do not affect this request
			mHeadersMap = copyHeadersMap(headersMap);	
		}
	}
	
	/**
	 * Sets the HTTP URL. Overrides previous set URL.
	 * @param url URL of the HTTP Request
	 */
	public void setUrl(URL url) {
		mUrl = url;
	}

	/**
	 * Returns the HTTP URL. Do not make any changes to this returned value. 
	 * @return URL 'null' if not set yet
	 */
	public URL getUrl() {
		return mUrl;
	}

	/**
	 * Creates and returns a Map<String, String> for HTTP headers.
	 * @return headers map, not null
	 */
	private static Map<String, String> createHeadersMap() {
		return new HashMap<String, String>();
	}
	
	/**
	 * Copies content of original headers Map to new Map object.
	 * @param original map to copy, can be null
	 * @return copy of parameter map, or 'null' if parameter map was null 
	 */
	private static Map<String, String> copyHeadersMap(Map<String, String> original) {
		// Copying keeps this request from sharing a map with the caller. A null input stays null,
		// so "no headers" is never stored as an empty map.
		return original != null ? new HashMap<String, String>(original) : null;
	}
	
	/**
	 * Add HTTP headers to this HTTP Request.
	 * @param name header name, null will be ignored and return 'null'
	 * @param value header value, null will be ignored and return 'null'
	 * @return previously set value or 'null' if nothing was previously set or if either name or value was 'null'
	 */
	public String addHeader(String name, String value) {
		String previousValue = null;
		if(name != null && value != null) {
			if(mHeadersMap == null) {
				// The map is created only when the first header is added, so a request without
				// headers keeps a null map and getHeaders returns null.
				mHeadersMap = createHeadersMap();
			}
			// HashMap.put returns the value it replaced, which becomes this method's return value.
			previousValue = mHeadersMap.put(name, value);			
		}
		return previousValue;
	}
	
	/**
	 * Add HTTP headers to this HTTP Request.
	 * @param headers Map&lt;String, String&gt;, null or empty will be ignored
	 */
	public void addHeaders(Map<String, String> headers) {
		// A null or empty map is ignored, so the headers map is never created empty. Existing
		// names are overwritten by the incoming values.
		if(headers != null && headers.size() > 0) {
			if(mHeadersMap == null) {
				mHeadersMap = createHeadersMap();
			}
			mHeadersMap.putAll(headers);
		}
	}

	/**
	 * Sets HTTP headers to this HTTP Request, overriding previous header set. <br/>To clear headers, use {@link #clearHeaders()}.
	 * @param headers Map&lt;String, String&gt; to replace current headers, 'null' clears the headers.
	 * @return previous headers Map&lt;String, String&gt; once set. It may be 'null' if nothing was previously set.
	 */
	public Map<String, String> setHeaders(Map<String, String> headers) {
		Map<String, String> previousValue = mHeadersMap;
		if(headers != null) {
			// The argument is copied, so later changes to the caller's map do not reach this
			// request.
			mHeadersMap = copyHeadersMap(headers);
		}
		else {
			mHeadersMap = null;
		}
		return previousValue;
	}

	/**
	 * Returns the header's current value.
	 * @param name header to retrieve, if 'null' ignored and will return 'null'
	 * @return header's current value or 'null' if the header is not set or if parameter is 'null'.
	 */
	public String getHeaderValue(String name) {
		return (name != null && mHeadersMap != null) ? mHeadersMap.get(name) : null;
	}
	
	/**
	 * Returns the HTTP headers currently set or 'null'.
	 * @return Map&lt;String, String&gt; containing the HTTP headers set, or 'null' if no headers were set.
	 */
	public Map<String, String> getHeaders() {
		// A copy is returned, so changes made by the caller do not alter this request's headers.
		return mHeadersMap != null ? copyHeadersMap(mHeadersMap) : null;
	}
	
	/**
	 * Remove specified header if previously set.

	 * @param name of the header to remove
	 * @return previously set value if was previously set, or 'null' if it was not previously set or if parameter is 'null'.
	 */
	public String removeHeader(String name) {
		return (name != null && mHeadersMap != null) ? mHeadersMap.remove(name) : null;
	}
	
	/**
	 * Remove previously set headers. Headers not previously set will be ignored (no error thrown).
	 * @param namesSet of the headers to remove.
	 */
	public void removeHeaders(Set<String> namesSet) {
		if(namesSet != null && mHeadersMap != null) {
			Iterator<String> nameIterator = namesSet.iterator();
			while(nameIterator.hasNext()) {
				String name = nameIterator.next();
				mHeadersMap.remove(name);
			}
		}
	}

	/**
	 * Remove all headers and return current headers if any.
	 * @return the previously set headers, or 'null' if nothing was set.
	 */
	public Map<String, String> clearHeaders() {
		// This returns the map object this request held, not a copy. The request itself is left
		// with no headers.
		Map<String, String> previousValue = mHeadersMap;
		mHeadersMap = null;
		return previousValue;
	}
	
	/**
	 * returns number of headers set.
	 * @return number of headers.
	 */
	public int getHeadersCount() {
		return  mHeadersMap != null ? mHeadersMap.size() : 0;
	}

	
	/**
	 * Adds HTTP Cookie.
	 * @param name of the Cookie, 'null' ignored and will return 'null'
	 * @param value of the Cookie, 'null' ignored and will return 'null'
	 * @return previously set value or 'null' if nothing was previously set or if either name or value was 'null'
	 */
	public String addCookie(String name, String value) {
		String previousValue = null;
		if(name != null && value != null) {
			if(mCookiesMap == null) {
				// Cookies use the same HashMap factory and lazy creation as headers.
				mCookiesMap = createHeadersMap();
			}
			previousValue = mCookiesMap.put(name, value);			
		}
		return previousValue;
	}
	
	/**
	 * Adds HTTP Cookies to this HTTP Request.
	 * @param cookies Map&lt;String, String&gt;, 'null' and empty will be ignored
	 */
	public void addCookies(Map<String, String> cookies) {
		if(cookies != null && cookies.size() > 0) {
			if(mCookiesMap == null) {
				mCookiesMap = createHeadersMap();
			}
			mCookiesMap.putAll(cookies);
		}
	}

	/**
	 * Sets HTTP Cookies to this HTTP Request, overriding previous Cookies set. <br/>To clear Cookies, use {@link #clearCookies()}.
	 * @param cookies Map&lt;String, String&gt; to replace current Cookies, 'null' clears the cookies
	 * @return previous cookies Map&lt;String, String&gt; once set. It may be 'null' if nothing was previously set.
	 */
	public Map<String, String> setCookies(Map<String, String> cookies) {
		Map<String, String> previousValue = mCookiesMap;
		if(cookies != null) {
			// The argument is copied, so later changes to the caller's map do not reach this
			// request.
			mCookiesMap = copyHeadersMap(cookies);
		}
		else {
			mCookiesMap = null;
		}
		return previousValue;
	}

	/**
	 * Returns the Cookie's current value.
	 * @param name of the Cookie value to retrieve, if 'null' ignored and will return 'null'
	 * @return the Cookie's current value or 'null' if the Cookie is not set or if parameter is 'null'.
	 */
	public String getCookieValue(String name) {
		return (name != null && mCookiesMap != null) ? mCookiesMap.get(name) : null;
	}
	
	/**
	 * Returns the HTTP Cookies currently set or 'null'.
	 * @return Map&lt;String, String&gt; containing the HTTP Cookies set, or 'null' if no cookies were set.
	 */
	public Map<String, String> getCookies() {
		// A copy is returned, so changes made by the caller do not alter this request's cookies.
		return mCookiesMap != null ? copyHeadersMap(mCookiesMap) : null;
	}
	
	/**
	 * Remove specified Cookie if previously set.
	 * @param name of the Cookie to remove
	 * @return previously set value if was previously set, or 'null' if it was not previously set or if parameter is 'null'.
	 */
	public String removeCookie(String name) {
		return (name != null && mCookiesMap != null) ? mCookiesMap.remove(name) : null;
	}
	
	/**
	 * Remove previously set Cookies. Cookies not previously set will be ignored (no error thrown).
	 * @param namesSet of the Cookies to remove.
	 */
	public void removeCookies(Set<String> namesSet) {
		if(namesSet != null && mCookiesMap != null) {
			Iterator<String> nameIterator = namesSet.iterator();
			while(nameIterator.hasNext()) {
				String name = nameIterator.next();
				mCookiesMap.remove(name);
			}
		}
	}

	/**
	 * Remove all Cookies and return current Cookies if any.
	 * @return the previously set Cookies, or 'null' if nothing was set.
	 */
	public Map<String, String> clearCookies() {
		// This returns the cookie map this request held, not a copy.
		Map<String, String> previousValue = mCookiesMap;
		mCookiesMap = null;
		return previousValue;
	}
	
	/**
	 * returns number of Cookies set.
	 * @return number of Cookies.
	 */
	public int getCookiesCount() {
		return mCookiesMap != null ? mCookiesMap.size() : 0;
	}
	
	
	
	/**
	 * Cancels this request and asks {@link HttpManager} to cancel it.
	 */
	public void cancel() {
		// The flag is set before HttpManager is told, so isCancelled() already returns true while
		// cancelRequest runs.
		mIsCancelled = true;
		HttpManager.cancelRequest(this);
	}
	
	/**
	 * Indicates whether this request was cancelled.
	 * @return true if this request was cancelled.
	 */
	public boolean isCancelled() {
		return mIsCancelled;
	}
	
	/**
	 * Sets whether to use OTA or not.
	 * @param ota whether this request should use OTA rather than other network types.
	 */
	public void setUseOta(boolean ota) {
		mUseOta = ota;
	}
	
	/**
	 * Indicates whether this request should use OTA or not, if available.
	 * @return true if this request should use OTA.
	 */
	public boolean getUseOta() {
		return mUseOta;
	}
	
	/**
	 * Associates any optional tag object into this request.
	 * @param tag the tag object to associate with this request, can be 'null' in order to clear any previously associated tag object.
	 * @return previously set tag object or 'null' if there was nothing set previously.
	 */
	public Object setTag(Object tag) {
		Object oldTag = mTag;
		mTag = tag;
		return oldTag;
	}

	/**
	 * Returns the tag object associated with this request or 'null' if there was nothing set previously.
	 * @return tag object associated with this request or 'null' if there was nothing set previously.
	 */
	public Object getTag() {
		return mTag;
	}

	/**
	 * Overriding toString to display detailed information regarding this HTTP Request. 
	 * @see java.lang.Object#toString()
	 * @return HTTP Request info
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append('{').append(HttpRequest.getClassString(this));
		builder.append(" Cancel:").append(mIsCancelled);
		// URL and headers are added only when Logger.isLoggable(4) holds. Cookies are never
		// included in this string.
		if(Logger.isLoggable(4)) {
			builder.append(" URL:").append(HttpRequest.getString(mUrl));
			builder.append(" Headers:").append(HttpRequest.getString(mHeadersMap));
		}
		builder.append(" Tag:").append(HttpRequest.getString(mTag));
		builder.append('}');
		return builder.toString();
	}

	/**
	 * Returns string representation of the parameter object. It calls object.toString() unless parameter is 'null', in which case "&lt;NULL&gt;" is returned.
	 * @param object parameter to display as String.
	 * @return object.toString() unless parameter is 'null', in which case "&lt;NULL&gt;" is returned.
	 */
	private static String getString(Object object) {
		return (getString(object, "<NULL>"));
	}

	/**
	 * Returns string representation of the parameter object. It calls object.toString() unless parameter is 'null', in which case parameter 'nullStringRepresentation' is returned..
	 * @param object parameter to display as String.
	 * @param nullStringRepresentation String to display when parameter object is null.
	 * @return object.toString() unless parameter is 'null', in which case 'nullStringRepresentation' parameter is returned. 
	 */
	private static String getString(Object object, String nullStringRepresentation) {
		return (object != null) ? object.toString() : nullStringRepresentation;
	}

	/**
	 * returns the class name of the object passed in, or "&lt;NULL&gt;" if it's null
	 * @param object the object whose class name we want
	 * @return the class name of the object passed in, or "&lt;NULL&gt;" if it's null
	 */
	private static String getClassString(Object object) {
		return (getClassString(object, "<NULL>"));
	}
	
	/**
	 * returns the class name of the object passed in, or return the 'nullStringRepresentation' parameter if it object value is null.
	 * @param object the object whose class name we want
	 * @param nullStringRepresentation string to display as class name if the objet value is null.
	 * @return the class name of the object passed in, or the 'nullStringRepresentation' parameter if it object value is null.
	 */
	private static String getClassString(Object object, String nullStringRepresentation) {
		// A simple class name is used, so the package does not appear in the output.
		return (object != null) ? object.getClass().getSimpleName() : nullStringRepresentation;
	}

}
