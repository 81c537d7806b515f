/*
 * Reports how many more bytes a named cache may take: the quota minus the bytes the prefetch table
 * records under that name, capped by free space on the cache directory's volume less 500 MB.
 * Subclasses share the quota through the protected limit field and supply getAvailableSpaceFor,
 * which this abstract class does not define.
 */
package com.samsung.radio.service.cache;

import android.content.Context;

import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.util.Logger;

import java.io.File;

public abstract class CacheQuota implements CacheSizePolicy {
    private static final String logTag = CacheQuota.class.getSimpleName();
    protected long limit = 0;
    private String cacheName = "";

    public CacheQuota(String cacheName, int limit) {
        this.limit = limit;
        this.cacheName = cacheName;
    }

    protected String getCacheName() {
        return cacheName;
    }

    @Override
    public long getAvailableSpace(Context context) {
        // Stays 0 when context is null, so a missing context reports no room.
        long retVal = 0;
        if(context != null) {
            final File path = new File(context.getCacheDir().getAbsolutePath());
            int cacheSize = measureCacheSize(path);
            long totalLength = PrefetchInfoTable.getInstance().getPrefetchLenBytes(getCacheName());
            long avail = getLimit() - totalLength;
            // keep 500MB of the device free
            long device = path.getFreeSpace() - (500 * 1024 * 1024);
            Logger.info(logTag, "getAvailableSpace", "available - " + avail + ", device - " + device + ", cacheSize - "+ cacheSize + ", total - "+ totalLength);
            // Example: limit 200 MB with 150 MB recorded gives 50 MB, but 520 MB free gives a
            // device term of 20 MB, so 20 MB is returned; under 500 MB free makes the result
            // negative.
            retVal = Math.min(avail, device);
        } else {
            Logger.error(logTag, "getAvailableSpace", "context is null!!");
        }
        return retVal;
    }

    public long getLimit() {
        return this.limit;
    }

    @Override
    public void setLimit(int targetSize) {
        this.limit = targetSize;
    }

    private int measureCacheSize(File path) {
        int size = 0;
        if (path != null) {
            File[] files = path.listFiles();
            if(files != null) {
                for (File file : files) {
                    // Only names containing "___" are summed; all others are just logged.
                    if(file.getName().contains("___")) {
                        size += file.length();
                    } else {
                        Logger.debug(logTag, "getTotalLength", file.getName());
                    }
                }
            }
        }
        return size;
    }
}
