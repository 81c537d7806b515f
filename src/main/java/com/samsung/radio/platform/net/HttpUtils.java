package com.samsung.radio.platform.net;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements basic common utility for HTTP communication.
 */
public final class HttpUtils {

	@SuppressWarnings("unused")
	private static final String TAG = HttpUtils.class.getSimpleName();
	
	/**
	 * Format String for a byte range request header. 
	 */
	public static final String FORMAT_RANGE_REQUEST = "bytes=%d-%d";

	/**
	 * Format String for a remaining byte range request header. 
	 */
	public static final String FORMAT_RANGE_REMAINING_REQUEST = "bytes=%d-";
	
	/**
	 * Format String for a byte range request of the last bytes of the content.
	 */
	public static final String FORMAT_RANGE_END_REQUEST = "bytes=-%d";

	/*
	 * Request methods
	 */
	
	/**
	 * Adds an HTTP Range request header to the request.
	 * @param httpRequest HTTP Request to add Range Request to, must not be 'null'.
	 * @param firstBytePosition first byte position to request.
	 * @param lastBytePosition last byte position available to request.
	 */
	public static void addByteRangeRequestHeader(HttpRequest httpRequest, int firstBytePosition, int lastBytePosition) {
		// addHeader replaces any earlier Range value, so a request carries at most one Range
		// header.
		httpRequest.addHeader("Range", getByteRangeRequest(firstBytePosition, lastBytePosition));
	}
	
	/**
	 * Returns the Range Request formatted value String. Explicit US Locale used to avoid potential invalid requests.
	 * @param firstBytePosition first byte position to request.
	 * @param lastBytePosition last byte position available to request.
	 * @return the formatted HTTP Range byte request header value.
	 */
	public static String getByteRangeRequest(int firstBytePosition, int lastBytePosition) {
		// Locale.US keeps the digits ASCII under any device locale. For example, 0 and 499 give
		// "bytes=0-499", and both ends are inclusive.
		return (String.format(Locale.US, FORMAT_RANGE_REQUEST, firstBytePosition, lastBytePosition)); 
	}
	
	/**
	 * Adds the remaining byte range request from parameter first position to the end of content.
	 * @param httpRequest HTTP Request to add Range Request to.
	 * @param firstBytePosition first byte position to request for the rest of the content.
	 */
	public static void addByteRangeRemainingRequestHeader(HttpRequest httpRequest, int firstBytePosition) {
		httpRequest.addHeader("Range",getByteRangeRemainingRequest(firstBytePosition));
	}

	/**
	 * Returns the remaining byte range request from parameter first byte to the end of content. Explicit US Locale used to avoid potential invalid requests.
	 * @param firstBytePosition first byte position to request for the rest of the content.
	 * @return the formatted String.
	 */
	public static String getByteRangeRemainingRequest(int firstBytePosition) {
		// For example, 500 gives "bytes=500-", which asks for byte 500 through the end of the
		// content.
		return (String.format(Locale.US, FORMAT_RANGE_REMAINING_REQUEST, firstBytePosition));
	}

	/**
	 * Adds the byte range request for the last bytes of the content.
	 * @param httpRequest HTTP Request to add Range Request to.
	 * @param lastBytePosition number of bytes to request from the end of the content.
	 */
	public static void addByteRangeEndRequestHeader(HttpRequest httpRequest, int lastBytePosition) {
		httpRequest.addHeader("Range",getByteRangeEndRequest(lastBytePosition));
	}

	/**
	 * Returns the byte range request for the last bytes of the content. Explicit US Locale used to avoid potential invalid requests.
	 * @param lastBytePosition number of bytes to request from the end of the content.
	 * @return the formatted String.
	 */
	public static String getByteRangeEndRequest(int lastBytePosition) {
		// The number is a count from the end, not a position. For example, 500 gives "bytes=-500",
		// which asks for the final 500 bytes.
		return (String.format(Locale.US, FORMAT_RANGE_END_REQUEST, lastBytePosition));
	}

	
	/*
	 * Response methods
	 */


	public static HttpContentRange getContentRangeBytesResponse(Map<String, List<String>> responseHeaders) {
		// The header is looked up in its usual spelling, then in lower case, then in upper case.
		// Each is an exact-key lookup in the map.
		List<String> headerValueList = responseHeaders.get("Content-Range");
		if(headerValueList == null) {
			headerValueList = responseHeaders.get("Content-Range".toLowerCase(Locale.US));
		}
		if(headerValueList == null) {
			headerValueList = responseHeaders.get("Content-Range".toUpperCase(Locale.US));
		}

		HttpContentRange contentRangeBytes = null;
		if(headerValueList != null) {
			contentRangeBytes = getContentRangeBytesResponse(headerValueList);
		}
		else {
			// If none of those spellings match, every key is compared ignoring case. Each match
			// overwrites the result, so the last matching entry decides it, even when that entry
			// does not parse.
			for(Map.Entry<String, List<String>> headerEntry : responseHeaders.entrySet()) {
				String headerFieldName = headerEntry.getKey();
				if(headerFieldName != null && headerFieldName.equalsIgnoreCase("Content-Range")) {
					headerValueList = headerEntry.getValue();
					contentRangeBytes = getContentRangeBytesResponse(headerValueList);
				}
			}
		}
		return contentRangeBytes;
	}

	/**
	 * Values are tried in list order, and the first one that is a valid byte range wins. A null
	 * list, or a list with no valid value, gives null.
	 */
	public static HttpContentRange getContentRangeBytesResponse(List<String> headerValueList) {
		
		HttpContentRange contentRangeBytes = null;
		if(headerValueList != null) {
			Iterator<String> headerValueListIterator = headerValueList.iterator();
			while( headerValueListIterator.hasNext()) {
				String contentRangeHeader = headerValueListIterator.next();
				contentRangeBytes = getContentRangeBytesResponse(contentRangeHeader);
				if(contentRangeBytes != null) {
					break;
				}
			}
		}
		
		return contentRangeBytes;
	}
	
	public static HttpContentRange getContentRangeBytesResponse(String contentRangeHeaderValue) {
		HttpContentRange contentRangeBytes = new HttpContentRange(contentRangeHeaderValue);
		// Null is returned unless the value is both a well-formed Content-Range and a valid byte
		// range.
		boolean pass = (contentRangeBytes.isValidContentRangeValue() && contentRangeBytes.isByteRangeValid());
		contentRangeBytes = (pass == true) ? contentRangeBytes : null;
		
		return contentRangeBytes;
	}

}
