/*
 * Requests prefetch data and parses the reply into a list of PrefetchData. setToken takes the raw
 * reply text and parses it on a new thread through parseResponse and parsePrefetchList. It then
 * picks one callback outcome from the exceptions caught and what was parsed. The result and
 * resultCode fields are written by that thread before the same thread reads them for the callback.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.PrefetchData;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * 
 * Request Object for Prefetch Data
 */
public class PrefetchRequest extends QueryRequest<ArrayList<PrefetchData>> {

	private static final String TAG = PrefetchRequest.class.getSimpleName();
	private int requestCode = 6;

	public PrefetchRequest(int apiType, int targetId, ApiListener callback, boolean isColdStart) {
		super(apiType, targetId, callback);
	}

	@Override
	public int getRequestCode() {
		return requestCode;
	}

	@Override
	protected void appendParams(StringBuffer buffer) {
		if (MusicRadioApp.getEncodedUserId() != null){ // 사용자 등록 및 인증 유무 검사
			buffer.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
		} else {
			// With no user id the parameter is still sent, empty, as "access_token=", so every
			// later pair can start with '&'.
			buffer.append("access_token").append("=").append("");
		}
		
		buffer.append("&").append("id").append("=").append(targetId);
		buffer.append("&").append("shopId").append("=").append(MusicRadioFeature.getInstance().getLanguageCode());
		buffer.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
	}

	@Override
	protected String getPathPrefix() {
		return "radio";
	}

	@Override
	protected String getApiName() {
		return "prefetch";
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
	
	/**
	 * Parses the response on a background thread and reports the result
	 * to the callback from that thread.
	 */
	@Override
	public void setToken(final String token) {
		Thread backgroundRequest = new Thread() {
			@Override
			public void run() {
				JsonReader reader = new JsonReader(new StringReader(token));
				IOException ioException = null;
				RuntimeException runtimeException = null;

				try {
					// parseResponse reads field names directly, so the outer object is opened and
					// closed here around it.
					reader.beginObject();
					parseResponse(reader);
					reader.endObject();
				} catch (IOException e) {
					ioException = e;
					e.printStackTrace();
				} catch (RuntimeException e) {
					runtimeException = e;
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						// A failure while closing replaces any I/O error caught during parsing and
						// takes precedence over a runtime error.
						ioException = e;
						e.printStackTrace();
					} finally {
						// An I/O error is reported first, then a runtime error, each with status
						// 5. Status 0 needs both resultCode 0 and a parsed list, so a reply with
						// resultCode 0 but no "list" field reaches the last branch and reports
						// status 1 with resultCode 0.
						if (ioException != null) {
							callback.onApiHandled(apiType, targetId, getRequestCode(), 5, null, ioException);
						} else if (runtimeException != null) {
							callback.onApiHandled(apiType, targetId, getRequestCode(), 5, null,  runtimeException);
						} else if (resultCode == 0 && result != null) {
							callback.onApiHandled(apiType, targetId, getRequestCode(), 0, result, null);
						} else {
							callback.onApiHandled(apiType, targetId, getRequestCode(), 1, null, resultCode);
						}
					}
				}

			}
		};
		backgroundRequest.start();

	}

	/*
	 * Parses the Prefetch Data List
	 */
	public ArrayList<PrefetchData> parsePrefetchList(JsonReader reader) throws IOException {
		ArrayList<PrefetchData> list = new ArrayList<PrefetchData>();
		// The reader must be positioned at the list's array; each element is handed to
		// PrefetchData.fromJson in order.
		reader.beginArray();
		while (reader.hasNext()) {
			PrefetchData prefetch = PrefetchData.fromJson(reader);
			list.add(prefetch);
		}
		reader.endArray();
		return list;
	}

	@Override
	protected void parseResponse(JsonReader reader) throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				reader.skipValue();
			} else if (name.equals("resultCode")) {
				resultCode = reader.nextInt();
			} else if (name.equals("list")) {
				// A repeated "list" field replaces the earlier list.
				result = parsePrefetchList(reader);
			} else {
				reader.skipValue();
			}
		}

	}
}
