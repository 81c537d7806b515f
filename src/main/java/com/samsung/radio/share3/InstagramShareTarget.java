/*
 * Shares a station's cached cover art to Instagram as an image, with the extra text as the
 * caption. share checks that Instagram handles image/jpeg sends and otherwise opens its store
 * page. doShare loads the bitmap from CoverArtCache and saveBitmap writes it as a PNG to one fixed
 * file in the external cache directory. The file Uri is then sent in an ACTION_SEND intent
 * addressed to the Instagram package.
 */
package com.samsung.radio.share3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstagramShareTarget extends ShareHandler {

    private static final String logTag = InstagramShareTarget.class.getSimpleName();
    /**
     * Starts with the separator because it is appended directly to the cache directory path. Every
     * share reuses this one file name.
     */
    private final static String screenshotFileName = File.separator + "sharing_screenshot_image.png";

    public InstagramShareTarget(Activity actv) {
        super(actv);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void share(ShareData data) {
        boolean isInstalled = ToastHelper.isPackageHandlingType("com.instagram.android", "image/jpeg");
        if (isInstalled) {
            doShare(data);
        } else {
            try {
                // If no app handles market URIs, the exception is only printed and nothing else
                // happens.
                Uri marketUri = Uri.parse("market://details?id=com.instagram.android");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                activity.startActivity(marketIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getPlatformId() {
        return 1006;
    }

    @Override
    public void doShare(ShareData data) {
        PackageManager manager = activity.getPackageManager();
        // A second gate: the package must also have a launch intent, or nothing is sent.
        if ((manager == null) || (manager.getLaunchIntentForPackage("com.instagram.android") == null)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage("com.instagram.android");

        CoverArtCache coverArtCache = CoverArtCache.getInstance(appContext);
        Bitmap cacheBitmap = coverArtCache.getSavedCoverArt(data.getStationId(), data.getImageUrl());
        // When no cached art exists, no intent is sent and no event is logged.
        if (cacheBitmap != null) {
            intent.putExtra(Intent.EXTRA_STREAM, saveBitmap(cacheBitmap));
            intent.putExtra(Intent.EXTRA_TEXT, data.getExtraText());
            intent.setType("image/jpeg");
            try {
                activity.startActivity(intent);
                logShareEvent("Instagram", data);
            } catch (ActivityNotFoundException ex) {
                Logger.logException(logTag, "onSendButtonClicked", "No Activity found to handle Intent", ex);
            }
        }
    }

    private Uri saveBitmap(Bitmap wrappedBitmap) {
        Uri uri = null;
        File outputFile = new File(activity.getExternalCacheDir() + screenshotFileName);
        // Any screenshot left by an earlier share is removed before the new one is written.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            // The quality value 100 has no effect for lossless PNG. uri is set only after
            // compress, so a failure to open the file returns null.
            wrappedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            uri = Uri.fromFile(outputFile);
        } catch (FileNotFoundException e) {
            Logger.logException(logTag, "saveCoverArtImage", "Error opening screen shot image file", e);
        } finally {
            // The stream is closed on every path where it was opened, and a close failure is only
            // logged.
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logException(logTag, "saveCoverArtImage", "Error closing screen shot FileOutpuStream", e);
                }
            }
        }
        return uri;
    }

    public static String getShareLabel() {
        return "Instagram";
    }

    public static Drawable getIcon() {
        return MusicRadioApp.getAppContext().getResources().getDrawable(R.drawable.ic_popup_share_instagram);
    }
}
