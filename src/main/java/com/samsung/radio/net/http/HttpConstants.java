/*
 * Holds HTTP header-name constants, grouped in a nested interface, for the request code in this
 * package.
 */
package com.samsung.radio.net.http;

public interface HttpConstants {
	public interface HttpHeaders {
		public static final String AUTH_HEADER = null;
		public static final String ACCEPT = null;
		public static final String CONTENT_TYPE = null;
		public static final String USER_AGENT = null;
		public static final String CHARSET = null;
	}
}
