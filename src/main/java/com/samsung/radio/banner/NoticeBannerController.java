/*
 * Loads notice rows through a LoaderManager loader and cycles through them as a rotating banner.
 * onCreateLoader supplies the notice loader, and onLoadFinished passes the cursor to
 * populateNotices. That method rebuilds the notices list, resets or targets currentIndex, and
 * tells the host whether notices loaded or failed. showNextNotice then picks the entry after
 * currentIndex, wrapping to the start, fetches its thumbnail on a worker thread and posts the
 * index and bitmap to handler. Because the list is filled only by the loader callback,
 * showNextNotice does nothing before the first successful load.
 */
package com.samsung.radio.banner;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.IBannerFragment;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * Controller for the Rotation Notice Feature
 */
public class NoticeBannerController extends BannerController implements LoaderManager.LoaderCallbacks {

    private static final String TAG = NoticeBannerController.class.getSimpleName();
    /**
     * Rebuilt on every load in cursor order; currentIndex and the posted message both refer to
     * positions in this list.
     */
    private ArrayList<NoticeItem> notices = new ArrayList<NoticeItem>();
    /**
     * -1 before any notice is picked, so the first showNextNotice starts at index 0.
     */
    private int currentIndex;
    private Context context;
    private IBannerFragment bannerFragment;
    private Host host;
    private Handler handler;
    /**
     * When set, a loaded notice whose id matches it case-insensitively becomes the current one.
     */
    private String targetNoticeId;

    /**
     * trivial holder class for our "notice" item. equivalent of a tuple.
     */
    private static class NoticeItem {
        String id;
        String title;
        String body;
        String imageUrl;
        String type;

        public NoticeItem(String id, String title, String body, String imageUrl, String type) {
            this.id = id;
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
            this.type = type;
        }
    }

    protected NoticeBannerController() {
        // The base host is null and the host and handler fields are never assigned here,
        // so other methods would throw NullPointerException unless set elsewhere.
        super(null);
    }

    /**
     * Callback event that is triggered on new loaded data array
     */
    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The raw LoaderCallbacks type hands over an Object, which is cast to the Cursor the
        // notice loader produces.
        populateNotices(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * show new notice if any
     */
    public void showNextNotice() {
        Logger.debug(TAG, "showBanner", "start");
        // With no notices there is nothing to rotate, and no thread is started.
        if (notices.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Wraps to the first notice after the last: with three notices and currentIndex 2,
                // nextIndex becomes 0, and from -1 it also becomes 0.
                int nextIndex = currentIndex + 1;
                if (nextIndex >= notices.size()) {
                    nextIndex = 0;
                }
                NoticeItem toShow = notices.get(nextIndex);
                // The thumbnail lookup runs on this worker thread rather than on the UI thread.
                Bitmap bitmap = RadioContract.CoverArt.getThumbnailByUrl(MusicRadioApp
                        .getAppContext().getContentResolver(), "notice", null, toShow.imageUrl, -1,null);

                // A missing image advances currentIndex past this notice, so the next call tries
                // the one after it. When the image exists, currentIndex is left unchanged here and
                // the index travels to the handler in arg1.
                if (bitmap == null) {
                    currentIndex = nextIndex;
                    Logger.error(TAG, "showBanner", "Bitmap image is null");
                } else {
                    Message message = Message.obtain();
                    message.arg1 = nextIndex;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    protected IBannerFragment getBannerFragment() {
        return bannerFragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        // Only the notice loader id is served; any other id gets null.
        if (id == R.id.mr_notice_tips_loader) {
            return RadioContract.NoticeTips.createLoader(context, null, null, null, null);
        }
        return null;
    }

    public void populateNotices(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == R.id.mr_notice_tips_loader) {
            Logger.debug(TAG, "onLoadFinished", "mr_notice_tips_loader");
            notices.clear();
            // Reset before reading rows, so a load without a matching target notice restarts the
            // rotation from the first entry.
            currentIndex = -1;
            // A null or empty cursor hides the banner and reports a notice error, leaving the list
            // empty.
            if (cursor == null || cursor.getCount() == 0) {
                Logger.error(TAG, "onLoadFinished", "cusor is null or count is 0");
                host.onBannerHidden();
                host.onNoticesError();
                return;
            }
            if (cursor.moveToFirst()) {
                do {
                    String noticeId = cursor.getString(cursor
                            .getColumnIndex("notice_id"));
                    String noticeTitle = cursor.getString(cursor
                            .getColumnIndex("notice_title"));
                    String noticeBody = cursor.getString(cursor
                            .getColumnIndex("notice_body"));
                    String noticeImageUrl = cursor.getString(cursor
                            .getColumnIndex("notice_image"));
                    String noticeType = cursor.getString(cursor
                            .getColumnIndex("notice_type"));
                    NoticeItem noticeItem = new NoticeItem(noticeId, noticeTitle, noticeBody,
                            noticeImageUrl, noticeType);
                    notices.add(noticeItem);

                    // If several rows match, the last one wins, because each match overwrites
                    // currentIndex. Since showNextNotice shows currentIndex + 1, the notice after
                    // the target is the next one shown.
                    if (targetNoticeId != null && targetNoticeId.equalsIgnoreCase(noticeId)) {
                        currentIndex = notices.size() - 1;
                    }

                } while (cursor.moveToNext());

                // onNoticesLoaded is sent once after all rows are added, not once per row.
                host.onNoticesLoaded();
            } else {
                Logger.error(TAG, "onLoadFinished", "moveToFirst() error");
                host.onBannerHidden();
                host.onNoticesError();
            }
        }
    }

    public String getTargetNoticeId() {
        return targetNoticeId;
    }
}
