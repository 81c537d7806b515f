/*
 * Fetches store data when the network is up. On a successful procedure-9 response it reports the
 * first promotion, downloads that promotion's icon into the cover-art cache, saves the currency
 * sign and checks the radio package for updates. The promotion result is sent at once with code 9,
 * and the update result follows from the AppUpdateChecker listener, also with code 9. Every update
 * outcome, including failure, is also broadcast through sendAppUpdateIntent. The icon download
 * passes this object to HttpManager as its callback, so handleHttpResponse decodes the image and
 * stores it in the cache.
 */
package com.samsung.radio.service.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.radio.AppUpdateChecker;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.model.Promotion;
import com.samsung.radio.model.StoreData;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.CoverArtProvider;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreDataTask extends ServiceTask<Void> implements MusicRadioConstants, ApiListener, HttpResponseCallback {

    private final static String TAG = StoreDataTask.class.getSimpleName();

    public StoreDataTask(Context context, int requestId, int clientCallerId,
            RadioBaseService.ServiceCallback callback) {
        super(context, requestId, clientCallerId, callback);
    }

    /**
     * The params are ignored. Without a network nothing is requested and no result is ever sent.
     */
    public void requestStoreData(Void... params) {
        if (NetworkUtils.isNetworkAvailable()) {
            Logger.debug(TAG, "doWorkAsync", "semaphore is true!!");
            RadioApiClient.getInstance().getStoreData(0, this);
        } else {
            Logger.debug(TAG, "doWorkAsync", "network is disconnected. please check network state!!");
        }
    }

    @Override
    public void onApiCalled(int requestId, int clientCallerId, int procedure) {
    }

    @Override
    public void onApiHandled(int requestId, int clientCallerId, int procedure, int responseCode,
                             Object response, Object statusCode) {

        // Only procedure 9 is handled; any other procedure produces no result.
        switch (procedure) {
            case 9: {
                final Intent intent = new Intent();
                intent.putExtra("responseType", responseCode);
                // statusCode must be an Integer or null, otherwise the cast throws
                // ClassCastException.
                intent.putExtra("result_code", (Integer) statusCode);
                if (responseCode == 0) {
                    // If the response is null despite responseCode 0, no result of either kind is
                    // sent.
                    StoreData storeData = (StoreData) response;
                    if (storeData != null) {
                        MusicRadioApp.setAccessToken(storeData.getGenreEditorUrl());
                        // getPromotions must not return null, since size() is called on it. Only
                        // the first promotion is reported.
                        ArrayList<Promotion> promotions = storeData.getPromotions();

                        Intent promotionIntent = new Intent();
                        promotionIntent.putExtra("responseType", responseCode);
                        if (promotions.size() > 0) {
                            promotionIntent.putExtra("promotion_list", promotions.get(0));
                            if (promotions.get(0).getIconUrl() != null) {
                                requestImage(promotions.get(0).getIconUrl());
                            }
                        }
                        // The promotion result is sent even for an empty list, carrying only
                        // responseType in that case.
                        sendResult(9, promotionIntent);

                        // Both package names are put on the update intent before the check, so
                        // they travel with its result or its failure.
                        intent.putExtra("radio_package_name", storeData.getPackageName());
                        intent.putExtra("partner_package_name", storeData.getPartnerAppPackageName());

                        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(getContext(), storeData.getPackageName());
                        appUpdateChecker.setListener(new AppUpdateChecker.AppUpdateListener() {

                            @Override
                            public void onUpdateChecked(String targetPackageName, boolean isUpdateAvailable,
                                boolean isForceAvailable, String targetVersion, int curVersion) {
                                intent.putExtra("has_update", isUpdateAvailable);
                                // targetPackageName is dereferenced, so the checker must report a
                                // non-null name. For this app the real force flag is used; for
                                // another package force is reported as true.
                                if (targetPackageName.equals(getContext().getPackageName())) {
                                    intent.putExtra("is_force", isForceAvailable);
                                    if (isUpdateAvailable) {
                                        PreferencesHelper.putString("com.samsung.radio.app_update.last_radio_app_version", targetVersion);
                                    } else {
                                        PreferencesHelper.putString("com.samsung.radio.app_update.last_radio_app_version", null);
                                        // With no update, the stored version is cleared and the
                                        // minor-update popup's don't-show flag is reset.
                                        PreferencesHelper.putBoolean("com.samsung.radio.update.minor_update_popup_dont_show", false);
                                    }

                                    sendAppUpdateIntent(isForceAvailable, isUpdateAvailable);

                                } else {
                                    Logger.debug(TAG, "onApiHandled", "target package name is different with context package name.");
                                    intent.putExtra("is_force", true);
                                    // For a different package the broadcast also reports force
                                    // true, regardless of the checker's flag.
                                    sendAppUpdateIntent(true, isUpdateAvailable);
                                }
                                intent.putExtra("package_name", targetPackageName);
                                sendResult(9, intent);
                            }

                            @Override
                            public void onCheckFailed() {
                                // On failure the intent keeps the package names but has no
                                // has_update or is_force. The broadcast then reports force false
                                // and noUpdate true.
                                sendResult(9, intent);
                                sendAppUpdateIntent(false, false);
                            }
                        });

                        String version = DeviceInfo2.getVersionName();
                        int versionCode = DeviceInfo2.getVersionCode();
                        // Unlike the preference-based update task, the force version here comes
                        // from the store response.
                        String forceVersion = storeData.getForceUpdateVersion();
                        appUpdateChecker.checkUpdate(version, versionCode, forceVersion);

                        String currencySign = storeData.getCurrencySign();
                        // The currency sign is stored as received, after the update check has been
                        // started.
                        PreferencesHelper.putString("com.samsung.radio.currency.sign", currencySign);
                    }
                } else {
                    // A non-zero response code sends only responseType and result_code.
                    sendResult(9, intent);
                }
            }
        }
    }

    /**
     * Broadcasts the result of the app update check.
     */
    private void sendAppUpdateIntent(boolean isForceAvailable, boolean isUpdateAvailable) {
        Intent updateInfoIntent = new Intent();
        updateInfoIntent.setAction("com.samsung.radio.service.indicate_app_update_check");
        updateInfoIntent.putExtra("gearInterfaceVersion", MusicRadioService.interfaceVersion);
        updateInfoIntent.putExtra("ForceUpdateStatus", isForceAvailable);
        // noUpdate is the inverse of isUpdateAvailable; for example, isUpdateAvailable=false
        // broadcasts noUpdate=true.
        updateInfoIntent.putExtra("noUpdate", !(isUpdateAvailable));
        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), updateInfoIntent);
    }

    private void requestImage(String imageUrl) {
        HttpGetRequest request = null;
        try {
            // Delete all for download new one
            CoverArtProvider.CoverArtCache.getInstance(MusicRadioApp.getAppContext()).recycleIconCache();
            request = new HttpGetRequest(new URL(imageUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (request != null) {
            Logger.debug(TAG, "requestImage", "download url - " + imageUrl);
            try {
                // The response or error comes back through handleHttpResponse or
                // handleHttpResponseException on this object. A ConnectException is only printed.
                HttpManager.accessDataSync(request, this);
            } catch (ConnectException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleHttpResponse(InputStream input, int responseCode,
            Map<String, List<String>> headerFields, HttpRequest request) {
        // The request URL string is the cache key, so the icon is stored under the same URL it was
        // downloaded from.
        String key = request.getUrl().toString();
        Logger.debug(TAG, "handleHttpResponse", "download url - " + key);
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        CoverArtProvider.CoverArtCache.getInstance(MusicRadioApp.getAppContext()).saveIconBitmap(key, bitmap);
    }

    @Override
    public void handleHttpResponseException(Exception exception, HttpRequest request) {
        // Failures are only logged; there is no retry and no result is sent.
        Logger.debug(TAG, "handleHttpResponseException", "download url - " + request.getUrl().toString());
    }
}
