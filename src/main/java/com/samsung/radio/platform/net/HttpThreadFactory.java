/*
 * Singleton thread factory that names each new thread from a shared counter.
 */
package com.samsung.radio.platform.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the connection threads of HttpManager.
 */
public final class HttpThreadFactory implements ThreadFactory {
    private static final HttpThreadFactory sInstance = new HttpThreadFactory();

    /**
     * Starts at 1 and is atomic, so concurrent calls still get unique names: HttpThread-1,
     * HttpThread-2 and so on.
     */
    private final AtomicInteger mCount = new AtomicInteger(1);

    private HttpThreadFactory() {
    }

    public static HttpThreadFactory getInstance() {
        return sInstance;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "HttpThread-" + mCount.getAndIncrement());
    }
}
