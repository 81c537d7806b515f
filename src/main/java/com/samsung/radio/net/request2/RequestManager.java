package com.samsung.radio.net.request2;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.net.RequestTimer;
import com.samsung.radio.net.ResponseCallback;
import com.samsung.radio.net.http.HttpRequestSender;
import com.samsung.radio.net.http.RequestSender;
import com.samsung.radio.net.http.ResponseListener;
import com.samsung.radio.net.request.BaseApiRequest;
import com.samsung.radio.net.request.DeviceRegisterRequest;
import com.samsung.radio.net.request.ErrorLogUploadRequest;
import com.samsung.radio.net.request.HttpApiRequest;
import com.samsung.radio.net.request.Request;
import com.samsung.radio.net.request.SignIn;
import com.samsung.radio.net.request.StartClientRequest2;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.service.util.ApiRequestLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * API access manager. Handles the actual processing of requests and responses.
 */

public abstract class RequestManager implements RequestApi {
    protected static final String TAG = RequestManager.class.getSimpleName();

	/** Server request sequence number */
	private static int nextRequestId = 0;

	/**
	 * Retrieves the next request ID.
	 *
	 * @return next request ID
	 */
	protected static synchronized int nextId() {
		// Ids run 0, 1, ..., Integer.MAX_VALUE and then wrap back to 0, so they never go negative
		// and -1 stays free as the "denied" marker returned by the send methods.
		int id = nextRequestId;

		if (nextRequestId == Integer.MAX_VALUE) {
			nextRequestId = 0;
		}
		else {
			++nextRequestId;
		}

		return id;
	}
	/** generic server url */
    private String serverUrl = "http://api-server.example/";

	/** secure server url */
    private String secureServerUrl = "https://api-server.example/";

    /** Secure JSON data transport (SSL) */
    protected RequestSender secureTransport = null;

    /** JSON data transport (unencrypted) */
    protected RequestSender transport = null;

    private ResponseListener transportListener = null;

    /** Transport callback */
    protected ResponseCallback callback = null;

    /** Executor that schedules response timeouts */
    protected ScheduledThreadPoolExecutor executor = null;
    /** Whether initialization requires an active data connection */
    private boolean requireDataConnection = true;

    /** Synchronized containers */
	/** Requests awaiting responses */
	private Map<Integer, RequestTimer> pendingRequests = null;

	/** Requests that could not be executed until transport stack is initialized */
	private ArrayList<HttpApiRequest> queuedRequests = null;
	/*** end of Synchronized containers*/

	/** IDs of pending requests that were marked as cancelled */
	protected Set<Integer> cancelledIds = null;
	protected final Object lock = new Object();
    protected boolean writeModeEnabled = false;

	protected MusicRadioProperties config = null;
    protected ApiRequestLogger localStore;

	public RequestManager() {
        this.config = MusicRadioProperties.getInstance(MusicRadioApp.getAppContext().getApplicationContext().getResources());
        if (config != null) {
            writeModeEnabled = config.getBoolean("serverApiRequestwriteModeEnabled", false);
        }

        localStore = new ApiRequestLogger(MusicRadioApp.getAppContext().getApplicationContext());
	}

	/**
	 * Assigns the listener for responses and notifications.
	 * @param notifyCb Listener for network asynchronous callbacks
	 */
	@Override
	public boolean setCallback(ResponseCallback notifyCb) {
		boolean result = false;

		// A new callback is accepted only when none is set or when clearing with null; replacing a
		// non-null callback with another non-null one is refused and returns false.
		if ((callback == null) || (notifyCb == null)) {
			callback = notifyCb;
			result = true;
		}
		else {
			Logger.logException(TAG, "setCallback",
			      "Callback must be set to null first before it can be replaced",
                    new UnsupportedOperationException("Denied attempt to overwrite existing callback"));
		}

		return result;
	}

	@Override
	public void initAsync() {
		// Initialization runs on its own thread so the caller is not blocked; the outcome reaches
		// the caller only through callback.onResult.
		Thread syncThread = new Thread() {
			@Override
			public void run() {
			    boolean isConnected = initSync();

			    if (callback != null) {
			        callback.onResult(isConnected);
			    }
			}
		};

		syncThread.start();
	}

	/**
	 * Initializes the containers and both server transports.
	 *
	 * Fails if a data connection is required but not available.
	 */
	public boolean initSync() {
		boolean isConnected = false;

        // With no data connection nothing is created, the transports stay null, and later sends
        // are parked in pendingRequests or queuedRequests until a successful init.
        if (requireDataConnection && (!NetworkUtils.isNetworkAvailable())) {
			Logger.info(TAG, "initSync", "No data connection");
		}
		else {
			synchronized (lock) {
                // The two sets are created together, so code that has checked pendingRequests for
                // null also uses cancelledIds without its own check.
                if (pendingRequests == null) {
                	pendingRequests = new ConcurrentHashMap<Integer, RequestTimer>();
                	cancelledIds = new CopyOnWriteArraySet<Integer>();
                }
                if (queuedRequests == null) {
                	queuedRequests = new ArrayList<HttpApiRequest>();
                }
            }

        	// One scheduler thread runs all response timeouts; delayed timeouts are dropped rather
        	// than run once the executor is shut down.
        	if (executor == null) {
        		executor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(1);
        	    executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        	}
        	if (transportListener == null) {
        	    transportListener = new TransportListener(this);
        	}
 	        // Both transports are rebuilt on every init from the current URLs, so a URL changed
 	        // through the setters takes effect only on the next initSync.
 	        transport = new HttpRequestSender(URI.create(serverUrl), transportListener);
	        transport.start();

	        // Secure server transport
	        secureTransport= new HttpRequestSender(URI.create(secureServerUrl), transportListener);
	        secureTransport.start();

            isConnected = true;
        }

		return isConnected;
	}

    /**
     * Resends an unserviced request.
     * @param requestId Server request ID
     * @param requestType Request type code
     * @param timer Timeout handler
     * @return Request ID that was actually sent (could be different than requestId)
     */
	protected int resendRequest(int requestId, int requestType, RequestTimer timer) {
		int resent = -1;

		// Routing depends on the request class: registration and sign-in go over the secure
		// transport, StartClientRequest2 and ErrorLogUploadRequest over the plain one via
		// sendRequest, and everything else via sendPlainRequest, which reports -1 when it has to
		// queue.
		Request req = timer.request;

		if (req != null) {
			if ((req instanceof DeviceRegisterRequest) || (req instanceof SignIn)) {
		        if (secureTransport != null) {
		        	resent = sendSecureRequest(requestId, req);
		        }
		        else {
		        	Logger.warn(TAG, "resendRequest",
                            "Secure network transport not initialized");
		        	if (callback != null) {
		        		callback.onComplete();
		        	}
		        }
			}
			else if ((req instanceof StartClientRequest2) || (req instanceof ErrorLogUploadRequest)) {
		        if (transport != null) {
		        	resent = sendRequest(requestId, req);
		        }
		        else {
		        	Logger.warn(TAG, "resendRequest",
                            "Network transport not initialized");
		        	if (callback != null) {
		        		callback.onComplete();
		        	}
		        }
			}
			else {
		        if (transport != null) {
		        	resent = sendPlainRequest(requestId, req);
		        }
		        else {
		        	Logger.warn(TAG, "resendRequest",
                            "Network transport not initialized");
		        	if (callback != null) {
		        		callback.onComplete();
		        	}
		        }
			}
		}
		
		return resent;
	}

	/**
	 * Wraps a request object in JSON and sends it through the plain transport.
	 * @param reqId Request ID
	 * @param req Request object
	 * @return actual request ID used (to be used in responses)
	 */
	protected int sendRequest(int reqId, Request req) {
		if (transport != null) {
			reqId = dispatchRequest(transport, reqId, req.getRequestCode(), req, req.getTimeoutMillis());
		}
		else {
            // With no transport the request is stored as pending under reqId with no timer
            // scheduled, and the unchanged reqId is returned even though nothing was sent.
            queueUninitialized(reqId, req);
		}
		return reqId;
	}

	/**
	 * Wraps a request object in JSON and sends it through the secure transport.
	 *
	 * @param reqId Request ID
	 * @param req Request object
	 * @return actual request ID used (to be used in responses)
	 */
	protected int sendSecureRequest(int reqId, Request req) {
		if (secureTransport != null) {
			reqId = dispatchRequest(secureTransport, reqId, req.getRequestCode(), req, req.getTimeoutMillis());
		}
		else {
            queueUninitialized(reqId, req);
		}
		return reqId;
	}

	/**
	 * Wraps a request object in JSON and sends it through the plain transport.
	 *
	 * @param reqId Request ID
	 * @param req Request object
	 * @return actual request ID used (to be used in responses), -1 if denied
	 */
	protected int sendPlainRequest(int reqId, Request req) {

		if (transport != null) {
			reqId = dispatchRequest(transport, reqId, req.getRequestCode(), req, req.getTimeoutMillis());
		}
		else {
            queueUninitialized(reqId, req);
			// Unlike sendRequest, this variant reports -1 when the request is only queued.
			reqId = -1;
		}

		return reqId;
	}

	public void sendAsync(HttpApiRequest request) {
		if (transport != null) {
			// Send the request for processing
			try {
				request.notifyApiCalled();

				// A ConnectException from building the request is printed and the request is
				// put back in the queue for the next resendPendingRequests.
				HttpManager.accessDataAsync(request.createRequest(), request.getResponseCallback());
			} catch (ConnectException e) {
				e.printStackTrace();
				enqueue(request);
			}
		}
		else {
            enqueue(request);
		}
	}

	public void sendAsyncWithId(HttpApiRequest request, int requestId) {
        if (transport != null) {
            // Send the request for processing
            try {
                request.notifyApiCalled();

                HttpManager.accessDataAsync(request.createRequest(), request.getResponseCallback(), requestId);
            } catch (ConnectException e) {
                e.printStackTrace();
                enqueue(request);
            }
        }
        else {
            enqueue(request);
        }
    }

	/**
	 * Wraps a request object in JSON and sends it through the specified transport.
	 * The send type is taken from the request if it is a BaseApiRequest, otherwise
	 * from the transport.
	 *
	 * @param transport Transport socket to connect on
	 * @param reqId Request ID
	 * @param requestNumber Request target's request number
	 * @param req Request object
	 * @return actual request ID used (to be used in responses), -1 if denied
	 */
	protected int dispatchRequest(RequestSender transport, int reqId, int requestNumber, Request req, long timeoutMillis) {

		int sendType = transport.getType();

		// The HTTP method of a BaseApiRequest takes precedence over the transport's default send
		// type.
		if (req instanceof BaseApiRequest) {
			sendType = ((BaseApiRequest)req).getHttpMethod();
		}

		return sendJsonRequest(transport, reqId, requestNumber, req, timeoutMillis, sendType);
	}

	/**
	 * Actually sends the specified request over the given transport protocol.
	 *
	 * @param transport Transport
	 * @param reqId Request ID
	 * @param requestNumber Request target's request number
	 * @param req Request object
	 * @param timeoutMillis Response timeout. If negative, the default is kept
	 * @param sendType Transport send type
	 * @return actual request ID used (to be used in responses), -1 if denied
	 */
	protected int sendJsonRequest(RequestSender transport, int reqId,
			int requestNumber, Request req, long timeoutMillis,
			int sendType) {

        if (req != null) {
			Logger.info(TAG, "sendJsonRequest", "sendJsonRequest requestType : " + requestNumber
					+ " msgId : " + reqId + ", reqId - " + req.getCallerId());

			Object requestData = req.getResult();
			boolean requestResult = false;

            // The message is shown before the null check below, so it also runs when there is no
            // request data.
            ToastHelper.logJsonRequest(requestData, reqId);

			if (requestData != null) {
				Integer requestType = Integer.valueOf(requestNumber);
				Integer requestId = Integer.valueOf(reqId);
				RequestTimer handler =
				        new RequestTimer(requestId, requestType, req);

				if (timeoutMillis >= 0) {
					handler.customTimeoutMs = timeoutMillis;
				}

				// The entry is added to pendingRequests before send, so a reply arriving quickly
				// still finds its timer. When send fails the entry and any cancel mark are removed
				// again and the id comes back as -1.
				synchronized (lock) {
                    if (pendingRequests != null) {
	                    pendingRequests.put(requestId, handler);

                        if (writeModeEnabled) {
                            localStore.logRequest(requestData);
                        }

                        if (MusicRadioFeature.getInstance().isTestMode()) {
                            Logger.info(TAG, "sendJsonRequest", "pending size - "
                                    + pendingRequests.size());

                            for(Map.Entry<Integer, RequestTimer> entry: pendingRequests.entrySet()) {
                                RequestTimer timer = entry.getValue();
                                Logger.info(TAG, "sendJsonRequest", "pending - " + timer);
                            }
                        }

                    	if (transport != null && transport.send(requestData, sendType)) {
                    		// The timeout is scheduled only after a successful send, so requests
                    		// that were never sent cannot time out.
                    		handler.schedule(executor);
                    		requestResult = true;

                    		ApiListener listener = req.getTarget();
							if (listener != null) {
								listener.onApiCalled(req.getCallerType(), reqId, requestNumber);
							}
                    	}
                    	else {
                    		pendingRequests.remove(requestId);
                    		cancelledIds.remove(requestId);
                    	}
                    }
                    else {
                        // Before initSync has created the containers, the request is refused
                        // outright and not queued.
                        requestResult = false;
                    }
                }
			}

			if (!requestResult) {
				Logger.warn(TAG, "sendJsonRequest", "JSon request DENIED:" + reqId);
				reqId = -1;
			}
		}
		else {
			Logger.error(TAG, "sendJsonRequest", "handler is null!!");
			reqId = -1;
		}
		return reqId;
	}

	/**
	 * Sends the given request through the plain transport.
	 *
	 * @return false if the request is null
     */
	@Override
	public boolean retryRequest(Request target) {
		boolean isValid = false;

		if (target == null) {
			isValid = false;
		}
		else {
			// getCallerId() is passed in where the request id goes, so the pending entry is
			// keyed by that value rather than by an id from nextId().
			sendPlainRequest(target.getCallerId(), target);
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Drops cancelled requests, resends the remaining pending requests and
	 * sends the queued HTTP requests.
	 */
    @Override
	public boolean resendPendingRequests() {
		boolean allResent = true;

		synchronized (lock) {
            if (pendingRequests != null) {
		    	// Cancelled ids are drained first so those requests get onCancel and are not
		    	// resent in the loop below.
		    	for (Integer removed : cancelledIds) {
		    		if (removed != null) {
			    		RequestTimer handler = pendingRequests.remove(removed);

			    		if (handler != null) {
			    			handler.cancel();
			    			Request request = handler.request;
			        		if (request != null) {
			        			request.onCancel();
			        		}
			        		handler.reset();
			    		}
		    		}
		    	}

		    	cancelledIds.clear();

					for (RequestTimer handler : pendingRequests.values()) {
						if (handler != null) {
							Integer reqId = handler.requestId;
		                	Integer reqType = handler.requestType;

							if ((reqId != null) && (reqType != null)) {
								int sent = resendRequest(reqId.intValue(), reqType.intValue(), handler);
								// Returns false if any resend was refused, but the loop still goes
								// on with the remaining requests.
								allResent = allResent && (sent != -1);
							}
						}
                    }

                    // Queued HTTP requests go out in FIFO order. A request that sendAsync puts back
                    // into the queue waits for the next call.
                    if (queuedRequests != null) {
                        ArrayList<HttpApiRequest> toSend = new ArrayList<HttpApiRequest>(queuedRequests);
                        queuedRequests.clear();
                        for (HttpApiRequest queuedRequest : toSend) {
                            sendAsync(queuedRequest);
                        }
                    }
                }
        }

        return allResent;
    }

	/**
	 * Marks a pending request as cancelled.
	 */
    @Override
	public boolean cancelRequest(int reqIdNumber) {
		Integer requestId = reqIdNumber;
		boolean wasCancelled = false;

        synchronized (lock) {
            // Only a request that is still pending can be marked. The mark takes effect when the
            // response or timeout arrives, or when resendPendingRequests next runs.
            if ((pendingRequests != null) && (pendingRequests.containsKey(requestId))) {
	        	cancelledIds.add(requestId);
	        	wasCancelled = true;
            }
			else {
	        	wasCancelled = false;
            }
		}
        return wasCancelled;
	}

    @Override
    public boolean cancelAllRequests() {
        return clearPending(true);
    }

    /**
	 * Clears all locally pending requests.
	 *
	 * @param notifyListener If true, onCancel() will be called before clearing the queue.
	 * @return always true
	 */
	public boolean clearPending(boolean notifyListener) {
		boolean cleared = true;

        synchronized (lock) {
            if (pendingRequests != null) {
            	// When the flag is false, requests are dropped silently, with no onCancel and no
            	// timer cancel.
            	if (notifyListener) {
					for (RequestTimer handler : pendingRequests.values()) {
						if (handler != null) {
			    			handler.cancel();
			    			Request request = handler.request;
			        		if (request != null) {
			        			request.onCancel();
			        		}
			        		handler.reset();
						}
                    }
				}

				pendingRequests.clear();
                cancelledIds.clear();
            }

		}

        return cleared;
	}

    @Override
	public ResponseCallback getCallback() {
		return callback;
	}

	/**
	 * Notifies handler that a server response for the specified request ID
	 * has timed out.
	 */
    public boolean onResponseTimeout(Integer requestId) {
		boolean timedOut = false;

		synchronized (lock) {
            if (requestId != null &&
				pendingRequests != null) {
                // The entry is removed under the lock so that a timeout and a late response cannot
                // both handle the same request.
                RequestTimer handler = pendingRequests.remove(requestId);

                if (handler != null) {
                	handler.cancel();
                	Request request = handler.request;
                	if (request != null) {
                		// A request that was cancelled and then timed out gets onCancel instead of
                		// onResponseTimeout, and the method returns false.
                		if (cancelledIds.contains(requestId)) {
                        	request.onCancel();
                        	cancelledIds.remove(requestId);
                        }
                		else {
                			Logger.debug(TAG, "onResponseTimeout",
                                    "Response timeout for request " + requestId);
                        	
		                    request.onResponseTimeout();
		                    timedOut = true;
                		}
                	}
                	handler.reset();
                }

            }
        }

    	return timedOut;
    }

	/**
	 * Stores the specified request data so it'll be sent as soon as a
	 * connection to the server is established.
	 * @param reqId Request ID
	 * @param req Request object
	 */
	protected void queueUninitialized(int reqId, Request req) {
		storeUninitialized(reqId, req.getRequestCode(), req);
	}

	/**
	 * Stores the specified request data so it'll be sent as soon as a
	 * connection to the server is established.
	 * @param reqId Request ID
	 * @param requestNumber Request target's request number
	 * @param req Request object
	 */
	protected void storeUninitialized(int reqId, int requestNumber, Request req) {
		RequestTimer timer = new RequestTimer(reqId, requestNumber, req);

		synchronized (lock) {
			if (pendingRequests == null) {
				pendingRequests = new ConcurrentHashMap<Integer, RequestTimer>();
				cancelledIds = new CopyOnWriteArraySet<Integer>();
			}
			// An existing entry with the same id is replaced without its timer being cancelled.
			pendingRequests.put(reqId, timer);
		}

		Logger.warn(TAG, "handleTransportNotInitialized",
                "Network transport not initialized. requestId : " + reqId + " requestType : " + requestNumber);

		if (callback != null) {
			callback.onComplete();
		}
	}

    protected void enqueue(HttpApiRequest apiRequest) {
        synchronized (lock) {
	    	if (queuedRequests == null) {
	    		queuedRequests = new ArrayList<HttpApiRequest>();
	    	}

	    	queuedRequests.add(apiRequest);
        }
    }

    @Override
    public String getServerUrl(){
        return serverUrl;
    }

    @Override
    public void setServerUrl(String url){
        serverUrl = url;
    }

    @Override
    public void setSecureServerUrl(String url){
        secureServerUrl = url;
    }

    @Override
    public boolean isInitialized() {
        return transport != null;
    }

    @Override
    public Map<Integer, RequestTimer> getPendingRequests() {
        synchronized (lock) {
            // The live map is returned, not a copy, so callers change pendingRequests directly.
            return pendingRequests;
        }
    }

    @Override
    public boolean removeCancelled(Object requestId) {
        synchronized (lock) {
            // Reads and clears the cancel mark in one step; returns true only if the id had been
            // marked.
            return cancelledIds.remove(requestId);
        }
    }
}
