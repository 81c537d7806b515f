/*
 * Loads a single hidden station, identified by the id given to the constructor, and passes it to
 * the search fragment's onNewMyStationCreated. At most one HiddenStationLoader is kept.
 * onCreateLoader cancels any previous one before making a new one, onServiceResult forwards every
 * music service result to the current loader, and handleLoadResult either reports errors as a
 * broadcast or hands over the station. The loader's check for result type 224 is the only filter
 * between incoming results and that loader.
 */
package com.samsung.radio.loader.callback;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.loader.HiddenStationLoader;
import com.samsung.radio.loader.ServiceLoaderResult;
import com.samsung.radio.model.Station;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

public class HiddenStationCallbacks implements LoaderManager.LoaderCallbacks<Station> {
    private static final String LOG_TAG = HiddenStationCallbacks.class.getSimpleName();

    private ISearchFragment searchFragment;

    /**
     * Holds the most recently created loader, which is the only one that receives results from
     * onServiceResult.
     */
    private HiddenStationLoader loader;

    private Context appContext;
    
    protected MusicRadioRemoteClient serviceHelper = null;
    
    private String stationId;

    public HiddenStationCallbacks(Context appContext, ISearchFragment searchFragment,
            MusicRadioRemoteClient serviceHelper, String id) {
        this.serviceHelper = serviceHelper;
        this.searchFragment = searchFragment;
        this.appContext = appContext.getApplicationContext();
        this.loader = null;
        this.stationId = id;
    }

    @Override
    public Loader<Station> onCreateLoader(int id, Bundle args) {
        Loader retLoader;

        if (id == R.id.mr_get_hidden_station_loader) {
            // The earlier loader is cancelled before the field is overwritten, since after that it
            // can no longer be reached here. The station id comes from the constructor; args is
            // not read.
            if(loader != null){
                loader.cancelLoad();
            }
            searchFragment.showLoading(true);
            loader = new HiddenStationLoader(appContext, searchFragment.getAppID(), serviceHelper, stationId);
            retLoader = loader;
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }

        return retLoader;
    }

    @Override
    public void onLoadFinished(Loader<Station> loader, Station data) {
        handleLoadResult(loader, data);
    }

    public void handleLoadResult(Loader<Station> loader, Station data) {
        // If an error occured, report it to the user
        if (loader instanceof ServiceLoaderResult) {
            searchFragment.showLoading(false);

            // Return codes 1, 3, 4 and 5 report an error and stop. Codes 0, 2 and the initial -1
            // continue to the station check below.
            switch (((ServiceLoaderResult) loader).getReturnCode()) {
            case 1:
            case 3:
            case 4:
            case 5:
                Logger.error(LOG_TAG, "onLoadFinished",
                        "loader callback encountered an error: "
                                + ((ServiceLoaderResult) loader).getReturnCode());

                searchFragment.showLoading(false);
                int errorCode = ((ServiceLoaderResult)loader).getReturnCode();
                // Report an error to the user
                reportError(errorCode, ((ServiceLoaderResult) loader).getErrorCode(),
                		((ServiceLoaderResult) loader).getErrorMsg());
                return;
            }
        }
        if (loader.getId() == R.id.mr_get_hidden_station_loader) {

            searchFragment.showLoading(false);
            // A missing station, or one with an empty station id, is treated as a failure and
            // shown to the user as a long toast instead of being passed on.
            if(data == null || TextUtils.isEmpty(data.getStationId())) {
                Logger.error(LOG_TAG, "onLoadFinished", "Station ID is empty");
                ToastHelper.showToast(appContext, R.string.mr_unableto_add_to_mystation, Toast.LENGTH_LONG);
            } else {
                searchFragment.onNewMyStationCreated(data, false);
            }
            
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Station> loader) {
        if (loader.getId() == R.id.mr_get_hidden_station_loader) {
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }

    }

    public void onServiceResult(int reqMsgId, int resultType, Intent msgObj) {
        // Results are forwarded without matching reqMsgId; the loader accepts only result type 224
        // and logs and ignores the rest. Before the first onCreateLoader, any result is dropped.
        if (loader != null) {
            loader.onMusicServiceResult(reqMsgId, resultType, msgObj);
        }
    }

    /**
     * Report an error to the error receiver 
     * @param errNo
     * @param errCode
     * @param errMsg
     */
    private void reportError(int errNo, int errCode, String errMsg){
        Intent errIntent = new Intent("com.samsung.radio.service.error_report");

        // Return code 3 is sent as errorNo 3. Otherwise only error code 4100 passes through, and
        // every other code becomes 4000. For example, return code 5 with error code 4101 sends
        // errorNo 4000 here, while CreateStationCallbacks would send 4101.
        if (errNo == 3){
            errIntent.putExtra("com.samsung.radio.service.errorNo", 3);
        } else {
            if (errCode == 4100) {
                errIntent.putExtra("com.samsung.radio.service.errorNo", errCode);
            } else {
                errIntent.putExtra("com.samsung.radio.service.errorNo", 4000);
            }
        }
        // The raw message and code are attached in every case, so the receiver can read more than
        // the mapped errorNo.
        errIntent.putExtra("com.samsung.radio.service.errorMsg", errMsg);
        errIntent.putExtra("com.samsung.radio.service.errorCode", errCode);
        
        if (appContext != null){
            BroadcastHelper.sendWithFlags(appContext, errIntent);
        }
    }
}
