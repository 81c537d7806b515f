/*
 * Package-private holder for one request. Request and callback stay mutable so clear can drop
 * them, while the sync flag and the request type are final.
 */
package com.samsung.radio.platform.net;

import java.net.URLConnection;
import java.util.concurrent.Semaphore;

/**
 * One unit of HttpManager work: the request, the callback for its response, whether the caller
 * waits for it, and while it runs the connection and worker thread.
 */
class WorkItem {
    HttpRequest request;
    HttpResponseCallback responseCallback;
    final boolean isSynchronous;
    final int reqType;

    /** Open connection while in progress, so cancelRequest can disconnect it */
    volatile URLConnection connection;
    /** Worker thread running the item */
    volatile Thread thread;
    /** Released when a waiting synchronous item gets a connection slot */
    Semaphore syncSemaphore;

    WorkItem(HttpRequest request, HttpResponseCallback responseCallback, boolean isSynchronous) {
        // Without an explicit type, the item gets reqType 1.
        this(request, responseCallback, isSynchronous, 1);
    }

    WorkItem(HttpRequest request, HttpResponseCallback responseCallback, boolean isSynchronous, int reqType) {
        this.request = request;
        this.responseCallback = responseCallback;
        this.isSynchronous = isSynchronous;
        this.reqType = reqType;
    }

    /**
     * Zero permits, so a waiter's acquire blocks until other code releases; each call replaces the
     * previous semaphore.
     */
    Semaphore initSemaphore() {
        syncSemaphore = new Semaphore(0);
        return syncSemaphore;
    }

    /**
     * Drops the references once the item left the work in progress.
     */
    void clear() {
        // Leaves isSynchronous, reqType and syncSemaphore in place; only the references to the
        // request, callback, connection and thread go.
        request = null;
        responseCallback = null;
        connection = null;
        thread = null;
    }

    @Override
    public String toString() {
        // After clear, the request part reads null; the hash is in hex, giving for example
        // WorkItem@1a2b sync type 1 followed by the request.
        return "WorkItem@" + Integer.toHexString(hashCode()) + (isSynchronous ? " sync" : " async")
                + " type " + reqType + " " + request;
    }
}
