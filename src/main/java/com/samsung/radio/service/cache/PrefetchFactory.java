/*
 * Static entry points that hand out the StreamCache and PrefetchManager instances and choose cache
 * size policies. When previous play is unsupported both limits are the same StorageCleaner over
 * all non-offline rows with track_type 0; otherwise a ResizingCleaner splits those rows by
 * is_current_track, counting null as non-current.
 */
package com.samsung.radio.service.cache;

import android.content.Context;

import com.samsung.radio.service.playback.buffer.PlaybackBufferFactory;

public class PrefetchFactory {

    public static PrefetchStorage createBuffer(final Context context) {
        return StreamCache.getInstance(context);
    }

    public static Prefetcher createPrefetcher(Context context) {
        return PrefetchManager.getInstance(context);
    }

    public static CacheSizePolicy createCurrentTrackLimit(int maxCount) {
        return PlaybackBufferFactory.isPreviousPlayUnsupported()
                ? new StorageCleaner("is_offline_track=0 AND track_type=0", maxCount)
                : new ResizingCleaner("is_current_track=1 AND is_offline_track=0 AND track_type=0", maxCount, false);
    }

    public static CacheSizePolicy createNonCurrentTrackLimit(int maxCount) {
        return PlaybackBufferFactory.isPreviousPlayUnsupported()
                ? new StorageCleaner("is_offline_track=0 AND track_type=0", maxCount)
                : new ResizingCleaner("(is_current_track is null OR is_current_track=0) AND is_offline_track=0 AND track_type=0", maxCount, true);
    }
}
