package com.samsung.radio.service.cache;

import android.content.Context;

/**
 * [ 역할 ] 캐시사이즈 제한을 정의한다.
 *
 */
public interface CacheSizePolicy {

    /**
     * 가용한 공간을 확인한다.
     */
    long getAvailableSpace(Context context);

    /**
     * 새 터겟을 위한 가용 공간을 확인한다.
     */
    long getAvailableSpaceFor(Context context, long trackSize);

    /**
     * 제한 사이즈 (Byte)
     */
    void setLimit(int targetSize);
}
