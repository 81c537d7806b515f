/*
 * Frees cache space by deleting whole track files and their PrefetchInfoTable rows, trying broader
 * rules one after another. getAvailableSpaceFor loads the cache's tracks once, ordered by genre
 * visibility and then oldest access, and passes that same list to each RemovalStrategy in
 * STRATEGIES, asking only for the bytes still missing. It stops once the freed total reaches the
 * request and returns that total, which can fall short if every strategy runs out of tracks.
 */
package com.samsung.radio.service.cache;

import android.content.Context;

import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Removes downloaded tracks
 */
public class StorageCleaner extends CacheQuota
{
    private static final String TAG = StorageCleaner.class.getSimpleName();
    /**
     * The static block at the end of the class fills this once, and its order decides which tracks
     * go first: wrong bitrate, then tracks that are not current, then everything.
     */
    private static ArrayList<RemovalStrategy> STRATEGIES;

    /**
     * Strategy to use when decided there isn't enough storage space left
     */
    public interface RemovalStrategy
    {
        /**
         * Test if this track should be removed
         */
        boolean shouldRemove(CachedTrack track);
    }

    /**
     * Always remove - to be used as a final fallback.
     */
    public static class AlwaysRemoveStrategy implements RemovalStrategy
    {
        @Override
        public boolean shouldRemove(CachedTrack track)
        {
            return true;
        }
    }

    /**
     * Remove audio quality mismatch
     */
    public static class QualityMismatchStrategy implements RemovalStrategy
    {
        @Override
        public boolean shouldRemove(CachedTrack track)
        {
            // A track qualifies when its bitrate differs from the bitrate of the audio quality
            // currently chosen in settings.
            return track.getBitrate() != SettingsFragment.getAudioQuality().getBitrateKbps();
        }
    }

    /**
     * Remove unpinned tracks
     */
    public static class UnpinnedStrategy implements RemovalStrategy
    {

        @Override
        public boolean shouldRemove(CachedTrack track)
        {
            // Every track except the one currently marked as playing qualifies.
            return !track.isCurrentTrack();
        }
    }

    /**
     * Construct w/ cache name
     * 
     * @param cacheName
     */
    public StorageCleaner(String cacheName, int weight)
    {
        super(cacheName, weight);
    }

    @Override
    public long getAvailableSpaceFor(Context context, long bytes)
    {
        Logger.info(TAG, "cleanupStorage", "need bytes - " + bytes);
        ArrayList<CachedTrack> list = new ArrayList<CachedTrack>();

        long removedSize = 0;
        list = PrefetchInfoTable.getInstance().fillList(getCacheName(), list, "genre_is_visible ASC, last_access_time ASC");

        try
        {
            for (RemovalStrategy strategy : STRATEGIES)
            {
                // Each strategy is asked only for the shortfall; after 4,000,000 of a
                // 10,000,000-byte request are freed, the next strategy is asked for 6,000,000.
                removedSize += removeMatching(list, bytes - removedSize, strategy);

                if (removedSize >= bytes)
                {
                    break;
                }
            }
        }
        finally
        {
            // The total is logged even when a strategy throws.
            Logger.info(TAG, "cleanupStorage", "removed size - " + removedSize);
        }

        return removedSize;
    }

    private long removeMatching(ArrayList<CachedTrack> list, long needBytes, RemovalStrategy strategy)
    {
        long removedSize = 0;

        for (CachedTrack track : list)
        {
            if (!strategy.shouldRemove(track))
            {
                continue;
            }

            // A track with no path still loses its table row below, but it adds nothing to the
            // freed total.
            if (null != track.getFilePath())
            {
                File file = new File(track.getFilePath());
                if (file.exists())
                {
                    // The length is read before deletion and counted whatever delete returns.
                    removedSize += file.length();
                    file.delete();
                }

                // When the target is met the row is deleted here before breaking out, because the
                // break skips the shared delete at the end of the loop. Either way each matched
                // track's row is deleted exactly once per call.
                if (removedSize >= needBytes)
                {
                    PrefetchInfoTable.getInstance().deleteModel(track);
                    break;
                }
            }
            else
            {
                Logger.error(TAG, "cleanup", "getPrefetchedPath is null!!");
            }

            PrefetchInfoTable.getInstance().deleteModel(track);
        }

        Logger.info(TAG, "cleanup",
                "remove size - " + removedSize + ". strategy - " + strategy.getClass().getSimpleName());

        return removedSize;
    }

    static
    {
        STRATEGIES = new ArrayList<RemovalStrategy>();
        STRATEGIES.add(new QualityMismatchStrategy());
        STRATEGIES.add(new UnpinnedStrategy());

        // Last resort. Remove anything
        STRATEGIES.add(new AlwaysRemoveStrategy());
    }
}
