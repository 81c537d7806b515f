/*
 * Serves cover art to content resolver clients as read-only file descriptors. It downloads
 * original images over HTTP and derives resized, rounded, blurred, lock screen and round thumbnail
 * variants on demand. A request is matched to a type code, and its image url comes from uri
 * parameters, the options bundle or the track record. downloadCoverArt then either finds the
 * original in the disk cache or starts an asynchronous download and waits on a per-url latch that
 * the HTTP callbacks release. The nested CoverArtCache singleton keeps one DiskLruCache per
 * variant, keyed by a hash of the url, and mirrors entries into per-station offline folders used
 * in offline mode. Rounded, blur and thumbnail variants are built only when missing, lock screen
 * images are composed each time but stored once, and resize files are temporary.
 */
package com.samsung.radio.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.webkit.URLUtil;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.database.TrackDao;
import com.samsung.radio.service.util.AlbumArt;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * {@link ContentProvider} that downloads, caches and serves cover art images
 * in several variants (original, resized, rounded, blurred, lock screen, ...).
 */
public class CoverArtProvider extends ContentProvider implements CoverArtContract, HttpResponseCallback {

    private static final String logTag = CoverArtProvider.class.getSimpleName();

    /**
     * Directory for temporary resize files under the app cache dir. It is set in onCreate, so
     * makeResizeFile relies on onCreate having run first.
     */
    private String cacheDir = null;

    /**
     * Maps the provider's uri paths to type codes. The same codes pick the disk cache and
     * directory in CoverArtCache, except 1010 (resize), which has no cache of its own.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set to the running provider in onCreate.
     */
    private static CoverArtProvider instance = null;

    static {
        // Each path is the variant a client asks for, and openTypedAssetFile switches on the
        // resulting code. Code 1060, used for icons, is not registered, so icons are reachable
        // only through CoverArtCache directly.
        uriMatcher.addURI("com.samsung.radio.providers.coverart", "original", 1001);
        uriMatcher.addURI("com.samsung.radio.providers.coverart", "resize", 1010);
        uriMatcher.addURI("com.samsung.radio.providers.coverart", "rounded", 1020);
        uriMatcher.addURI("com.samsung.radio.providers.coverart", "blur", 1030);
        uriMatcher.addURI("com.samsung.radio.providers.coverart", "lockscreen", 1040);
        uriMatcher.addURI("com.samsung.radio.providers.coverart", "notice", 1050);
        uriMatcher.addURI("com.samsung.radio.providers.coverart", "roundedthumbnail", 1070);
    }

    /** Starts an asynchronous download of a cover image. */
    public interface CoverDownloader {
        /**
         * Implementations start the download and return without waiting for it. Completion arrives
         * through handleHttpResponse or handleHttpResponseException, which release the url's
         * latch. A ConnectException thrown here makes downloadCoverArt remove and release the
         * latch itself.
         */
        void download(String url) throws ConnectException;
    }

    /**
     * Default downloader: builds a GET request and hands it to HttpManager with this provider as
     * the response callback. A malformed url is only logged, and then no request is sent.
     */
    private CoverDownloader coverDownloader = new CoverDownloader() {

        @Override
        public void download(String urlString) throws ConnectException {
            HttpGetRequest httpRequest = null;
            try {
                httpRequest = new HttpGetRequest(new URL(urlString));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (httpRequest != null) {
                Logger.info(logTag, "downloadCoverArt", "hash - " + CoverArtCache.getInstance(getContext())
                        .toCacheId(urlString));
                Logger.debug(logTag, "downloadCoverArt", "download url - " + urlString);
                HttpManager.accessDataAsync(httpRequest, CoverArtProvider.this);
            }

        }
    };

    /**
     * delete handler to delete image files
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the absolute path of a temporary resize file, and anything else is
            // ignored. The no-argument Handler runs on the looper of the thread that constructed
            // the provider.
            if (msg.obj instanceof String) {
                String filePathToDel = (String)msg.obj;
                File file = new File(filePathToDel);
                file.delete();
            }
        }
    };

    @Override
    public boolean onCreate() {
        // The trailing slash lets makeResizeFile append a file name directly.
        cacheDir = getContext().getCacheDir().getAbsolutePath() + "/temp/cover/";
        instance = this;

        // Removes the directory, then mkdirs makes sure it exists before any resize file is
        // written into it.
        File imageDir = new File(cacheDir);
        if (imageDir.exists()) {
            imageDir.delete();
        }
        imageDir.mkdirs();

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // query only reports where the original cover would be cached and never downloads
        // anything, so the returned path may not exist yet.
        int type = uriMatcher.match(uri);
        String cacheFilePath = null;

        if (type == UriMatcher.NO_MATCH) {
            throw new UnsupportedOperationException("uri not mathced. " + uri);
        }

        // param_id is a track id, param_group_id a station id used for offline lookups,
        // param_cover_url an explicit image url, and param_is_local marks device album art.
        String id = uri.getQueryParameter("param_id");
        String groupId = uri.getQueryParameter("param_group_id");
        String url = uri.getQueryParameter("param_cover_url");
        String isLocal = uri.getQueryParameter("param_is_local");
        Boolean isLocalImage = false;
        // For local images the whole uri becomes the url, and cacheFilePath stays null below
        // because no cover file is resolved for them.
        if (isLocal != null) {
            isLocalImage = Boolean.valueOf(isLocal);
            if (isLocalImage) {
                url = uri.toString();
            }
        }

        if (!isLocalImage) {
            // without an explicit url, fall back to the track's album art url
            if (url == null && id != null) {
                // Without an explicit url the track's album art url is used. An unknown track
                // leaves url null, which falls through to the default entry.
                Track track = TrackDao.getInstance().getTrackByTrackId(id);
                if (track != null) {
                    url = track.getAlbumArtUrl();
                }
            }

            File file = null;
            // An unusable url resolves to the shared default entry keyed by the string none, which
            // openTypedAssetFile fills with the bundled default image.
            if (url == null || !isValidUrl(url)) {
                Logger.info(logTag, "query", "make default url");
                file = CoverArtCache.getInstance(getContext()).resolveCoverFile(1001, null, "none");
            } else {
                // With a station id in offline mode this resolves into the station's offline
                // folder, otherwise into the original cover cache.
                file = CoverArtCache.getInstance(getContext()).resolveCoverFile(1001, groupId, url);
            }
            if (file != null) {
                cacheFilePath = file.getAbsolutePath();
            }
        }

        // One column named path and one row. The value is null for local images or when no file
        // could be resolved.
        MatrixCursor cursor = new MatrixCursor(new String[] {"path"});
        cursor.addRow(new Object[] {cacheFilePath});
        return cursor;
    }

    /**
     * Returns a read-only descriptor for the station's offline copy of this variant. It returns
     * null when the copy is missing or its path would leave the offline directory, so the caller
     * continues with the normal download path.
     */
    private AssetFileDescriptor openOfflineFile(int type, String stationId, String url)
            throws FileNotFoundException {
        Logger.debug(logTag, "openTypedAssetFileForOffline", "type: " + type + ", stationId: " + stationId
                + ", uri: " + url);

        File file = CoverArtCache.getInstance(getContext()).getOfflineFile(type, stationId, url);

        if (file != null && file.exists()) {
            ParcelFileDescriptor parcelFd;

            parcelFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            return new AssetFileDescriptor(parcelFd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } else {
            Logger.error(logTag, "openTypedAssetFileForOffline", "file is null!! or not exist!!");
            return null;
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {

        File file = null;

        int type = uriMatcher.match(uri);
        Logger.debug(logTag, "openTypedAssetFile", "uri - " + uri);

        if (type == UriMatcher.NO_MATCH) {
            throw new FileNotFoundException("uri not matched. " + uri);
        }

        // The profiling label includes the uri hash so concurrent requests for different uris get
        // separate sections.
        Logger.startProfiling("openTypedAssetFile" + uri.hashCode());
        String id = null;
        String groupId = null;
        String url = null;
        boolean isLocalImage = false;
        boolean prefetchOnly = false;
        int coverSize = -1;
        // The options bundle takes precedence over the uri. With opts, url stays null and the
        // local and prefetch flags stay false, so the url always comes from the track record and
        // optCoverSize may request scaling. Without opts, coverSize stays -1 and no scaling
        // happens.
        if (opts != null) {
            id = opts.getString("optTrackId");
            groupId = opts.getString("optStationId");
            coverSize = opts.getInt("optCoverSize", -1);
        } else {
            id = uri.getQueryParameter("param_id");
            groupId = uri.getQueryParameter("param_group_id");
            url = uri.getQueryParameter("param_cover_url");
            String shouldPrefetch = uri.getQueryParameter("param_prefetch_only");
            String isLocal = uri.getQueryParameter("param_is_local");
            if (isLocal != null) {
                isLocalImage = Boolean.valueOf(isLocal);
                if (isLocalImage) {
                    url = uri.toString();
                }
            }
            // Prefetch requests only warm the cache: downloadCoverArt does not wait for them, and
            // this method returns null before building any variant.
            if (shouldPrefetch != null) {
                prefetchOnly = Boolean.valueOf(shouldPrefetch);
            }
        }

        Bitmap bitmap = null;
        if (!isLocalImage) {

            // without an explicit url, the track must supply its album art url
            if (url == null && id != null) {
                Track track = TrackDao.getInstance().getTrackByTrackId(id);
                if (track != null) {
                    url = track.getAlbumArtUrl();
                } else {
                    Logger.error(logTag, "openTypedAssetFile", "track is null");
                    throw new FileNotFoundException("track null!!");
                }
            }

            // Example: with no url and no id, or a string URLUtil rejects, url becomes none.
            // downloadCoverArt then returns null because none is not a valid url, and the
            // default-image branch below handles it.
            if (url == null || !isValidUrl(url)) {
                Logger.info(logTag, "openTypedAssetFile", "make default url");
                url = "none";
            } else if (groupId != null && !groupId.equals("null") && OfflineManager.getInstance().isOfflineMode()) {
                AssetFileDescriptor afd = openOfflineFile(type, groupId, url);
                if (afd != null) {
                    return afd;
                }
            }

            // download it.
            bitmap = downloadCoverArt(url, prefetchOnly);
        } else {
            // load local cover art.
            bitmap = AlbumArt.loadAlbumArt(getContext(), Integer.valueOf(groupId));
        }

        // Returning null for a prefetch skips variant generation, so only the original ends up
        // cached.
        if (prefetchOnly) {
            if (bitmap != null) {
                // recycle bitmap to free memory.
                bitmap.recycle();
            }
            Logger.info(logTag, "openTypedAssetFile", "this request is only for prefetch");
            return null;
        }

        // fall back to the default cover unless the url can still be downloaded later.
        if (bitmap == null) {
            Logger.error(logTag, "openTypedAssetFile", "bitmap null. so default resource");
            // A valid url with no bitmap means the download failed or did not finish within the
            // wait. Throwing lets the client ask again after the cover_download_done broadcast
            // reports the result.
            boolean noDownload = "none".equals(url) || !isValidUrl(url);
            if (noDownload) {
                url = "none";

                // The default image is cached under the none key the first time it is needed, so
                // later requests decode it from disk instead of from resources.
                bitmap = CoverArtCache.getInstance(getContext()).loadBitmap(1001, url);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap =
                            BitmapFactory.decodeResource(getContext().getResources(),
                                    R.drawable.mr_thumb_default_image);
                    CoverArtCache.getInstance(getContext()).saveCoverArt(1001, url,
                            Bitmap.CompressFormat.JPEG, bitmap);
                }
            } else {
                Logger.info(logTag, "openTypedAssetFile", "this should be download later!!");
                throw new FileNotFoundException("not downloaded yet!!");
            }
        }

        // scale to the requested cover size.
        if (coverSize > 0) {
            // getScaledBitmap recycles the bitmap it was given, so the reference has to be
            // replaced with its result. The result is always a coverSize by coverSize square.
            bitmap = getScaledBitmap(bitmap, coverSize, coverSize);
        }

        Logger.info(logTag, "openTypedAssetFile", "load cover art. type - " + type + ", id - " + id + ", size - "
                + coverSize + ", local - " + isLocalImage);
        // Original and notice types are served straight from their caches without using the
        // bitmap. The other types derive a variant from the bitmap and return that variant's file.
        // For 1050, the file exists only if a notice image was saved under this url.
        switch (type) {
            case 1001:
                file = CoverArtCache.getInstance(getContext()).getCacheFile(1001, url);
                break;
            case 1010:
                file = makeResizeFile(bitmap, id, url);
                break;
            case 1020:
                file = makeRoundFile(bitmap, id, url);
                break;
            case 1030:
                file = makeBlurFile(bitmap, id, url);
                break;
            case 1040:
                file = makeLockscreenFile(bitmap, id, url);
                break;
            case 1050:
                file = CoverArtCache.getInstance(getContext()).getCacheFile(1050, url);
                break;
            case 1070:
                file = makeRoundThumbFile(bitmap, id, url);
                break;
            default:
                throw new UnsupportedOperationException("not defined type.");
        }

        Logger.endProfiling("openTypedAssetFile" + uri.hashCode(), "done");

        // By now every variant builder has written its output to disk, so the decoded bitmap is no
        // longer needed.
        if (bitmap != null) {
            // recycle bitmap to free memory.
            bitmap.recycle();
        }

        // A missing file, for example an original whose save did not happen, is reported as
        // FileNotFoundException rather than as a null descriptor.
        if (file == null || !file.exists()) {
            Logger.error(logTag, "openTypedAssetFile", "file is null!! or not exist!!");
            throw new FileNotFoundException("no files!!");
        } else {
            ParcelFileDescriptor parcelFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            return new AssetFileDescriptor(parcelFd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
    }

    /**
     * The file name is the hash of url plus resize, which can be negative. A later request for the
     * same url reuses and overwrites that path. Deletion is scheduled 15000 ms after writing.
     */
    private File makeResizeFile(Bitmap bitmap, String id, String url) {
        // Save to a temporary file that is deleted after a delay
        int fileName = (url+"resize").hashCode();
        deleteHandler.removeMessages(fileName);
        File cacheFile = new File(cacheDir + fileName);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            // A failure to open the output file is only logged. The returned File may then not
            // exist, and openTypedAssetFile throws FileNotFoundException.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fos);
        }
        Message delMsg = Message.obtain();
        delMsg.obj = cacheDir + fileName;
        deleteHandler.sendMessageDelayed(delMsg, 15000);

        return cacheFile;
    }

    /**
     * Synchronized on the provider so two requests cannot build and save a blur at the same time.
     * makeLockscreenFile calls this while already holding the same monitor, which Java locks allow
     * re-entering.
     */
    private synchronized File makeBlurFile(Bitmap bitmap, String id, String url) {
        File file = null;

        if (bitmap == null) {
            Logger.error(logTag, "makeBlurFile", "bitmap is null");
        } else {

            file = CoverArtCache.getInstance(getContext()).getCacheFile(1030, url);
            if (file == null || !file.exists()) {
                Logger.info(logTag, "makeBlurFile", "no cached. so make blur");
                // blur a 300x300 copy of the bitmap.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap small = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
                Bitmap createdBitmap = AlbumArt.blurBitmap(getContext(), small);
                // The blur is stored as JPEG. Because the caller needs the file and not the
                // bitmap, the cache is queried again after saving.
                CoverArtCache.getInstance(getContext())
                        .saveCoverArt(1030, url, Bitmap.CompressFormat.JPEG, createdBitmap);

                if (createdBitmap != null) {
                    createdBitmap.recycle();
                }

                file = CoverArtCache.getInstance(getContext()).getCacheFile(1030, url);
            }

        }
        return file;
    }

    /**
     * Crops to a circle and saves as PNG, which keeps the transparent corners that JPEG cannot
     * store. It builds the image only when the round thumbnail cache has no entry for this url.
     */
    private synchronized File makeRoundThumbFile(Bitmap bitmap, String id, String url) {
        File file = null;

        if (bitmap == null) {
            Logger.error(logTag, "makeRoundFile", "bitmap is null");
        } else {

            file = CoverArtCache.getInstance(getContext()).getCacheFile(1070, url);
            if (file == null || !file.exists()) {
                Logger.info(logTag, "makeRoundThumbFile", "no cached. make round file");

                Bitmap createdBitmap = AlbumArt.cropToCircle(bitmap);
                CoverArtCache.getInstance(getContext()).saveCoverArt(1070, url,
                        Bitmap.CompressFormat.PNG, createdBitmap);

                file = CoverArtCache.getInstance(getContext()).getCacheFile(1070, url);
            }

        }
        return file;
    }

    /**
     * Same flow as makeRoundThumbFile, but it uses the small-circle crop and the rounded cache
     * (1020).
     */
    private synchronized File makeRoundFile(Bitmap bitmap, String id, String url) {
        File file = null;

        if (bitmap == null) {
            Logger.error(logTag, "makeRoundFile", "bitmap is null");
        } else {

            file = CoverArtCache.getInstance(getContext()).getCacheFile(1020, url);
            if (file == null || !file.exists()) {
                Logger.info(logTag, "makeBlurFile", "no cached. make round file");

                Bitmap createdBitmap = AlbumArt.cropToSmallCircle(bitmap);
                CoverArtCache.getInstance(getContext()).saveCoverArt(1020, url,
                        Bitmap.CompressFormat.PNG, createdBitmap);

                file = CoverArtCache.getInstance(getContext()).getCacheFile(1020, url);
            }

        }
        return file;
    }

    /**
     * Always composes the lock screen bitmap from the original and the cached blur.
     * saveCoverArtToFile keeps an existing entry, so only the first composition for each url is
     * stored.
     */
    private synchronized File makeLockscreenFile(Bitmap bitmap, String id, String url) {
        makeBlurFile(bitmap, id, url);

        // The blur is read back from disk because makeBlurFile returns only a file. blur is null
        // if the blur could not be built or saved.
        Bitmap blur = CoverArtCache.getInstance(getContext()).loadBitmap(1030, url);
        Bitmap createdBitmap = AlbumArt.createLockScreenBitmap(getContext(), bitmap, blur);
        CoverArtCache.getInstance(getContext())
                .saveCoverArt(1040, url, Bitmap.CompressFormat.JPEG, createdBitmap);

        if (blur != null) {
            blur.recycle();
        }
        if (createdBitmap != null) {
            createdBitmap.recycle();
        }

        return CoverArtCache.getInstance(getContext()).getCacheFile(1040, url);
    }

    private boolean isValidUrl(String url) {
        if (url == null || !URLUtil.isValidUrl(url)) {
            Logger.error(logTag, "isValidUrl", "url is invalid - " + url);
            return false;
        }

        return true;
    }

    // -------------- download related part -------------

    private final HashMap<String, CountDownLatch> downloadLatches =
            new HashMap<String, CountDownLatch>();

    /**
     * Returns the cached original, or downloads it. The first caller for a url creates a latch in
     * downloadLatches and starts the download, and later callers find that latch and wait on it.
     * Waiting is capped at 3000 ms, after which the cache is read again, so a timeout or failed
     * download returns null. Prefetch callers start or join the download, do not wait, and get
     * null.
     */
    private Bitmap downloadCoverArt(String urlString, boolean prefetchOnly) {
        Bitmap bitmap = null;

        if (!isValidUrl(urlString)) {
            return null;
        }
        bitmap = CoverArtCache.getInstance(getContext()).loadBitmap(1001, urlString);
        if (bitmap != null) {
            Logger.info(logTag, "downloadCoverArt", "bitmap already downloaded.");
        } else {
            CountDownLatch cDownLatch = null;
            boolean shouldDownload = false;
            // The lookup and the insert happen under one lock, so only one caller per url starts a
            // download while that url's latch is present.
            synchronized (downloadLatches) {
                cDownLatch = downloadLatches.get(urlString);
                if (cDownLatch == null) {
                    cDownLatch = new CountDownLatch(1);
                    downloadLatches.put(urlString, cDownLatch);
                    Logger.info(
                            logTag,
                            "downloadCoverArt",
                            "put latch. hash - "
                                    + CoverArtCache.getInstance(getContext()).toCacheId(urlString));
                    shouldDownload = true;
                }
            }

            if (shouldDownload) {
                try {
                    coverDownloader.download(urlString);
                } catch (ConnectException e) {
                    // On a connection failure the latch is removed and released at once. Waiters
                    // then return immediately with a cache miss, and a later request can try
                    // again.
                    synchronized (downloadLatches) {
                        e.printStackTrace();
                        downloadLatches.remove(urlString);
                    }
                    cDownLatch.countDown();
                }
            } else {
                Logger.info(logTag, "downloadCoverArt", "already in downloading queue. so just waiting.");
            }

            Logger.info(logTag, "downloadCoverArt", "async - " + prefetchOnly);

            if (!prefetchOnly) {
                try {
                    // The await result is ignored because the cache read below decides the outcome
                    // either way.
                    cDownLatch.await(3000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                bitmap = CoverArtCache.getInstance(getContext()).loadBitmap(1001, urlString);
            }
        }

        return bitmap;
    }

    /**
     * Runs when a response arrives. It decodes the stream while counting bytes and stores the
     * original only if decoding worked and enough bytes arrived. It then releases the url's latch
     * and broadcasts cover_download_done with extra_success 1 for stored or 2 for failed.
     */
    @Override
    public void handleHttpResponse(InputStream is, int responseCode, Map<String, List<String>> headers,
            HttpRequest request) {
        String urlString = request.getUrl().toString();
        Logger.info(
                logTag,
                "handleHttpResponse",
                "we got response. hash - "
                        + CoverArtCache.getInstance(getContext()).toCacheId(urlString));

        Intent intent = new Intent("com.samsung.radio.cover_download_done");
        intent.putExtra("extra_url", urlString);
        intent.putExtra("extra_success", 1);

        Bitmap bitmap = null;
        CountingInputStream mCountingInputStream = new CountingInputStream(is);
        bitmap = BitmapFactory.decodeStream(mCountingInputStream);

        // A missing Content-Length counts as 0. That makes the threshold (0 - 1) * 0.9 = -0.9, so
        // any decoded image passes the size check.
        String contentLength =
                headers.get("Content-Length") == null ? "0" : headers.get("Content-Length").get(0);

        // On failure the original, blur and rounded entries for this url are removed from disk, so
        // a stale image is not served alongside the failed one.
        if (bitmap == null) {
            Logger.info(logTag, "handleHttpResponse", "bitmap is null.");
            CoverArtCache.getInstance(getContext()).deleteImage(1030, urlString);
            CoverArtCache.getInstance(getContext()).deleteImage(1001, urlString);
            CoverArtCache.getInstance(getContext()).deleteImage(1020, urlString);
            intent.putExtra("extra_success", 2);
        } else if (mCountingInputStream.bytesRead < (Integer.valueOf(contentLength) - 1) * 0.9F) {
            Logger
                    .info(logTag, "handleHttpResponse",
                            "Didn't receive enough data from cdn(under 90%). "
                                    + "Content length from Http header : "
                                    + contentLength
                                    + ". "
                                    + "Actual image length from inputstream : "
                                    + mCountingInputStream.bytesRead);
            CoverArtCache.getInstance(getContext()).deleteImage(1030, urlString);
            CoverArtCache.getInstance(getContext()).deleteImage(1001, urlString);
            CoverArtCache.getInstance(getContext()).deleteImage(1020, urlString);
            intent.putExtra("extra_success", 2);
        } else {
            // Saved before the latch is released, so a waiting downloadCoverArt finds the image
            // when it reads the cache again.
            CoverArtCache.getInstance(getContext()).saveCoverArt(1001, urlString,
                    Bitmap.CompressFormat.JPEG, bitmap);

        }

        if (bitmap != null) {
            bitmap.recycle();
        }

        // Removing the latch lets a later request for this url start a fresh download if the cache
        // still lacks the image.
        synchronized (downloadLatches) {

            CountDownLatch cDownLatch = downloadLatches.remove(urlString);
            if (cDownLatch != null) {
                Logger.info(logTag, "handleHttpResponse", "count down.");
                cDownLatch.countDown();
            } else {
                Logger.error(logTag, "handleHttpResponseException", "no latch is there");
            }
        }

        BroadcastHelper.sendWithFlags(getContext(), intent);
    }

    @Override
    public void handleHttpResponseException(Exception e, HttpRequest request) {
        // Failure callback: releases the url's latch so waiters stop early, writes nothing to the
        // cache, and broadcasts extra_success 2.
        String urlString = request.getUrl().toString();
        Logger.logException(logTag, "handleHttpResponseException",
                "exception here. hash - "
                        + CoverArtCache.getInstance(getContext()).toCacheId(urlString), e);

        synchronized (downloadLatches) {
            CountDownLatch cDownLatch = downloadLatches.remove(urlString);
            if (cDownLatch != null) {
                Logger.info(logTag, "handleHttpResponseException", "count down.");
                cDownLatch.countDown();
            } else {
                Logger.error(logTag, "handleHttpResponseException", "no latch is there");
            }
        }

        Intent intent = new Intent("com.samsung.radio.cover_download_done");
        intent.putExtra("extra_success", 2);
        intent.putExtra("extra_url", urlString);

        BroadcastHelper.sendWithFlags(getContext(), intent);
    }

    /**
     * The provider is read-only: delete, getType, insert and update all throw
     * UnsupportedOperationException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("this provider does not support delete");
    }

    @Override
    public String getType(Uri arg0) {
        throw new UnsupportedOperationException("this provider does not support type");
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        throw new UnsupportedOperationException("this provider does not support insert");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("this provider does not support update");
    }

    /**
     * counter used to label profiling sections.
     */
    private static int scaleCounter = 0;

    /**
     * Recycles the input bitmap unless it is returned as is, so callers must replace their reference
     * with the result. Targets narrower than 300 are scaled in two filtered steps. For example,
     * 100x100 goes through 200x200 first, which gives a smoother result than one large reduction.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        // The post-increment gives each call its own profiling label.
        int count = scaleCounter++;
        Logger.startProfiling("getScaledBitmap" + count);

        // small targets are first scaled to twice their size before the final scaling
        if (width < 300) {
            Bitmap temp = Bitmap.createScaledBitmap(bitmap, width * 2, height * 2, true);
            // createScaledBitmap can return the source itself when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (temp != bitmap) {
                bitmap.recycle();
            }
            bitmap = temp;
        }

        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (newBitmap != bitmap) {
            bitmap.recycle();
        }
        Logger.endProfiling("getScaledBitmap" + count, "done");
        return newBitmap;
    }

    /**
     * Process-wide disk store for cover art with one DiskLruCache per variant type. Each entry
     * holds one value, stored in a file named by the cache id plus .0. The offline tree
     * offlineDir/station/variant/ uses the same file names.
     */
    public static class CoverArtCache {
        private static final String logTag = CoverArtCache.class.getSimpleName();

        /**
         * Root for all variant caches under the app files dir, ending in a slash.
         */
        private String imageDir = null;
        /**
         * Root of the per-station offline copies, inside imageDir.
         */
        private String offlineDir = null;

        private static CoverArtCache instance = null;

        private DiskLruCache coverLru = null;
        private DiskLruCache roundedLru = null;
        private DiskLruCache blurLru = null;
        private DiskLruCache lockLru = null;
        private DiskLruCache noticeLru = null;
        private DiskLruCache iconLru = null;
        private DiskLruCache thumbLru = null;

        /**
         * Creates the images and offline directories under the app files dir and then opens every
         * cache. A cache that fails to open stays null, and its type is then reported as
         * unsupported by each lookup.
         */
        private CoverArtCache(Context context) {

            imageDir = context.getFilesDir().getAbsolutePath() + "/images/";
            offlineDir = imageDir + "offline/";

            File imageDirFile = new File(imageDir);
            File offlineDirFile = new File(offlineDir);

            if (imageDirFile.exists()) {
                imageDirFile.delete();
            }
            imageDirFile.mkdirs();

            if (!offlineDirFile.exists()) {
                offlineDirFile.mkdirs();
            }

            initLruCaches();
        }

        /**
         * Synchronized: threads asking at once would each open the same disk caches, and the one
         * losing the journal rename is left without them. The first context passed decides the
         * directories for the lifetime of the process.
         */
        public static synchronized CoverArtCache getInstance(Context context) {
            if (instance == null) {
                instance = new CoverArtCache(context);
            }

            return instance;
        }

        private void initLruCaches() {
            // Capacity in bytes for each cache: cover 30 MB, blur 15 MB, rounded, lock and round
            // thumbnail 5 MB each, notice and icon 1 MB each. DiskLruCache evicts least recently
            // used entries once a cache exceeds its limit.
            coverLru = openLru(imageDir + "/cover/", 30 * 1024 * 1024);
            roundedLru = openLru(imageDir + "/rounded/", 5 * 1024 * 1024);
            blurLru = openLru(imageDir + "/blur/", 15 * 1024 * 1024);
            lockLru = openLru(imageDir + "/lock/", 5 * 1024 * 1024);
            noticeLru = openLru(imageDir + "/notice/", 1024 * 1024);
            iconLru = openLru(imageDir + "/icon/", 1024 * 1024);
            thumbLru = openLru(imageDir + "/roundedthumb/", 5 * 1024 * 1024);

        }

        private DiskLruCache openLru(String dir, int size) {
            DiskLruCache lru = null;

            if (dir != null) {
                File file = new File(dir);
                try {
                    // One value per entry, at index 0, which is why entry files end in .0. An
                    // IOException leaves the cache null.
                    lru = DiskLruCache.open(file, 1, 1, size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return lru;
        }

        /**
         * Subdirectory names match the cache directories opened in initLruCaches, so offline
         * copies mirror the cache layout. Resize (1010), icon (1060) and unknown codes return
         * null.
         */
        private String typeDirName(int type) {
            String dirName = null;
            switch (type) {
                case 1001:
                    dirName = "cover/";
                    break;
                case 1020:
                    dirName = "rounded/";
                    break;
                case 1030:
                    dirName = "blur/";
                    break;
                case 1040:
                    dirName = "lock/";
                    break;
                case 1050:
                    dirName = "notice/";
                    break;
                case 1070:
                    dirName = "roundedthumb/";
                    break;
            }

            return dirName;
        }

        /**
         * A null url gives the station's variant directory, which deleteOfflineImages uses for
         * bulk deletion. Otherwise it gives the entry file. Returns null when the resolved path
         * falls outside the offline directory.
         */
        public File getOfflineFile(int type, String groupId, String url) {

            String fileStr;

            if (url == null) {
                fileStr = offlineDir + groupId + "/"  + typeDirName(type);
            } else {
                fileStr = offlineDir + groupId + "/"  + typeDirName(type)
                        + toCacheId(url) + ".0";
            }
            Logger.debug(logTag, "getOfflineFile", "path: " + fileStr);

            File file = new File(fileStr);
            if (!isInOfflineDir(file)) {
                Logger.error(logTag, "getOfflineFile", "path is outside of offline dir: " + fileStr);
                return null;
            }
            return file;
        }

        /**
         * Canonical paths resolve .. segments, and the trailing separator keeps a sibling such as
         * offline2 from matching the prefix. Example: a station id of ../x resolves outside and
         * gives false. Any IOException also counts as outside.
         */
        private boolean isInOfflineDir(File file) {
            try {
                String base = new File(offlineDir).getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        public File getCacheFile(int type, String url) {
            return resolveCoverFile(type, null, url);
        }

        /**
         * Only builds a path, and the file may not exist. A groupId equal to the literal string
         * null is treated as no station.
         */
        public File resolveCoverFile(int type, String groupId, String url) {
            File file = null;

            if (groupId != null && !groupId.equals("null")
                    && OfflineManager.getInstance().isOfflineMode()) {
                file = getOfflineFile(type, groupId, url);
            } else {
                DiskLruCache lru = getLru(type);
                if (lru == null) {
                    Logger.error(logTag, "getCoverFile", "lru is null. maybe not supported type. " + type);
                } else {
                    // The path matches DiskLruCache's clean file for value index 0, so the file
                    // can be opened directly without taking a snapshot.
                    file = new File(lru.getDirectory().getAbsolutePath() + "/" + toCacheId(url) + ".0");
                }
            }

            return file;
        }

        public Bitmap getIconBitmap(String iconUrl) {

            // Icons use code 1060, which only getLru knows. The provider's uri matcher has no
            // route to it.
            return loadBitmap(1060, iconUrl);
        }

        /**
         * Returns null when the type has no cache, the url is not cached, or decoding fails. The
         * stream and the snapshot are both closed before returning.
         */
        public Bitmap loadBitmap(int type, String url) {

            Bitmap ret = null;

            DiskLruCache lru = getLru(type);
            if (lru == null) {
                Logger.error(logTag, "getCoverArt", "lru is null. maybe not supported type. " + type);
            } else {

                DiskLruCache.Snapshot snapshot = null;
                InputStream input = null;

                try {
                    snapshot = lru.get(toCacheId(url));

                    if (snapshot != null) {
                        input = snapshot.getInputStream(0);
                        ret = BitmapFactory.decodeStream(new CountingInputStream(input));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(input);
                    FileUtils.closeQuietly(snapshot);
                }
            }

            return ret;
        }

        /**
         * True only when a readable snapshot exists for the url's cache id. The snapshot is closed
         * right away.
         */
        public boolean hasCoverArt(int type, String url) {
            boolean ret = false;

            DiskLruCache lru = getLru(type);

            if (lru == null) {
                Logger.error(logTag, "hasCoverArt", "lru is null. maybe not supported type. " + type);
            } else {

                DiskLruCache.Snapshot snapshot = null;

                try {
                    snapshot = lru.get(toCacheId(url));
                    ret = snapshot != null;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(snapshot);
                }
            }

            return ret;
        }

        public void saveIconBitmap(String iconUrl, Bitmap bitmap) {
            saveCoverArt(1060, iconUrl, Bitmap.CompressFormat.PNG, bitmap);
        }

        /**
         * Compresses at quality 100 into memory and writes the bytes through saveCoverArtBytes. A
         * null bitmap is only logged. An existing entry for the url is left unchanged.
         */
        public void saveCoverArt(int type, String hashUrl, Bitmap.CompressFormat format, Bitmap cached) {

            if (cached != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                cached.compress(format, 100, os);

                saveCoverArtBytes(type, hashUrl, os.toByteArray());

                FileUtils.closeQuietly(os);
            } else {
                Logger.error(logTag, "saveCoverArt", "image is null!! what is problem??");
            }
        }

        /**
         * Mirrors five variants of one url into the station's offline folder. A variant missing
         * from the cache is first requested through getThumbnailByUrl under its uri path name, and
         * the returned bitmap is discarded. Whatever the cache then holds is copied, and
         * copyOfflineFile skips the variant if it is still absent. Resize and notice images are
         * not copied.
         */
        public void copyCoverArt(String groupId, String url) {
            Logger.debug(logTag, "copyCoverArt", "url :" + url);

            Bitmap bitmap = null;
            if (hasCoverArt(1001, url)) {
                copyOfflineFile(getLru(1001), groupId, url, "cover/");
            } else {
                bitmap = RadioContract.CoverArt.getThumbnailByUrl(MusicRadioApp.getAppContext().getContentResolver(), "original", null, url,
                        -1, null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                copyOfflineFile(getLru(1001), groupId, url, "cover/");
            }

            if (hasCoverArt(1030, url)) {
                copyOfflineFile(getLru(1030), groupId, url, "blur/");
            } else {
                bitmap = RadioContract.CoverArt.getThumbnailByUrl(MusicRadioApp.getAppContext().getContentResolver(), "blur", null, url,
                        -1, null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                copyOfflineFile(getLru(1030), groupId, url, "blur/");
            }

            if (hasCoverArt(1020, url)) {
                copyOfflineFile(getLru(1020), groupId, url, "rounded/");
            } else {
                bitmap = RadioContract.CoverArt.getThumbnailByUrl(MusicRadioApp.getAppContext().getContentResolver(), "rounded", null, url,
                        -1, null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                copyOfflineFile(getLru(1020), groupId, url, "rounded/");
            }

            if (hasCoverArt(1040, url)) {
                copyOfflineFile(getLru(1040), groupId, url, "lock/");
            } else {
                bitmap = RadioContract.CoverArt.getThumbnailByUrl(MusicRadioApp.getAppContext().getContentResolver(), "lockscreen", null, url,
                        -1, null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                copyOfflineFile(getLru(1040), groupId, url, "lock/");
            }

            if (hasCoverArt(1070, url)) {
                copyOfflineFile(getLru(1070), groupId, url, "roundedthumb/");
            } else {
                bitmap =
                        RadioContract.CoverArt.getThumbnailByUrl(MusicRadioApp.getAppContext().getContentResolver(),
                                "roundedthumbnail", null, url, -1, null);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                copyOfflineFile(getLru(1070), groupId, url, "roundedthumb/");
            }
        }

        /**
         * Depth-first: children are deleted before their directory. A failed file delete is only
         * logged, and it leaves the directory non-empty, so the directory's own delete then fails
         * as well.
         */
        private void deleteRecursively(File dir) {

            if (dir == null) {
                return;
            }

            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {

                        File childFile = new File(dir, children[i]);

                        if (childFile.isDirectory()) {

                            Logger.debug(logTag, "deleteContents", "Recursive Call"
                                    + childFile.getPath());
                            deleteRecursively(childFile);
                        } else {

                            Logger.debug(logTag, "deleteContents", "Delete File"
                                    + childFile.getPath());
                            if (!childFile.delete()) {
                                Logger.debug(logTag, "deleteContents", "DELETE FAIL");
                            }
                        }
                    }
                }
            }

            Logger.debug(logTag, "deleteContents", "Delete Folder" + dir.getPath());
            dir.delete();
        }

        /**
         * For each station, removes the five variant folders and then the station folder, which
         * File.delete removes only when it is empty. A null list does nothing.
         */
        public void deleteOfflineImages(ArrayList<Station> data) {

            Logger.debug(logTag, "deleteOfflineImages", "start! station count: "
                    + (data != null ? data.size() : null));

            if (data != null) {
                for (Station station : data) {
                    String groupId = station.getStationId();

                    Logger.debug(logTag, "deleteOfflineImages", "station id: " + groupId);

                    deleteRecursively(getOfflineFile(1001, groupId, null));
                    deleteRecursively(getOfflineFile(1030, groupId, null));
                    deleteRecursively(getOfflineFile(1020, groupId, null));
                    deleteRecursively(getOfflineFile(1040, groupId, null));
                    deleteRecursively(getOfflineFile(1070, groupId, null));

                    String folderStr = offlineDir + groupId;
                    File folder = new File(folderStr);
                    folder.delete();
                }
            }
        }

        /**
         * Deletes the cache file directly, without going through DiskLruCache, so the cache's own
         * bookkeeping may still list the entry until it is read again.
         */
        private void deleteImage(int type, String url) {
            String param = toCacheId(url);

            Logger.debug(logTag, "deleteImage", "url - " + url + ", type - " + type);

            if (type == -1 || param == null) {
                Logger.debug(logTag, "deleteImage", "cacheId is null (" + param + ")");
                return;
            }
            String dirName = typeDirName(type);

            // This path follows the cache directory layout from initLruCaches, so it targets the
            // same file the cache reads.
            String path = imageDir + "/" + dirName + param + ".0";
            File file = new File(path);
            if (file != null && file.exists()) {
                Logger.debug(logTag, "deleteImage", "file exists :" + path);
                file.delete();
            } else {
                Logger.debug(logTag, "deleteImage", "file does not exist :" + path);
            }
        }

        /**
         * Copies the cache's entry file for url into offlineDir/groupId/dirName, creating the
         * folder if needed. The destination is checked against the offline directory first, so a
         * station id cannot place files elsewhere. A missing source and copy errors are only
         * logged.
         */
        private void copyOfflineFile(DiskLruCache lru, String groupId, String url,
                String dirName) {
            String param = toCacheId(url);

            if (lru == null || param == null) {
                Logger.debug(logTag, "copy", "lru is null (" + lru
                        + ") or cacheId is null (" + param + ")");
                return;
            }

            String path = lru.getDirectory().getAbsolutePath() + "/" + param + ".0";
            File file = new File(path);
            if (file != null && file.exists()) {

                String offpath = offlineDir + groupId + "/" + dirName;

                Logger.debug(logTag, "copy", "file already exists :" + path + ", dst: "
                        + offpath);

                File offlineFile = new File(offpath);

                if (!isInOfflineDir(offlineFile)) {
                    Logger.error(logTag, "copy", "path is outside of offline dir: " + offpath);
                    return;
                }

                if (!offlineFile.exists()) {

                    offlineFile.mkdirs();
                }

                File copyFile = new File(offpath + param + ".0");

                try {
                    copyFile(file, copyFile);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                Logger.debug(logTag, "copy", "file does not exist :" + path);
            }
        }

        /**
         * Copies in 1024-byte chunks until read returns no data. A read or write error is logged,
         * both streams are still closed, and the destination keeps whatever was written.
         */
        private void copyFile(File src, File dst) throws IOException {

            Logger.debug(logTag, "copy", "src :" + src.getAbsolutePath() + ", dst : "
                    + dst.getAbsolutePath());

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;

            try {
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                in.close();
                out.close();
            }
        }

        public void saveCoverArtBytes(int type, String url, byte[] bytes) {
            // Maps the type to its cache and the url to its key. An unknown type gives a null
            // cache, and the save is then skipped.
            saveCoverArtToFile(getLru(type), toCacheId(url), bytes);
        }

        /**
         * Writes only when the key is absent, so existing entries are never overwritten.
         * DiskLruCache.edit returns null while another edit of the same key is open, and then
         * nothing is written. flush persists the journal after each attempt. On an IOException the
         * open edit is aborted so the entry is not left half written.
         */
        private void saveCoverArtToFile(DiskLruCache lru, String key, byte[] bytes) {

            if (lru == null || key == null) {
                Logger.error(logTag, "save", "lru or cache id is null");
                return;
            }
            Logger.warn(logTag, "saveCoverArtToFile", "Cache: " + key);

            DiskLruCache.Snapshot snapshot = null;
            DiskLruCache.Editor editor = null;
            OutputStream os = null;
            try {
                // If the existing entry cannot even be read, the save is abandoned rather than
                // risk overwriting it.
                snapshot = lru.get(key);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                if (snapshot == null) {
                    editor = lru.edit(key);
                    if (editor != null) {
                        os = editor.newOutputStream(0);
                        os.write(bytes, 0, bytes.length);
                        editor.commit();
                    } else {
                        Logger.error(logTag, "save", "editor is null");
                    }

                    lru.flush();
                    Logger.warn(logTag, "save()", "saveToFile: Saved " + key);
                } else {
                    Logger.info(logTag, "save", "already contains it.");
                }
            } catch (IOException e1) {
                Logger.logException(logTag, "save()", "saveCoverArtToFile: error saving coverart " + key, e1);
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e) {
                        // ignore.
                    } catch (NullPointerException e) {
                        Logger.info(logTag, "save", "known issue. e - " + e);
                    }
                }
            } finally {
                FileUtils.closeQuietly(os);
                FileUtils.closeQuietly(snapshot);
            }
        }

        /**
         * Resize (1010) and any unknown code fall to the default branch and give null, which
         * callers log as an unsupported type.
         */
        private DiskLruCache getLru(int type) {
            DiskLruCache lru = null;

            switch (type) {
                case 1001:
                    lru = coverLru;
                    break;
                case 1020:
                    lru = roundedLru;
                    break;
                case 1030:
                    lru = blurLru;
                    break;
                case 1040:
                    lru = lockLru;
                    break;
                case 1050:
                    lru = noticeLru;
                    break;
                case 1060:
                    lru = iconLru;
                    break;
                case 1070:
                    lru = thumbLru;
                    break;
                default:
                    break;
            }

            return lru;
        }

        public String toCacheId(String url) {
            // Masking the sign bit keeps ids non-negative, so keys are decimal digits only.
            // Example: a hash of -5 becomes 2147483643. Different urls with equal hashes share one
            // entry in every cache.
            return url == null ? "" : String.valueOf(url.hashCode() & 0x7FFFFFFF);
        }

        public void recycleIconCache() throws IOException {
            // DiskLruCache.delete closes the cache and removes its files, so a new instance is
            // opened in the same directory to keep icon lookups working.
            iconLru.delete();

            iconLru = openLru(imageDir + "/icon/", 1024 * 1024);
        }

        public void recycleNoticeCache() throws IOException {
            // Same reset for notice images, reopened with a 5 MB limit.
            noticeLru.delete();

            noticeLru = openLru(imageDir + "/notice/", 5 * 1024 * 1024);
        }
    }

    /**
     * Counts the bytes passed through so handleHttpResponse can compare how much it received with
     * the Content-Length header.
     */
    static class CountingInputStream extends FilterInputStream {
        int bytesRead = 0;

        public CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long bytes) throws IOException {

            long skipped = 0;
            long skip = 0;
            // Loops until the requested count is skipped or the stream ends. A round that skips
            // nothing reads one byte instead, which tells a stalled skip apart from end of stream.
            while (skipped < bytes) {
                skip = in.skip(bytes - skipped);
                if (skip == 0L) {
                    // nothing skipped: read a single byte to detect the end of the stream
                    if (this.read() < 0) {
                        break;
                    }
                    skip = 1L;
                }
                skipped += skip;
            }

            Logger.info(logTag, "skip", skipped + "bytes are skipped");
            bytesRead += skipped;
            return skipped;
        }

        @Override
        public int read() throws IOException {
            ++bytesRead;
            return super.read();
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.io.FilterInputStream#read(byte[], int, int)
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // FilterInputStream.read(byte[]) delegates to this method, so both bulk read forms add
            // to bytesRead.
            int read = super.read(buffer, offset, length);
            bytesRead += read;
            return read;
        }
    }
}
