/*
 * Routes each raw JSON response from the transport to the pending request whose number matches the
 * response's "id" field, using the pending map and cancelled-id set that the request manager owns.
 * setToken parses the id, takes the entry and its cancel mark out of the manager, stops the
 * entry's timer, then either hands the full response text to the request or calls its onCancel.
 * Parse errors, unknown ids and id mismatches go to onFailure. Transport errors reach the
 * manager's callback: SSL handshake failures as onError, others as onFailure.
 */
package com.samsung.radio.net.request2;

import com.samsung.radio.net.RequestTimer;
import com.samsung.radio.net.http.ResponseListener;
import com.samsung.radio.net.request.Request;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.InputMismatchException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handler for responses from the back-end server. Takes the raw JSON string response and
 * hands it off to the handler that's registered for the response ID.
 *
 */

public class TransportListener implements ResponseListener {
    private static final String TAG = TransportListener.class.getSimpleName();

    private final RequestApi requestManager;

	/**
	 * This lock only serializes setToken calls on this listener; it is a separate object from the
	 * manager's own lock.
	 */
	protected final Object lock = new Object();

    public TransportListener(RequestApi requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void setToken(String token) {
        // Read the message ID
        Integer msgId = null;

        try {
            JSONObject jobj;
            jobj = (JSONObject) new JSONTokener(token).nextValue();
            // getInt throws JSONException when "id" is missing or not a number, so such a response
            // goes to onFailure.
            msgId = jobj.getInt("id");
            ToastHelper.logJsonResponse(token, msgId != null ? msgId.intValue() : -666);
        }
        catch (JSONException jsonEx) {
            Logger.logException(TAG, "onMessage", "Malformed JSON: " + token, jsonEx);
            onFailure(jsonEx);
            return;
        }
        catch (NullPointerException npeEx) {
            Logger.logException(TAG, "onMessage", "JSON transport received null JSON", npeEx);
            onFailure(npeEx);
            return;
        }

        // Find the ongoing request
        boolean wasCancelled = false;
        RequestTimer pending = null;

		synchronized (lock) {
        	Map<Integer, RequestTimer> handlers = requestManager.getPendingRequests();

            if (handlers != null) {
                // Removing both the entry and its cancel mark means a second response with the
                // same id finds nothing and is reported as "Unable to find request ID". Because
                // the entry is gone, a later timeout for this id in onResponseTimeout also finds
                // no handler.
                pending = handlers.remove(msgId);
				// Example: request 5 pending and marked by cancelRequest(5), then {"id":5}
				// arrives; wasCancelled is true and onCancel runs instead of setToken.
				wasCancelled = requestManager.removeCancelled(msgId);
            }
        }

        if (pending == null) {
        	String msg = "Unable to find request ID ";
        	if (msgId != null) {
        		msg += msgId.toString();
        	}
        	else {
        		msg += "null";
        	}
        	Logger.error(TAG, "onMessage", msg);
        	onFailure(new InputMismatchException(msg));
            return;
        }

        // Verify and pass to the API delegate
        try {
        	// Stops the scheduled timeout before the response is delivered.
        	pending.cancel();

        	Integer reqId = pending.requestId;
        	if (reqId != null) {
	            // The map key and the stored requestId normally match; they differ only if an
	            // entry was stored under another key.
	            if (msgId.equals(reqId)) {
	                final Request delegate = pending.request;

	                if (delegate != null) {
	                	if (!wasCancelled) {
	                    	delegate.setToken(token);
	                	}
	                	else {
	                		Logger.debug(TAG, "onMessage",
                                    "Cancelled response for request ID " + msgId.toString());
	                    	delegate.onCancel();
	                	}
	                }
	                else {
	                	String msg = "null handler for ID " + reqId.toString();
		            	Logger.error(TAG, "onMessage", msg);
	                }
	            }
	            else {
	            	String msg = "Mismatched IDs: Message " + msgId.toString() + " TransportRequest " + reqId.toString();
	            	Logger.error(TAG, "onMessage", msg);
	            	onFailure(new InputMismatchException(msg));
	            }
        	}
        	else {
            	String msg = "null TransportRequest ID";
            	Logger.error(TAG, "onMessage", msg);
            	onFailure(new InputMismatchException(msg));
        	}
        }
        finally {
           	// Runs on every path after a pending entry was found, including the mismatch failures.
           	pending.reset();
        }
    }

    @Override
    public void onException(Exception ex){
        if (requestManager.getCallback() != null) {
            if (ex instanceof SSLHandshakeException){
                requestManager.getCallback().onError(ex);
            }
            else {
                requestManager.getCallback().onFailure(ex);
            }
        }
    }

    @Override
    public void onFailure(Exception ex) {
        if (requestManager.getCallback() != null) {
            requestManager.getCallback().onException(ex);
        }
    }

    @Override
    public void onRuntimeException(RuntimeException rex) {
        if (requestManager.getCallback() != null) {
            requestManager.getCallback().onRuntimeError(rex);
        }
    }

}
