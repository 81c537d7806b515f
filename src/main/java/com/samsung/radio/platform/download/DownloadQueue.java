/*
 * Schedules HTTP GET downloads with a cap on concurrency, ordering them by each request's Priority
 * value. enqueue does one of three things: starts a request at once, preempts a lower-priority
 * active request by cancelling it and moving it to the waiting queue, or parks the new request in
 * the waiting queue. Each started request is sent asynchronously through HttpManager with this
 * object as the callback, so results arrive in handleHttpResponse or handleHttpResponseException.
 * Both callbacks look up the matching active request, notify its listener, remove it and start the
 * next waiting one. Subclasses supply onDataReceived; enqueue and removeDownloadRequest are the
 * protected entry points for adding and removing requests.
 */
package com.samsung.radio.platform.download;

import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.platform.net.HttpContentRange;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.platform.net.HttpUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Abstract class for implementing a priority based download queue.
 */
public abstract class DownloadQueue<T extends DownloadItem> implements Downloader<T>, HttpResponseCallback {

    private static final String tag = DownloadQueue.class.getSimpleName();
    private final int queueCapacity = 10;
    /**
     * Upper bound on activeRequests. enqueue starts a request directly only while fewer than this
     * many are active.
     */
    private int maxConcurrent = 0;

    protected PriorityQueue<DownloadRequest<T>> activeRequests;
    protected PriorityQueue<DownloadRequest<T>> waitingRequests;

    protected DownloadQueue(int aMaxConcurrent) {
        maxConcurrent = aMaxConcurrent;
        // PriorityQueue rejects an initial capacity below 1, so aMaxConcurrent must be at least 1.
        // The descending comparator puts the highest getPriority value at the head of
        // activeRequests.
        activeRequests = new PriorityQueue<DownloadRequest<T>>(maxConcurrent, new PriorityComparator(false));
        // With ascending order, poll in pickNextWaitingRequest returns the waiting request with
        // the smallest getPriority value.
        waitingRequests = new PriorityQueue<DownloadRequest<T>>(10, new PriorityComparator(true));
    }

    protected void enqueue(DownloadRequest<T> aDownloadRequest) {

        // A slot is free, so the request is sent immediately. Listener callbacks fire only when a
        // listener is set. A failed send reports -33001, and the request is dropped rather than
        // queued.
        if (activeRequests.size() < maxConcurrent) {
            HttpRequest request = createHttpRequest(aDownloadRequest);
            if (request != null) {
                Logger.debug(tag, "enqueue", "download started");
                aDownloadRequest.httpRequest = request;
                activeRequests.add(aDownloadRequest);
                if (aDownloadRequest.listener != null) {
                    recordStartTime(aDownloadRequest);
                    aDownloadRequest.listener.onStart(aDownloadRequest.item);
                }
            } else {
                Logger.debug(tag, "enqueue", "Unable to send the Http request");
                if (aDownloadRequest.listener != null) {
                    aDownloadRequest.listener.onError(aDownloadRequest.item, -33001);
                }
            }
        } else {
            Logger.debug(tag, "enqueue", "Max concurrent requests reached");
            // All slots are busy. A strictly lower-priority active request, if one exists, is
            // preempted to make room for this one.
            DownloadRequest<T> lowerPriorityRequest = findLowerPriorityRequest(aDownloadRequest.priority);
            if (lowerPriorityRequest != null) {
                Logger.debug(tag, "enqueue", "A lower priority request found");
                if (lowerPriorityRequest.httpRequest != null) {
                    // The preempted request loses its HTTP request and goes back to waiting with
                    // its original offsets, so it is sent again from its start offset when picked
                    // later.
                    lowerPriorityRequest.httpRequest.cancel();
                    lowerPriorityRequest.httpRequest = null;
                }
                activeRequests.remove(lowerPriorityRequest);
                waitingRequests.add(lowerPriorityRequest);
                if (lowerPriorityRequest.listener != null) {
                    lowerPriorityRequest.listener.onPreempted(lowerPriorityRequest.item);
                }

                HttpRequest request = createHttpRequest(aDownloadRequest);
                if (request != null) {
                    aDownloadRequest.httpRequest = request;
                    activeRequests.add(aDownloadRequest);
                    if (aDownloadRequest.listener != null) {
                        recordStartTime(aDownloadRequest);
                        aDownloadRequest.listener.onStart(aDownloadRequest.item);
                    }
                    Logger.debug(tag, "enqueue", "sent current request");
                } else {
                    Logger.debug(tag, "enqueue", "Unable to send the Http request");
                    if (aDownloadRequest.listener != null) {
                        aDownloadRequest.listener.onError(aDownloadRequest.item, -33001);
                    }
                }
            } else {
                Logger.debug(tag, "enqueue", "Queueing current request");
                // With no lower-priority request to preempt, this request waits until a callback
                // frees a slot and pickNextWaitingRequest takes it.
                waitingRequests.add(aDownloadRequest);
            }
        }
    }

    private void recordStartTime(DownloadRequest<T> aDownloadRequest) {
        long downloadStartTime = System.currentTimeMillis();
        String url = aDownloadRequest.item.getUrl();
        ToastHelper.startTiming(url, downloadStartTime);
    }

    private DownloadRequest<T> findLowerPriorityRequest(Priority aGivenPriority) {
        DownloadRequest<T> lowerPriorityRequest = null;
        // PriorityQueue iteration is not in priority order, so this returns the first strictly
        // lower request met during iteration, not necessarily the lowest. Requests with equal
        // priority never preempt each other.
        for (DownloadRequest<T> adownloadReq : activeRequests) {
            if (adownloadReq.priority.getPriority() < aGivenPriority.getPriority()) {
                lowerPriorityRequest = adownloadReq;
                break;
            }
        }
        return lowerPriorityRequest;
    }

    private HttpRequest createHttpRequest(DownloadRequest<T> aDownReq) {
        HttpGetRequest request = null;
        try {
            request = new HttpGetRequest(new URL(aDownReq.item.getUrl()));

            // Range headers are added only when both values are non-negative. A byteCount of 0
            // asks for everything from startOffset onwards; otherwise the range is inclusive, so
            // startOffset 1000 with byteCount 500 requests bytes 1000 to 1499. The defaults of 0
            // and 0 still send an open range starting at byte 0.
            if (aDownReq.startOffset >= 0 && aDownReq.byteCount >= 0) {
                Logger.info(tag, "sendHttpRequest", "startOffset = " + aDownReq.startOffset + " nBytes = "
                        + aDownReq.byteCount);
                if (aDownReq.byteCount == 0) {
                    HttpUtils.addByteRangeRemainingRequestHeader(request, (int) aDownReq.startOffset);
                } else {
                    Logger.info(tag, "sendHttpRequest", "start offset = " + (int) aDownReq.startOffset + " end offset = "
                            + (int) (aDownReq.startOffset + aDownReq.byteCount - 1));
                    HttpUtils.addByteRangeRequestHeader(request, (int) aDownReq.startOffset, (int) (aDownReq.startOffset
                            + aDownReq.byteCount - 1));
                }
            }

            // The request is sent here, not in the callers. The result comes back asynchronously
            // through this object's HttpResponseCallback methods.
            HttpManager.accessDataAsync(request, this);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A null return makes every caller report error -33001 to the listener.
            return null;
        } catch (ConnectException e) {
            e.printStackTrace();
            return null;
        }
        return request;
    }

    /**
     * Matches by HttpRequest equality against active requests only. Responses for requests that
     * were already removed find nothing and are ignored by the callers.
     */
    private synchronized DownloadRequest<T> findOngoingRequest(HttpRequest httpRequest) {
        DownloadRequest<T> downloadReq = null;
        Iterator<DownloadRequest<T>> iterator = activeRequests.iterator();
        Logger.debug(tag, "getOngoingDownloadRequest", "after getting iterator");
        while (iterator.hasNext()) {
            downloadReq = iterator.next();
            if (downloadReq.httpRequest.equals(httpRequest)) {
                Logger.debug(tag, "getOngoingDownloadRequest", "Got a matching download request");
                break;
            } else {
                downloadReq = null;
            }
        }
        return downloadReq;
    }

    public final class PriorityComparator implements Comparator<DownloadRequest<T>> {


        /**
         * False orders higher getPriority values first; true orders lower values first.
         */
        private boolean ascending = false;

        PriorityComparator(boolean asc) {
            this.ascending = asc;
        }

        public int comparePriority(DownloadRequest<T> requestOne, DownloadRequest<T> requestTwo) {
            int ret = -1;
            // Requests whose Priority objects are equal compare as 0. Unequal Priority objects
            // with the same number fall through to the else branch.
            if (requestOne.priority.equals(requestTwo.priority)) {
                ret = 0;
            } else if (requestOne.priority.getPriority() < requestTwo.priority.getPriority()) {
                ret = ascending ? -1 : 1;
            } else {
                ret = ascending ? 1 : -1;
            }
            return ret;
        }

        public int compare(DownloadRequest<T> requestOne, DownloadRequest<T> requestTwo) {
            return comparePriority(requestOne, requestTwo);
        }

    }


    ////////////////////////  protected method ///////////////////////////////////

    protected boolean removeDownloadRequest(PriorityQueue<DownloadRequest<T>> aRequestQueue, T aReqItem,
            boolean aIsSilentMode) {
        // Only the first request whose item equals aReqItem is removed. Returning straight after
        // the remove stops the for-each from continuing over a modified queue, which would throw
        // ConcurrentModificationException.
        for (DownloadRequest<T> sDownReq : aRequestQueue) {
            if (sDownReq.item.equals(aReqItem)) {
                if (sDownReq.httpRequest != null) {
                    Logger.debug(tag, "removeDownloadRequest", "Marek cancelling");
                    sDownReq.httpRequest.cancel();
                    sDownReq.httpRequest = null;
                } else {
                    Logger.debug(tag, "removeDownloadRequest", "http request not found");
                }
                aRequestQueue.remove(sDownReq);
                // Silent mode skips onCancelled, so a request can be removed without its listener
                // seeing a cancellation.
                if (sDownReq.listener != null && !aIsSilentMode) {
                    sDownReq.listener.onCancelled(sDownReq.item);
                }
                return true;
            }
        }
        Logger.debug(tag, "removeDownloadRequest", "removeDownloadRequest returned false");
        return false;
    }

    /////////////////////////////   public method //////////////////////////////////////////

    /**
     * @see HttpResponseCallback#handleHttpResponse(InputStream, int, Map, HttpRequest)
     */
    @Override
    public void handleHttpResponse(InputStream aInputStream, int aResponseCode,
            Map<String, List<String>> aHeaderFields, HttpRequest aHttpRequest) throws IOException {
        Logger.debug(tag, "handleHttpResponse", " called code " + aResponseCode + " available bytes "
                + aInputStream.available());

        DownloadRequest<T> downloadReq = findOngoingRequest(aHttpRequest);
        if (downloadReq != null) {
            Logger.debug(tag, "handleHttpResponse", " found matching download request startoffset = "
                    + downloadReq.startOffset + " bytes = " + downloadReq.byteCount);

            boolean ifError = false;
            // Any status other than 200, 206 or 203 is treated as an error. The non-short-circuit
            // & gives the same result here, since every operand is a plain comparison.
            if (aResponseCode != HttpURLConnection.HTTP_OK
                    & aResponseCode != HttpURLConnection.HTTP_PARTIAL
                    & aResponseCode != HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
                Logger.debug(tag, "handleHttpResponse", "Received not supported status code");
                ifError = true;
            } else {
                // When a range was requested, a Content-Range header must start at startOffset
                // and, for a bounded request, end no later than startOffset + byteCount - 1.
                // Example: startOffset 1000 with byteCount 500 accepts 1000-1499 or a shorter
                // reply starting at 1000, but rejects 1000-1999.
                if (downloadReq.startOffset >= 0 && downloadReq.byteCount >= 0) {
                    HttpContentRange contentRange = HttpUtils.getContentRangeBytesResponse(aHeaderFields);
                    if (contentRange != null) {
                        int firstIndex = contentRange.getFirstByteIndex();
                        int lastIndex = contentRange.getLastByteIndex();
                        Logger.debug(tag, "handleHttpResponse", "Content-Range header found" + "firstIndex = "
                                + firstIndex + " lastIndex = " + lastIndex + " total = "
                                + contentRange.getServerLength());
                        boolean isLastChunk = lastIndex == contentRange.getServerLength() - 1;
                        if (downloadReq.byteCount > 0) {
                            if (firstIndex != downloadReq.startOffset
                                    || lastIndex > downloadReq.startOffset + downloadReq.byteCount - 1) {
                                Logger.debug(tag, "handleHttpResponse", "Received invalid range header");
                                ifError = true;
                            }
                        } else if (firstIndex != downloadReq.startOffset) {
                            Logger.debug(tag, "handleHttpResponse", "Received invalid range header");
                            ifError = true;
                        }
                    } else if (aResponseCode != HttpURLConnection.HTTP_PARTIAL && downloadReq.startOffset > 0) {
                        Logger.debug(tag, "handleHttpResponse", "Range not honoured by server");
                        ifError = true;
                    }
                } else {
                    Logger.debug(tag, "handleHttpResponse", "last chunk is " + true);
                }
            }

            // Without a listener, neither the error nor the data is delivered, but the request is
            // still removed below.
            if (downloadReq.listener != null) {
                if (ifError) {
                    downloadReq.listener.onError(downloadReq.item, -33007);
                } else {
                    // The subclass hook sees the stream before the listener does, so any bytes it
                    // consumes are not seen by onData.
                    onDataReceived(downloadReq.item, aInputStream, aResponseCode, aHeaderFields, aHttpRequest);
                    downloadReq.listener.onData(downloadReq.item, aInputStream);
                }
            }

            // Removal and starting the next request happen together under the monitor, so the
            // freed slot is refilled before another synchronized path can see the queues.
            synchronized (this) {
                activeRequests.remove(downloadReq);
                pickNextWaitingRequest();
            }
        } else {
            Logger.debug(tag, "handleHttpResponse", "handleHttpResponse : No matching request");
        }
    }

    /**
     * @see HttpResponseCallback#handleHttpResponseException(Exception, HttpRequest)
     */
    @Override
    public void handleHttpResponseException(Exception aException, HttpRequest aRequest) {
        Logger.debug(tag, "handleHttpResponseException", " exception name =" + aException.getClass().getName());
        aException.printStackTrace();
        DownloadRequest<T> sDownReq = findOngoingRequest(aRequest);
        if (sDownReq != null) {
            if (sDownReq.listener != null) {
                // A request marked as cancelled is reported through onCancelled; any other failure
                // is mapped to an error code.
                if (aRequest.isCancelled()) {
                    sDownReq.listener.onCancelled(sDownReq.item);
                } else {
                    sDownReq.listener.onError(sDownReq.item, getErrorCode(aException));
                }
            }
            synchronized (this) {
                activeRequests.remove(sDownReq);
                pickNextWaitingRequest();
            }
        } else {
            Logger.debug(tag, "handleHttpResponseException", "handleHttpResponseException : No matching request");
        }
    }

    
    public abstract void onDataReceived(T aItem, InputStream aInputStream, int aResponseCode,
            Map<String, List<String>> aHeaderFields, HttpRequest aHttpRequest);

    
    /**
     * Called from the callbacks after an active request has been removed, so it starts at most one
     * waiting request without checking maxConcurrent. The recursion grows by one level for each
     * consecutive waiting request that fails to send.
     */
    protected synchronized void pickNextWaitingRequest() {
        Logger.debug(tag, "pickNextWaitingRequest", "start");
        if (!waitingRequests.isEmpty()) {
            DownloadRequest<T> downloadReq = waitingRequests.poll();
            if (downloadReq != null) {
                // If creation fails the error is reported and the next waiting request is tried.
                HttpRequest request = createHttpRequest(downloadReq);
                if (request != null) {
                    downloadReq.httpRequest = request;
                    activeRequests.add(downloadReq);
                    if (downloadReq.listener != null) {
                        downloadReq.listener.onStart(downloadReq.item);
                    }
                } else {
                    if (downloadReq.listener != null) {
                        downloadReq.listener.onError(downloadReq.item, -33001);
                    }
                    pickNextWaitingRequest();
                }
            } else {
                Logger.debug(tag, "pickNextWaitingRequest", "null request");
            }
        } else {
            Logger.debug(tag, "pickNextWaitingRequest", "mWaiting queue is empty");
        }
    }

    private int getErrorCode(Exception aException) {
        int errorType = 0;
        // Order matters: UnknownHostException, ConnectException and FileNotFoundException are all
        // IOException subclasses, so they must be tested before the general IOException branch.
        // Example: a host lookup failure gives -33002, a plain IOException gives -33005, and a
        // non-IO exception gives -33006.
        if (aException instanceof UnknownHostException) {
            errorType = -33002;
        } else if (aException instanceof ConnectException) {
            errorType = -33003;
        } else if (aException instanceof FileNotFoundException) {
            errorType = -33004;
        } else if (aException instanceof IOException) {
            errorType = -33005;
        } else {
            errorType = -33006;
        }
        Logger.debug(tag, "getErrorTypeFromException", "error type = " + errorType);
        return errorType;
    }


}
