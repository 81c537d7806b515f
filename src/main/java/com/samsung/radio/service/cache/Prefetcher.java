/*
 * Contract for starting, stopping and querying track prefetching, with a listener told of start,
 * failure and the prefetched data list.
 */
package com.samsung.radio.service.cache;

import com.samsung.radio.model.PrefetchData;

import java.util.ArrayList;

/**
 * [ 역할 ] 트랙의 프리페치를 담당한다.
 *
 */

public interface Prefetcher {
    public interface PrefetchListener {
        void onPrefetchStarted();
        void onPrefetchFailed();
        void onTracksPrefetched(ArrayList<PrefetchData> prefetchData);
    }

    void startPrefetch();

    void stopPrefetch();

    boolean isPrefetching();
}
