/*
 * Fetches notice and announcement lists from the radio API and acts on the replies. A notice
 * request is sent by requestNotices, or by requestNoticesWhenSignedIn, which can defer it until
 * onSignIn. A pending flag refuses a second request until onApiHandled clears it. In the reply,
 * popup notices are filtered against the dismiss table and broadcast to the main page, and tip
 * notices are compared with the stored tip rows. Missing tip images are fetched through
 * requestImage, and handleHttpResponse decodes each reply and saves it to the cover art cache.
 * Announcement replies go back to the service callback given when the single shared instance was
 * first created.
 */
package com.samsung.radio.service.manager.pizza;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.Notice;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.provider.CoverArtProvider;
import com.samsung.radio.provider.database.NoticeDismissTable;
import com.samsung.radio.provider.database.NoticeTipTable;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Manages notice requests
 */
public class NoticeManager implements SamsungAccountManager.LoginListener, ApiListener, HttpResponseCallback {

    private final static String TAG = NoticeManager.class.getSimpleName();

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static NoticeManager instance;

    /**
     * Set just before a notice request is sent. It is cleared when the send fails or when a
     * notice-list reply arrives, whatever its response type, and while it is set requestNotices
     * refuses to send.
     */
    private boolean noticeRequestPending = false;

    /**
     * Records a notice request that was deferred because sign-in was needed; the next onSignIn or
     * onSignOut consumes it.
     */
    private boolean waitingForSignIn = false;

    private final Context context;

    /**
     * Only the announcement branch of onApiHandled uses this callback.
     */
    private RadioBaseService.ServiceCallback callback;

    private NoticeManager(RadioBaseService.ServiceCallback callback) {
        this.context = MusicRadioApp.getAppContext()
                .getApplicationContext();
        this.account = SamsungLogin.getInstance();
        // Registering here means every sign-in and sign-out of the shared account reaches this
        // instance for as long as it lives.
        this.account.addLoginListener(this);
        this.callback = callback;
    }

    private SamsungAccountManager account;

    /**
     * Get the singleton instance
     *
     * @return The instance
     */
    public synchronized static NoticeManager getInstance(RadioBaseService.ServiceCallback callback) {
        // Only the callback from the very first call is kept; callbacks passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new NoticeManager(callback);
        }
        return instance;
    }

    /**
     * Returns true only when a request was actually sent now. A deferred request returns false
     * even though it may be sent later by onSignIn.
     */
    public boolean requestNoticesWhenSignedIn() {
        boolean result = false;
        if (this.account.needsSignIn()) {
            this.waitingForSignIn = true;
        } else {
            result = requestNotices();
        }
        return result;
    }

    /**
     * Returns true only when the network is up, no request is pending and the client did not
     * return -1.
     */
    public boolean requestNotices() {
        boolean result = false;
        if (NetworkUtils.isNetworkAvailable()) {
            if (!this.noticeRequestPending) {
                this.noticeRequestPending = true;
                int requestResult = RadioApiClient.getInstance()
                        .getNotices(0, this);
                if (requestResult != -1) {
                    result = true;
                    Logger.info(TAG, "noticeRequest", "Requested to server for notices");
                } else {
                    // Rolling the flag back on a failed send keeps a later call from being refused
                    // forever, since no reply will come to clear it.
                    this.noticeRequestPending = false;
                    Logger.error(TAG, "noticeRequest",
                            "Error occurs when sending json to server.");
                }
            } else {
                Logger.error(TAG, "noticeRequest",
                        "Attempted register while waiting on pending for notice");
            }
        } else {
            Logger.info(TAG, "noticeRequest", "Network is disconnected.");
        }
        return result;
    }

    @Override
    public void onSignIn(int result, UserInfo userInfo) {
        Logger.error(TAG, "onSignIn", "Receive the result of signing. isWaitingSigning : "
                + this.waitingForSignIn);
        // The deferred request is sent only if sign-in produced user info with a device id. The
        // flag is cleared in every case, so a failed sign-in drops the request rather than keeping
        // it for the next attempt.
        if (this.waitingForSignIn) {
            if (userInfo != null && userInfo.deviceId != null) {
                this.requestNotices();
            }
        }
        this.waitingForSignIn = false;
    }

    @Override
    public void onSignOut() {
        // A sign-out cancels any deferred notice request.
        this.waitingForSignIn = false;
    }

    @Override
    public void onAccessTokenUpdated(String newAccessToken) {
        //Do nothing
    }

    @Override
    public void onApiCalled(int requestId, int requestType, int responseType) {
        // don't use this function - processing at onApihandled
    }

    @Override
    public void onApiHandled(int clientId, int requestId, int requestType, int responseType,
            Object data, Object extra) {
        // Work is chosen by requestType and then by responseType. Only response type 0 carries
        // list data; other response types are only logged, apart from the announcement cases 3 to
        // 5.
        Logger.debug(TAG, "onApiHandled", "onApiHandled requestId : " + requestId
                + " requestType : " + requestType + " responseType : " + responseType);

        switch (requestType) {
            case 10: // notice list
                // Cleared before looking at the response type, so a failed reply also lets the
                // next requestNotices go through.
                this.noticeRequestPending = false;
                switch (responseType) {
                    case 0:
                        // Data that is not a list is ignored without any broadcast or table
                        // change.
                        if (data instanceof ArrayList<?>) {
                            ArrayList<Notice> noticeList = (ArrayList<Notice>) data;
                            ArrayList<Notice> popupNoticeList = new ArrayList<Notice>();
                            ArrayList<Notice> tipNoticeList = new ArrayList<Notice>();
                            String idList = null;
                            int getCount = 0;
                            String imageUrl;
                            int imageUrlIndex;
                            String cachedImageUrl;
                            String imageUrlExt;
                            // Types "2" and "3" become popups and types "5" and "6" become tips.
                            // Any other type is dropped.
                            for (Notice notice : noticeList) {
                                String type = notice.getNoticeType();
                                if ("3".equals(type)
                                        || "2".equals(type)) {
                                    popupNoticeList.add(notice);
                                } else if ("5".equals(type)
                                        || "6".equals(type)) {
                                    tipNoticeList.add(notice);
                                    if (idList == null) {
                                        // idList grows by one escaped id per tip, for example
                                        // "'7'" and then "'7', '9'". countByIds is asked about each
                                        // id alone, so getCount counts the tips whose id matches
                                        // exactly one stored row. getCount is
                                        // compared with the tip count below to decide whether the
                                        // stored tips are unchanged.
                                        idList = DatabaseUtils.sqlEscapeString(String.valueOf(notice.getNoticeId()));
                                    } else {
                                        idList = idList + ", "
                                                + DatabaseUtils.sqlEscapeString(String.valueOf(notice.getNoticeId()));
                                    }
                                    if (NoticeTipTable.getInstance().countByIds(
                                            DatabaseUtils.sqlEscapeString(String.valueOf(notice.getNoticeId()))) == 1) {
                                        getCount++;
                                    }
                                }
                            }
                            if (!popupNoticeList.isEmpty()) {
                                // Called only when the list is non-empty, which markNoticesShown
                                // needs because it reads element 0 unconditionally.
                                markNoticesShown(popupNoticeList);
                                // Only notices whose stored do-not-show time has passed are kept.
                                ArrayList<Notice> showNotices = filterDueNotices(popupNoticeList);

                                if (showNotices.isEmpty() == false) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.ATTACH_DATA");
                                    intent.addCategory("com.samsung.radio.category.UI_UPDATE");
                                    intent.setData(Uri
                                            .parse("radio://com.samsung.radio.main-page/show_notices"));
                                    // The filtered list travels to the main page as a parcelable
                                    // extra of the broadcast.
                                    intent.putParcelableArrayListExtra("notice_lists", showNotices);
                                    BroadcastHelper.sendWithFlags(context, intent);
                                    Logger.info(
                                            TAG,
                                            "onApiHandled",
                                            "Sent intent to create notice activity to MainActivity.");
                                } else {
                                    Logger.info(TAG, "onApiHandled",
                                            "Do not show notices until saved time.");
                                }
                            } else {
                                Logger.info(TAG, "onApiHandled", "Notice is empty. Do nothing.");
                            }

                            // check notices
                            if (tipNoticeList.isEmpty()) {
                                // A reply with no tips removes both the cached tip images and
                                // every stored tip row.
                                Logger.debug(TAG, "onApiHandled",
                                        "Tips notice is empty. Clear DB and disk for image.");
                                try {
                                    CoverArtProvider.CoverArtCache.getInstance(context).recycleNoticeCache();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                NoticeTipTable.getInstance().clearAll();
                            } else {

                                // The stored tips count as unchanged only if the table holds as
                                // many rows as there are tips and every tip id matched a row. For
                                // example, with 3 tips and 3 rows but one new id, getCount is 2
                                // and the else branch downloads everything again.
                                int dbCount = NoticeTipTable.getInstance().countAllLogged();
                                int quality = this.context.getResources().getInteger(
                                        R.integer.mr_high_quality);
                                if (dbCount == tipNoticeList.size()
                                        && getCount == tipNoticeList.size()) {
                                    Logger.debug(TAG, "onApiHandled",
                                            "all IDs in DB are same as new IDs: "
                                                    + idList + ", count: " + dbCount);

                                    // check Image exist;
                                    for (Notice tip : tipNoticeList) {

                                        cachedImageUrl = tip.getNoticeImage();
                                        imageUrlIndex = cachedImageUrl.lastIndexOf('.');
                                        // The size suffix goes before the last '.', so
                                        // ".../tip.png" becomes ".../tip_small.png" when quality
                                        // is 0, and ".../tip_large.png" for any other value.
                                        imageUrl = cachedImageUrl.substring(0, imageUrlIndex);
                                        imageUrlExt = cachedImageUrl.substring(imageUrlIndex);

                                        if (quality == 0) {
                                            imageUrl = imageUrl + "_small" + imageUrlExt;
                                        } else {
                                            imageUrl = imageUrl + "_large" + imageUrlExt;
                                        }
                                        Logger.debug(TAG, "onApiHandled", "new URL: " + imageUrl);

                                        // Looks the image up under the same 1050 cache type and
                                        // URL that handleHttpResponse saves under.
                                        File imageFile = CoverArtProvider.CoverArtCache.getInstance(context)
                                                .getCacheFile(
                                                        1050,
                                                        imageUrl);

                                        // In the unchanged case only images missing from disk are
                                        // requested again, and the stored rows are left as they
                                        // are.
                                        if (imageFile == null || !imageFile.exists()) {
                                            Logger.error(TAG, "onApiHandled",
                                                    "Notice Image is not exist. request image url ="
                                                            + imageUrl);
                                            requestImage(imageUrl);
                                        }
                                    }
                                } else {
                                    // clear the cached notice images
                                    try {
                                        // Changed tips first drop every cached tip image, then
                                        // download all images, then replace the stored rows.
                                        CoverArtProvider.CoverArtCache.getInstance(context).recycleNoticeCache();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    Logger.debug(TAG, "onApiHandled", "device quality: " + quality);

                                    // download images
                                    for (Notice tip : tipNoticeList) {
                                        cachedImageUrl = tip.getNoticeImage();
                                        imageUrlIndex = cachedImageUrl.lastIndexOf('.');
                                        imageUrl = cachedImageUrl.substring(0, imageUrlIndex);
                                        imageUrlExt = cachedImageUrl.substring(imageUrlIndex);

                                        if (quality == 0) {
                                            imageUrl = imageUrl + "_small" + imageUrlExt;
                                        } else {
                                            imageUrl = imageUrl + "_large" + imageUrlExt;
                                        }
                                        Logger.debug(TAG, "onApiHandled", "new URL: " + imageUrl);

                                        // The notice now holds the suffixed URL, so the rows
                                        // inserted below carry the same URL the image is cached
                                        // under.
                                        tip.setNoticeImage(imageUrl);
                                        requestImage(imageUrl);
                                    }
                                    // update the new notices
                                    NoticeTipTable.getInstance().clearAll();
                                    // Clearing before inserting makes the table hold exactly this
                                    // reply's tips.
                                    NoticeTipTable.getInstance().insertAll(tipNoticeList);
                                }
                            }
                        }
                        break;
                    default:
                        Logger.info(TAG, "onApiHandled", "Failed to get Notice list");
                        break;
                }
                break;

            case 11: // announcements
                switch (responseType) {
                    case 0:
                        // A success reply whose data is not a list never reaches the callback.
                        if (data instanceof ArrayList<?>) {
                            ArrayList<?> announcementList = (ArrayList<?>) data;

                            if (announcementList.isEmpty()) {
                                Intent intent = new Intent();
                                intent.putExtra("responseType", responseType);
                                // An empty list still calls back, with the response type but no
                                // data, so the requester is not left waiting.
                                this.callback.onActivityResult(clientId, requestId, requestType,
                                        intent);
                                Logger.info(TAG, "onApiHandled",
                                        "announcements is empty. Do nothing.");
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("responseType", responseType);
                                if (responseType == 0) {
                                    intent.putExtra("responseData", announcementList);
                                }
                                // The list is passed under "responseData" next to the response
                                // type.
                                this.callback.onActivityResult(clientId, requestId, requestType,
                                        intent);
                                Logger.info(TAG, "onApiHandled",
                                        "callback to AnnouncementsFragment!");
                            }
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    {
                        // Response types 3, 4 and 5 are reported with the type only. Any other
                        // non-zero type is just logged and gets no callback.
                        Intent intent = new Intent();
                        intent.putExtra("responseType", responseType);
                        this.callback.onActivityResult(clientId, requestId, requestType,
                                intent);
                        break;
                    }
                    default:
                        Logger.info(TAG, "onApiHandled", "Failed to get Announcements list");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A malformed URL is logged and skipped. Otherwise the request goes to HttpManager with this
     * object as the handler, and the result arrives in handleHttpResponse or
     * handleHttpResponseException.
     */
    private void requestImage(String imageUrl) {
        HttpRequest request = null;
        try {
            request = new HttpGetRequest(new URL(imageUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (request != null) {
            Logger.info(TAG, "requestImage",
                    "hash - " + CoverArtProvider.CoverArtCache.getInstance(context).toCacheId(imageUrl));
            Logger.debug(TAG, "requestImage", "download url - " + imageUrl);
            try {
                HttpManager.accessDataSync(request, this);
            } catch (ConnectException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the quoted, comma separated ids of the notices to the dismiss table
     *
     * @param noticeList The notices to show
     */
    private void markNoticesShown(ArrayList<Notice> noticeList) {
        // Builds a comma-separated list of escaped ids with no spaces. For example, ids 4 and 8
        // give "'4','8'". An empty list fails at get(0).
        StringBuffer idList = new StringBuffer("");
        idList.append(DatabaseUtils.sqlEscapeString(String.valueOf(noticeList.get(0).getNoticeId())));
        for (int i = 1; i < noticeList.size(); i++) {
            idList.append(",").append(
                    DatabaseUtils.sqlEscapeString(String.valueOf(noticeList.get(i).getNoticeId())));
        }
        NoticeDismissTable.getInstance().deleteExpiredNotices(idList.toString());
    }

    /**
     * A notice is kept when the current time is at or after its stored do-not-show time. For
     * example, a time set one hour ahead keeps it out of the broadcast until that hour has passed.
     */
    private ArrayList<Notice> filterDueNotices(ArrayList<Notice> noticeList) {
        ArrayList<Notice> showNoticeList = new ArrayList<Notice>();
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        for (int i = 0; i < noticeList.size(); i++) {
            long doNotShowTime = NoticeDismissTable.getInstance().getDoNotShowTime(
                    noticeList.get(i).getNoticeId());
            if (currentTime >= doNotShowTime) {
                showNoticeList.add(noticeList.get(i));
                Logger.info(TAG, "removeDoNotShowNotices", "Add notice"
                        + noticeList.get(i).getNoticeId() + " needed to show.");
            }
        }
        return showNoticeList;
    }

    /**
     * Unlike requestNotices there is no pending flag, so every call with the network up sends a
     * request. Returns true only when the client did not return -1.
     */
    public boolean requestAnnouncements(int menuId) {
        boolean result = false;
        if (NetworkUtils.isNetworkAvailable()) {
            int requestResult = RadioApiClient.getInstance()
                    .getMenuNotices(menuId, this);
            if (requestResult != -1) {
                result = true;
                Logger.info(TAG, "requestInformation", "Requested to server for "
                        + "Announcements[menuNotice]");
            } else {
                Logger.error(TAG, "requestInformation",
                        "Error occurs when sending json to server.");
            }
        } else {
            Logger.info(TAG, "requestInformation", "Network is disconnected.");
        }
        return result;
    }

    /**
     * Neither the status code nor the headers are checked; the body is decoded and saved whatever
     * the status.
     */
    @Override
    public void handleHttpResponse(InputStream httpResponseInputStream,
            int statusCode, Map<String, List<String>> headers, HttpRequest request) {
        String imageUrl = request.getUrl()
                .toString();
        Logger.info(TAG, "handleHttpResponse",
                "we got response. hash - " + CoverArtProvider.CoverArtCache.getInstance(context).toCacheId(imageUrl));
        Bitmap bitmap = BitmapFactory.decodeStream(httpResponseInputStream);

        // make the cached file
        CoverArtProvider.CoverArtCache.getInstance(context).saveCoverArt(1050,
                imageUrl, Bitmap.CompressFormat.JPEG, bitmap);
    }

    /**
     * A failed download is only logged. The image stays missing until a later notice reply with
     * unchanged tips finds it absent and requests it again.
     */
    @Override
    public void handleHttpResponseException(Exception exception, HttpRequest request) {
        String imageUrl = request.getUrl()
                .toString();
        Logger.info(TAG, "handleHttpResponseException", "we got response. hash - " +
                CoverArtProvider.CoverArtCache.getInstance(context).toCacheId(imageUrl));
    }
}
