/*
 * Hands out the app's manager singletons through static getters. A static initializer fetches each
 * implementation's shared instance once, when the class is first used, and stores it behind its
 * interface type; the no-argument getters just return those stored references. The overloads that
 * take a ServiceCallback skip the stored fields and call the implementation's own factory with
 * that callback on every call.
 */
package com.samsung.radio.service.manager;

import com.samsung.radio.billing.BillingApi;
import com.samsung.radio.billing.BillingManager;
import com.samsung.radio.platform.download.Downloader;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.service.manager.pizza.PlaylistManager;
import com.samsung.radio.service.manager.pizza.SongDownloadManager;
import com.samsung.radio.service.manager.pizza.SongManagerImpl;
import com.samsung.radio.service.manager.pizza.StationManager;
import com.samsung.radio.service.manager.pizza.SyncManager;

/****
 * Simple class to provide factory methods for the manager classes
 */

public class ManagerRegistry {

	private static ISongManager songManager = null;
	private static StationOperations stationManager= null;
	private static SyncOperations syncManager= null;
	private static Downloader<SongDownloadManager.SongDownloadItem> downloadManager= null;
	private static PlaylistOperations playlistManager= null;
	private static PlaybackSession offlinePlaybackSession= null;
	private static BillingApi billingManager= null;

	static {
	    // Runs after the field initializers above, so the null defaults are replaced before any
	    // getter can run; the first touch of any getter obtains all seven instances, not just the
	    // one asked for.
	    songManager = SongManagerImpl.getInstance();
	    stationManager = StationManager.getInstance();
	    syncManager = SyncManager.getInstance();
	    downloadManager = SongDownloadManager.getInstance();
	    playlistManager = PlaylistManager.getInstance();
        offlinePlaybackSession = OfflineStationManager.getInstance();
        billingManager = BillingManager.getDefaultInstance();
	}
	
	public static ISongManager getSongManager() {
		return songManager;
	}

	public static StationOperations getStationManager() {
		return stationManager;
	}

    /**
     * Whether this returns the same object as getStationManager() is up to
     * StationManager.getInstance(callback); the cached field is not consulted.
     */
    public static StationOperations getStationManager(RadioBaseService.ServiceCallback callback) {
        return StationManager.getInstance(callback);
    }
	
	public static SyncOperations getSyncManager() {
		return syncManager;
	}

    public static SyncOperations getSyncManager(RadioBaseService.ServiceCallback callback) {
        return SyncManager.getInstance(callback);
    }

	public static Downloader<SongDownloadManager.SongDownloadItem> getDownloadManager() {
		return downloadManager;
	}
	
	
	public static PlaylistOperations getPlaylistManager() {
		return playlistManager;
	}

    public static PlaylistOperations getPlaylistManager(RadioBaseService.ServiceCallback callback) {
        return PlaylistManager.getOrCreateInstance(callback);
    }

	/**
	 * The session returned is the OfflineStationManager instance, seen only through
	 * PlaybackSession.
	 */
	public static PlaybackSession getPlaybackSession() {
		return offlinePlaybackSession;
	}

    public static BillingApi getBillingManager(RadioBaseService.ServiceCallback callback) {
        return BillingManager.getInstance(callback);
    }

}
