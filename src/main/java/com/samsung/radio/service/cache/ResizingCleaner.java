/*
 * Frees cache space by cutting prefetched track files down to their first few seconds rather than
 * deleting them, and in aggressive mode by also deleting whole files when cutting was not enough.
 * getAvailableSpaceFor only starts a ResizeThread and reports the requested amount straight back,
 * so the work happens afterwards on that thread. The thread loads the cache's tracks from
 * PrefetchInfoTable in a fixed order, shrinks them until the target is met, then in aggressive
 * mode removes them in the same order. Each change to a file is followed by an update or delete of
 * its table row.
 */
package com.samsung.radio.service.cache;

import android.content.Context;

import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.service.util.BitrateCalculator;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class ResizingCleaner extends CacheQuota {

    private static final String         TAG              = ResizingCleaner.class.getSimpleName();

    private boolean                     aggressive;

    public static class ResizeThread extends Thread
    {
        private Context context;
        private long targetBytes;
        private boolean aggressive;
        private String type;
        private String orderBy;
        
        ResizeThread(Context context, long needBytes, String type, String orderBy, boolean aggressive)
        {
            this.type = type;
            this.orderBy = orderBy;
            this.context = context;
            this.targetBytes = needBytes;
            this.aggressive = aggressive;
        }
        @Override
        public void run()
        {
            super.run();
            // The class-wide lock lets only one resize pass run at a time, even when several
            // cleaners start threads together.
            synchronized(ResizeThread.class)
            {
                Logger.info(TAG, "cleanupStorage", "start to resize.");
                ArrayList<CachedTrack> list = new ArrayList<CachedTrack>();
                list = PrefetchInfoTable.getInstance().fillList(type, list, orderBy);

                // Aggressive mode keeps 38 seconds of each track and normal mode keeps 10; the
                // same duration feeds both the truncation size and setSecondaryRange.
                int keptMillis = aggressive ? 38000 : 10000;
                long removeSize = 0;
                for(CachedTrack track : list)
                {
                    // Shrink results add up across tracks, and the loop stops as soon as the
                    // running total reaches the target, so later tracks are left whole.
                    removeSize += shrinkEntry(context, track, keptMillis);
                    if(removeSize >= targetBytes)
                    {
                        break;
                    }
                }

                // The second pass walks the same list again from the start, including tracks it
                // has just shrunk, and its deletions add to the same running total.
                if(aggressive && removeSize < targetBytes)
                {
                    Logger.info(TAG, "cleanupStorage", "should clean up more space. removedSize - "
                            + removeSize);
                    for(CachedTrack track : list)
                    {
                        removeSize += removeEntry(context, track);
                        if(removeSize >= targetBytes)
                        {
                            break;
                        }
                    }
                }

                Logger.info(TAG, "cleanupStorage", "end to resize. removeSize - " + removeSize);
            }
        }
        
        private long removeEntry(Context context, CachedTrack track)
        {
            long removeSize = 0;
            // Whatever deleteFile returns is added to the freed total, and the table row is
            // dropped only when that value is positive, so a file that was not deleted keeps its
            // row.
            removeSize = FileUtils.deleteFile(track.getFilePath());
            if(removeSize > 0)
            {
                PrefetchInfoTable.getInstance().deleteModel(track);
            }

            return removeSize;
        }
        
        private int shrinkEntry(Context context, CachedTrack track, int keptMillis)
        {
            int resizedSize = 0;
            // Integer division turns seconds into whole minutes, so 359 seconds gives 5 and the
            // track still counts as new.
            long elapsed = track.getSecondsSinceAccess() / 60;

            // entries of 5 minutes or less are left as they are.
            if (elapsed <= 5)
            {
                Logger.info(TAG, "resizePrefetchFile", "it's new. so do not remove. elpased min - " + elapsed);
            }
            else
            {
                boolean isUpdated = false;

                // This is the number of bytes that holds keptMillis of audio at the track's
                // bitrate; a file already at or below this size is left alone and adds nothing to
                // the total.
                int minimumSize = BitrateCalculator.bytesForMillis(keptMillis, track.getBitrate());
                
                long originalSize = track.getLength();
                if(originalSize > minimumSize)
                {
                    Logger.info(TAG, "resizePrefetchFile", "minimum - " + minimumSize + ", original - "
                            + originalSize);
                    CryptoFactory.Algorithm algorithm = track.getAlgorithm();
                    // Only INVALID, XOR and ADVANCED_XOR files are truncated. The XOR schemes here
                    // decode each byte without looking at later bytes, so a cut file still decodes
                    // from its start. AES files skip this branch and return 0, and short-circuit
                    // evaluation means truncateFile runs only when the algorithm matches.
                    if ((CryptoFactory.Algorithm.INVALID.equals(algorithm) 
                            || CryptoFactory.Algorithm.XOR.equals(algorithm) 
                            || CryptoFactory.Algorithm.ADVANCED_XOR.equals(algorithm))
                            && FileUtils.truncateFile(track.getFilePath(), minimumSize))
                    {
                        track.setSecondaryRange(keptMillis, minimumSize);
                        
                        // The read offset moves to the new end of file and the entry is marked not
                        // cached, so the stored row describes the shorter file.
                        track.setReadOffset(minimumSize);
                        track.setCached(false);
                        // updateModel's result is treated as a row count, and zero means nothing
                        // is counted as freed for this track.
                        isUpdated = (PrefetchInfoTable.getInstance().updateModel(track) > 0) ? true : false;

                        if (isUpdated)
                        {
                            // The station track offset is reset to zero only after the row update
                            // succeeds.
                            StationTrackTable.getInstance().updateOffset(track.getStationId(), track.getTrackId(), 0);
                            // Freed bytes are the difference: an original of 4,000,000 bytes with
                            // 160,000 kept gives 3,840,000. The value is cast to int to match the
                            // method's return type.
                            resizedSize = (int) (originalSize - minimumSize);
                        }
                        else
                        {
                          Logger.error(TAG, "resizePrefetchFile", "do not updated info - " + track);  
                        }
                    }
                }
            }

            return resizedSize;
        }
    }
    
    /**
     * Construct w/ cache name
     * 
     * @param cacheName
     */
    public ResizingCleaner(String cacheName, int weight, boolean aggressive)
    {
        super(cacheName, weight);

        this.aggressive = aggressive;
    }

    @Override
    public long getAvailableSpaceFor(Context context, long bytes)
    {
        Logger.info(TAG, "cleanupStorage", "need bytes - " + bytes);

        // Rows with the lower genre_is_visible value come first, then those with the oldest
        // last_access_time. The thread is not joined, so the value returned below is not backed by
        // space that has already been freed.
        new ResizeThread(context, bytes, getCacheName(), "genre_is_visible ASC, last_access_time ASC", aggressive).start();

        return bytes;
    }
}
