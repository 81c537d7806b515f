/*
 * Mirrors the radio's station list and current playback onto every panel registered for this
 * provider, as Bundles handed to the cocktail manager. Station data comes from a content query
 * filtered by two feature flags and offline mode. Player state arrives through MetadataNotifier
 * callbacks, and broadcasts report station selection, database clearing and mode changes. Every
 * path ends in update(), which needs mContext to have been set by the entry point that triggered
 * it. mDBcleared keeps an empty-database bundle from being sent twice in a row, and the static
 * sRegisteredProvider records the one instance that currently holds the observers and listeners.
 */
package com.samsung.radio.view.cocktail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackStub;
import com.samsung.radio.service.playback.remote.control.MetadataNotifier;
import com.samsung.radio.service.playback.remote.control.RemoteControlObserver;
import com.samsung.radio.service.playback.remote.control.TrackInfo;
import com.samsung.radio.util.ContentQueries;
import com.samsung.radio.util.Logger;

public class CockTailListProvider extends SlookCocktailProvider implements FeatureListener, RemoteControlObserver, CockTailConstants {
    private static final String LOG_TAG = CockTailListProvider.class.getSimpleName();

    /**
     * Broadcast action that makes the receiving instance register its observers without a full
     * panel update; the constant's spelling is part of its value.
     */
    public static final String ACTION_COCKTAIL_REGISTER_OPSERVER = "com.samsung.radio.cocktail.action.COCKTAIL_REGISTER_OPSERVER";
    public static final String ACTION_COCKTAIL_REGISTER_MODE_CHANGED = "com.samsung.radio.cocktail.action.COCKTAIL_REGISTER_MODE_CHANGED";
    /**
     * Held only while setStationList runs; the finally block there closes it.
     */
    private Cursor mCursor;
    /**
     * Assigned by onUpdate and by each handled broadcast before any query or update, because a
     * fresh instance may get a broadcast before any onUpdate.
     */
    private Context mContext;
    /**
     * True once a DB_CLEARED bundle has gone out; reset when a station bundle is sent and at each
     * onUpdate.
     */
    private boolean mDBcleared;

    /**
     * These two flags hold the values used for the last query, so onFeatureChanged can tell
     * whether a re-query is needed.
     */
    private boolean mIsDisplayPlaylist = false;
    private boolean mIsSubscriptionUser = false;

    private boolean mIsOfflineMode = false;

    /**
     * The instance that currently owns the content observer, feature listener and metadata
     * registration; replaceRegisteredProvider swaps it.
     */
    private static CockTailListProvider sRegisteredProvider;

    /**
     * Handler() binds to the Looper of the thread that builds this instance, so onChange runs
     * there and re-reads the station table on any change.
     */
    private ContentObserver mStationObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            setStationList();
        }
    };

    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
        Log.d("onUpdate", "Start");

        mContext = context;
        // Cleared so that an empty table found by this update sends DB_CLEARED again.
        mDBcleared = false;

        // setStationList returns false only when the query or bundle building threw, and then
        // every panel gets the dummy layout instead.
        if(!setStationList()) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mr_cocktail_dummy);

            SlookCocktailManager.CocktailInfo coctailInfo = new SlookCocktailManager.CocktailInfo.Builder(views).build();
            Log.d(LOG_TAG, "setStationList() return false ");
            for (int i = 0; i < cocktailIds.length; i++) {
                cocktailManager.updateCocktail(cocktailIds[i], coctailInfo);
            }
        }

        // Registration happens on every update; the previously registered instance's observers
        // and listeners are removed first, and onDisabled removes them again.
        replaceRegisteredProvider(context);
        MetadataNotifier.getInstance().registerObserver(this);

        mContext.getContentResolver().registerContentObserver(RadioContract.Stations.getOnlyUri(),
                false, mStationObserver);

        MusicRadioFeature.getInstance().addFeatureListener(this);

        // request meta
        Intent intent = new Intent(mContext, PlaybackService.class);
        // Asks the playback service to send its metadata again, which comes back through
        // onMetadataChanged as a PLAYER_CHANGED bundle.
        intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NOTIFY_META_AGAIN");
        context.startService(intent);
    }

    @Override
    public void onDisabled(Context context) {
        // Makes this instance the registered one, detaching any other instance, before the static
        // slot is emptied so the next onUpdate finds no previous owner.
        replaceRegisteredProvider(context);
        sRegisteredProvider = null;
        if (mStationObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(mStationObserver);
        }

        MusicRadioFeature.getInstance().removeFeatureListener(this);

        release();
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("onReceive", "action: " + action);
        if (ACTION_COCKTAIL_REGISTER_OPSERVER.equals(action)) {
            mContext = context;

            // The feature listener is added only when a different instance was replaced; the
            // metadata and content observers are registered in every case.
            if (replaceRegisteredProvider(context)) {
                MusicRadioFeature.getInstance().addFeatureListener(this);
            }
            MetadataNotifier.getInstance().registerObserver(this);
            mContext.getContentResolver().registerContentObserver(RadioContract.Stations.getOnlyUri(),
                    false, mStationObserver);
        }
        else if (ACTION_SELECTED_STATION.equalsIgnoreCase(action)) {
            mContext = context;

            // A missing extra yields a null id and false for the my-station flag, and both go into
            // the STATION_CHANGED bundle.
            String stationId = intent.getStringExtra(BUNDLE_KEY_CURRENT_STATION_ID);
            boolean isMyStationId = intent.getBooleanExtra(BUNDLE_KEY_CURRENT_STATION_MYSTATION, false);
            Logger.debug(LOG_TAG, "onReceive", "stationId: " + stationId + ", isMyStationId: " + isMyStationId);

            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY_TYPE, STATION_CHANGED);
            bundle.putString(BUNDLE_KEY_CURRENT_STATION_ID, stationId);
            bundle.putBoolean(BUNDLE_KEY_CURRENT_STATION_MYSTATION, isMyStationId);

            update(bundle);
        }
        else if (ACTION_DB_CLEAR.equalsIgnoreCase(action)) {
            mContext = context;


            // Repeated clear broadcasts are ignored until a station bundle or onUpdate resets the
            // flag.
            if (!mDBcleared) {
                mDBcleared = true;
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_KEY_TYPE, DB_CLEARED);

                update(bundle);
            }
        }
        else if (ACTION_COCKTAIL_REGISTER_MODE_CHANGED.equals(action)) {
            mContext = context;
            Logger.debug(LOG_TAG, "onReceive", "ACTION_COCKTAIL_REGISTER_MODE_CHANGED ");
            setStationList();
        }
    }

    /**
     * Returns true whenever the query and bundle building finish, including an empty result, and
     * false on any exception. When CockTailUtils gives no bundle, DB_CLEARED is sent only if not
     * already sent.
     */
    private boolean setStationList() {
        boolean bResult = false;
        try {
            // Refreshed on every call so the stored flags always match the query that follows.
            mIsDisplayPlaylist = MusicRadioFeature.getInstance().isFeatureSupported(
                    MusicRadioFeature.RadioFeature.DisplayPlaylist);
            mIsSubscriptionUser = MusicRadioFeature.getInstance().isFeatureSupported(
                    MusicRadioFeature.RadioFeature.SubscriptionUser);

            mIsOfflineMode = OfflineManager.getInstance().isOfflineMode();
            Log.d("setStationList", "setStationList___mIsOfflineMode= " + mIsOfflineMode);

            mCursor = ContentQueries.queryCursor(mContext, RadioContract.Stations.getOnlyUri(),
                    mIsDisplayPlaylist, mIsSubscriptionUser, mIsOfflineMode);

            Bundle bundle = CockTailUtils.getStationInfoBundle(mContext, mCursor);
            if (bundle != null) {
                mDBcleared = false;
                update(bundle);
            } else {
                // Clear current station.
                if (!mDBcleared) {
                    mDBcleared = true;
                    bundle = new Bundle();
                    Log.d("setStationList", "DB is empty");
                    bundle.putInt(BUNDLE_KEY_TYPE, DB_CLEARED);
                    update(bundle);
                }
            }
            bResult = true;
        } catch (SQLException e) {
            Log.d("setStationList", "SQLException: " + e.toString());
            bResult = false;
        } catch (Exception e) {
            Log.d("setStationList", "Exception: " + e.toString());
            bResult = false;
        } finally {
            // Closes the cursor on success and on failure alike.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return bResult;
    }

    /**
     * Adds the package name and panel class name to the caller's bundle and pushes it to every
     * panel id bound to this provider's component; with no ids nothing is sent.
     */
    private void update(Bundle bundle) {
        bundle.putString("package", mContext.getPackageName());
        bundle.putString("content", CockTailListPanel.class.getName());

        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(mContext);
        int[] cocktailIds = cocktailManager.getCocktailIds(new ComponentName(mContext.getPackageName(),
                CockTailListProvider.class.getName()));

        SlookCocktailManager.CocktailInfo coctailInfo = new SlookCocktailManager.CocktailInfo.Builder(bundle).build();
        for (int i = 0; i < cocktailIds.length; i++) {
            cocktailManager.updateCocktail(cocktailIds[i], coctailInfo);
        }
    }

    /**
     * Returns true only when a different instance was registered. That instance loses its content
     * observer (when context is non-null), its feature listener and its metadata registration. If
     * the slot was empty or already held this instance, nothing is removed.
     */
    private boolean replaceRegisteredProvider(Context context) {
        CockTailListProvider previous = sRegisteredProvider;
        sRegisteredProvider = this;
        if (previous == null || previous == this) {
            return false;
        }
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(previous.mStationObserver);
        }
        MusicRadioFeature.getInstance().removeFeatureListener(previous);
        previous.release();
        return true;
    }

    @Override
    public boolean hasPhoneDeviceUI() {
        return false;
    }

    @Override
    public void release() {
        MetadataNotifier.getInstance().unregisterObserver(this);
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state) {

    }

    @Override
    public void onMetadataChanged(PlaybackStub object, TrackInfo trackInfo, boolean isActive) {
        if (trackInfo != null && trackInfo.getTrackId() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY_TYPE, PLAYER_CHANGED);

            bundle.putString(BUNDLE_KEY_CURRENT_STATION_ID, trackInfo.getStationId());

            String statusCode = trackInfo.getStatusCode();
            String playlistType = trackInfo.getPlaylistType();

            // && binds tighter than ||, so this is true for status "01" with playlist type "2", or
            // for status "02" with any type. For example "02" with "1" gives true, and "01" with
            // "1" gives false.
            boolean bMyStation = "01".equals(statusCode) && "2".equals(playlistType) || "02".equals(statusCode);

            bundle.putBoolean(BUNDLE_KEY_CURRENT_STATION_MYSTATION, bMyStation);

            bundle.putBoolean(BUNDLE_KEY_PLAYER_IS_PLAYING, trackInfo.isPlaying());
            bundle.putBoolean(BUNDLE_KEY_PLAYER_IS_SUPPORT_PREVIOUS, trackInfo.isSupportPrevious());
            bundle.putBoolean(BUNDLE_KEY_PLAYER_IS_SKIPABLE, trackInfo.isSkipable());
            bundle.putBoolean(BUNDLE_KEY_PLAYER_IS_BACK_SKIPABLE, trackInfo.isBackSkipable());
            bundle.putString(BUNDLE_KEY_CURRENT_TRACK_TITLE, trackInfo.getTitle());
            bundle.putString(BUNDLE_KEY_CURRENT_ARTIST_NAME, trackInfo.getArtistName());

            update(bundle);
        }
        else if (PreferencesHelper.getString2("com.samsung.radio.service.last_track_id", null) == null && !mDBcleared) {
            mDBcleared = true;
            Log.d("onMetadataChanged", "DB Cleared");
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY_TYPE, DB_CLEARED);

            update(bundle);
        }
        else if(trackInfo == null || trackInfo.getTrackId() == null) {
            Log.e("onMetadataChanged", "meta info or track is null");
        }
    }

    @Override
    public void onCoverArtChanged(PlaybackStub object, TrackInfo track) {

    }

    @Override
    public void onFeatureChanged(Bundle newFeature) {
        // The incoming bundle is ignored. The flags are read again and a re-query runs only when
        // either one differs from the values setStationList stored.
        boolean isDisplayPlaylist = MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.DisplayPlaylist);
        boolean isSubscriptionUser = MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.SubscriptionUser);

        Logger.debug(LOG_TAG, "onFeatureChanged", "isDisplayPlaylist: " + isDisplayPlaylist
                + ", isSubscriptionUser: " + isSubscriptionUser);
        if(isDisplayPlaylist != mIsDisplayPlaylist ||
                isSubscriptionUser != mIsSubscriptionUser) {
            setStationList();
        }
    }
}
