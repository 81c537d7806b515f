/*
 * Stores downloaded track bytes as files under the app's files and cache directories and keeps the
 * prefetch and preview tables in step with those files. Writes go through writeTrackData,
 * writeSegment and storeChunk, which build a path and call saveToStorage; saveToStorage checks a
 * size policy before it writes. In writeTrackData and writeSegment, the table row is inserted only
 * after the file is written. findCachedTrack drops any row whose file has vanished, and clear
 * starts a background InventoryScanner that removes rows without files and files without rows. One
 * shared instance comes from getInstance, and its size policies are rebuilt on every country
 * change.
 */
package com.samsung.radio.service.cache;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.CountryListener;
import com.samsung.radio.model.BaseModel;
import com.samsung.radio.model.Track;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.provider.database.PreviewTrackTable;
import com.samsung.radio.service.crypto.Crypto;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.service.offline.OfflineStationDownloadQueue;
import com.samsung.radio.service.util.BitrateCalculator;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StreamCache implements CountryListener, OfflineStationDownloadQueue.SyncListener, PrefetchStorage {
    private static final String LOG_TAG = StreamCache.class.getSimpleName();
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static StreamCache instance = null;

    private String songsDir = null;
    private String cacheDir = null;
    private String previewsDir = null;
    private String streamsDir = null;

    private Context context = null;

    /* size limit in bytes for current track storage */
    private static final int BUFFER_SIZE_LIMIT = 70 * 1024 * 1024;

    /* size limit in bytes for other cached tracks */
    private static final int CACHE_SIZE_LIMIT = 200 * 1024 * 1024;

    /**
     * Limits current-track saves in writeTrackData, every preview in writeSegment, and every
     * encrypted chunk in storeChunk.
     */
    private CacheSizePolicy memoryStorage = PrefetchFactory.createCurrentTrackLimit(BUFFER_SIZE_LIMIT);
    /**
     * Limits non-current tracks; writeTrackData overwrites its limit on every call with the
     * cache-size preference.
     */
    private CacheSizePolicy diskStorage = PrefetchFactory.createNonCurrentTrackLimit(CACHE_SIZE_LIMIT);

    /**
     * The last scanner started by clear, kept so that a second clear does not start a parallel
     * scan while this one runs.
     */
    private InventoryScanner inventoryScanner = null;

    private StreamCache(Context context) {

        // Only the application context is kept, so the singleton does not retain the caller's
        // context.
        this.context = context.getApplicationContext();
        // Each directory string ends in "/", so entry names can be appended directly.
        songsDir = this.context.getFilesDir() + "/songs/";
        cacheDir = this.context.getCacheDir() + "/";
        streamsDir = this.context.getFilesDir() + "/streams/";
        previewsDir = this.context.getFilesDir() + "/previews/";

        File file = new File(songsDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(previewsDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(streamsDir);
        // Whatever sits in the streams directory when the instance is built is deleted rather than
        // reused.
        if (file.exists()) {
            File[] tempStreams = file.listFiles();
            if (null != tempStreams) {
                Logger.info(LOG_TAG, "PrefetchInventory", "try to clear temp stream files. cnt - "
                        + tempStreams.length);
                for (File tempStream : tempStreams) {
                    tempStream.delete();
                }
            }
        } else {
            file.mkdirs();
        }

        // Registers for country changes so that onCountryChanged can rebuild the size policies.
        MusicRadioFeature.getInstance().addCountryListener(this);
    }

    /**
     * The context of any call after the first is ignored, and the class lock ensures concurrent
     * first calls create only one instance.
     */
    synchronized public static StreamCache getInstance(Context context) {
        if (null == instance) {
            instance = new StreamCache(context);
        }
        return instance;
    }

    @Override
    public String getDirectoryName(int type) {
        String dirname = null;
        // Type codes map to directories: 1 gives previews, 2 gives songs and 3 gives streams; any
        // other code yields null.
        switch (type) {
            case 2:
                dirname = songsDir;
                break;
            case 1:
                dirname = previewsDir;
                break;
            case 3:
                dirname = streamsDir;
                break;
        }
        return dirname;
    }

    /**
     * Deletes only the non-offline prefetch row and leaves the file for the next inventory scan;
     * returns true only when at least one row was removed.
     */
    @Override
    public boolean deletePrefetchedTrack(String stationId, String trackId, long bitrate) {
        boolean ret = false;
        if (!isIdValid(stationId, trackId)) {
            Logger.error(LOG_TAG, "deletePrefetchedClip", "info is invalid!!");
        } else if (PrefetchInfoTable.getInstance().deleteTrack(stationId, trackId, bitrate, false) > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns null for invalid IDs, when no row exists, or when the row's file is missing; in that
     * last case the row is also deleted, so later lookups miss at once. A row with a null file
     * path is returned as it is.
     */
    @Override
    public CachedTrack findCachedTrack(String stationId, String trackId, long bitrate, boolean isOffline) {
        CachedTrack ret = null;
        if (!isIdValid(stationId, trackId)) {
            Logger.error(LOG_TAG, "getPrefetchInfo", "info is invalid!!");
        } else {
            ret = PrefetchInfoTable.getInstance().queryTrack(stationId, trackId, bitrate, isOffline);
            if (ret != null && ret.getFilePath() != null && !(new File(ret.getFilePath()).exists())) {
                Logger.error(LOG_TAG, "getPrefetchInfo", "file not exist. so remove prefetch info.");
                PrefetchInfoTable.getInstance().deleteTrack(stationId, trackId, bitrate, isOffline);
                ret = null;
            }
        }
        return ret;

    }

    /**
     * The order is: old file deleted, old row deleted, new path built, data saved, then row
     * inserted. If the save fails, the old file and row are already gone, so the track simply ends
     * up uncached.
     */
    @Override
    public boolean writeTrackData(CachedTrack model, ByteArrayOutputStream byteStream, int len, int size,
            boolean currnetTrack, boolean isOffline) {

        boolean ret = false;

        if (false == isPrefetchInfoValid(model)) {
            Logger.error(LOG_TAG, "updatePrefetchInfo", "info is invalid!!");
        } else {
            String filepath = model.getFilePath();
            if (null != filepath) {
                File file = new File(filepath);
                if (file.exists()) {
                    boolean isDel = file.delete();
                    Logger.info(LOG_TAG, "updatePrefetchInfo", "delete before save. del - " + isDel);
                }
            }

            PrefetchInfoTable.getInstance().deleteModel(model);

            model.setFilePath(buildPrefetchPath(model.getStationId(), model.getTrackId(), model.getBitrate(),
                    currnetTrack, isOffline));

            /* Set the correct sizes */
            int diskSizeLimit = PreferencesHelper.getInt("com.samsung.radio.settings.cachesize", 500) * 1024 * 1024;

            if (diskStorage != null) {
                diskStorage.setLimit(diskSizeLimit);
            }

            /* Choose the correct size limit */
            CacheSizePolicy storageType;
            // The policy choice mirrors buildPrefetchPath: current tracks go to songsDir under
            // memoryStorage, and others go to cacheDir under diskStorage.
            if (currnetTrack) {
                storageType = memoryStorage;
            } else {
                storageType = diskStorage;
            }

            if (saveToStorage(storageType, model.getFilePath(), byteStream, len, size)) {
                Logger.info(LOG_TAG, "updatePrefetchInfo", "file saved. so update prefetch info");

                // When the model has no length yet, the written size becomes the secondary range
                // length and its offset is kept. For example, length 0 and size 1048576 store a
                // length of 1048576.
                if (0 >= model.getLength()) {
                    Logger.info(LOG_TAG, "updatePrefetchInfo", "length is not defined. so update length with write byte size.");
                    model.setSecondaryRange(model.getSecondaryOffset(), size);
                }
                PrefetchInfoTable.getInstance().insertOrUpdate(model);

                ret = true;
            } else {
                Logger.error(LOG_TAG, "updatePrefetchInfo", "file save failed. so do not update prefetch info");
            }
        }

        return ret;
    }

    /**
     * Previews always go to previewsDir under memoryStorage, with the model's bitrate as the last
     * name part; the existing preview row is not deleted first.
     */
    @Override
    public boolean writeSegment(PrefetchEntry model, ByteArrayOutputStream byteStream, int len, int size) {

        boolean ret = false;

        if (false == isPrefetchInfoValid(model)) {
            Logger.error(LOG_TAG, "updatePreviewInfo", "info is invalid!!");
        } else {

            model.setPath(buildPreviewPath(model.getStationId(), model.getTrackId(), model.getBitrate()));

            if (saveToStorage(memoryStorage, model.getPath(), byteStream, len, size)) {

                Logger.info(LOG_TAG, "updatePreviewInfo", "file saved. so update preview info");
                PreviewTrackTable.getInstance().insertOrUpdate(model);

                ret = true;
            } else {
                Logger.error(LOG_TAG, "updatePreviewInfo", "file save failed. so do not update prefetch info");
            }
        }

        return ret;
    }

    /**
     * Any existing file is deleted first, so a failed write leaves nothing at the path. When the
     * policy reports too little space, only the shortfall is requested: for example, 3 MB free and
     * a size of 5 MB asks for 2 MB more. The whole byteStream is written only if the total reaches
     * size. The method returns false both for lack of space and for any exception, and logs the
     * same message in either case.
     */
    private boolean saveToStorage(CacheSizePolicy storageType, String path, ByteArrayOutputStream byteStream, int len,
            int size) {
        boolean ret = false;
        File file = new File(path);
        if (file.exists()) {
            boolean isDel = file.delete();
            Logger.info(LOG_TAG, "saveFiles", "delete before save. del - " + isDel);
        }

        long totalAvailable =
                storageType.getAvailableSpace(context);

        if (totalAvailable < size) {
            /* request the missing space from the storage */
            totalAvailable += storageType.getAvailableSpaceFor(context, size - totalAvailable);
        }

        if (totalAvailable >= size) {
            FileOutputStream fileoutStream = null;
            try {
                fileoutStream = new FileOutputStream(file, false);
                byteStream.writeTo(fileoutStream);
                fileoutStream.flush();

                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(fileoutStream);
            }
        }
        if (!ret) {
            Logger.error(LOG_TAG, "saveFiles", "available size is lower than needs. available - "
                    + totalAvailable + ", len - " + size);
        }
        return ret;
    }

    /**
     * Names follow station___track___bitrate, with ___offline added for offline entries, e.g.
     * songsDir + "s1___t9___128___offline". The scanner relies on the "___" marker to tell cache
     * files from other files.
     */
    private String buildPrefetchPath(String stationId, String trackId, long bitrate, boolean onlyCurrent, boolean isOffline) {
        String path;
        if (onlyCurrent) {
            path = songsDir;
        } else {
            path = cacheDir;
        }

        if (isOffline) {
            return path + stationId + "___" + trackId + "___" + bitrate + "___offline";
        } else {
            return path + stationId + "___" + trackId + "___" + bitrate;
        }
    }

    /**
     * Hands the model to the table's touch; storeChunk calls this when a full stream is already
     * stored.
     */
    @Override
    public void releaseTrack(CachedTrack model) {
        PrefetchInfoTable.getInstance().touch(model);
    }

    /**
     * A null model is invalid; otherwise validity depends only on its two IDs.
     */
    private boolean isPrefetchInfoValid(BaseModel model) {
        boolean ret = true;
        if (null == model) {
            Logger.error(LOG_TAG, "isPrefetchInfoValid", "prefetch info is not valid");
            ret = false;
        } else {
            ret = isIdValid(model.getStationId(), model.getTrackId());
        }
        return ret;
    }

    /**
     * Both IDs must be non-null and non-empty; the null case and the empty case are logged
     * separately.
     */
    private boolean isIdValid(String stationId, String trackId) {
        boolean ret = true;
        if (null == stationId || null == trackId) {
            Logger.error(LOG_TAG, "isPrefetchInfoValid", "prefetch info is not valid");
            ret = false;
        } else {
            if (TextUtils.isEmpty(stationId) || TextUtils.isEmpty(trackId)) {
                Logger.error(LOG_TAG, "isPrefetchInfoValid", "track or station is empty");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * The third part is whatever is passed as trackDbId; writeSegment passes the bitrate there.
     */
    private String buildPreviewPath(String stationId, String trackId, long trackDbId) {
        return previewsDir + stationId + "___" + trackId + "___" + trackDbId;
    }

    @Override
    public void clear() {
        // The class lock guards inventoryScanner. Arguments go in as songsDir, cacheDir,
        // previewsDir, so inside the scanner prefetchDir is songsDir, previewDir is cacheDir and
        // streamDir is previewsDir; streamsDir is not scanned.
        synchronized (StreamCache.class) {
            // Start a new scan unless one is already running
            if (inventoryScanner == null
                    || inventoryScanner.isRunning() == false) {
                InventoryScanner scanner = new InventoryScanner(context, songsDir, cacheDir, previewsDir);
                scanner.start();
                inventoryScanner = scanner;
            }
        }
    }

    @Override
    public void onStationSyncStarted(String stationId, int amount, int type) {}

    @Override
    public void onDequeued(int requestType) {
        // Every dequeue clears the buffer that PrefetchFactory.createBuffer returns for this
        // context.
        PrefetchFactory.createBuffer(context).clear();
    }

    @Override
    public void onQueueEmpty() {}

    /**
     * A null track yields null; otherwise the lookup uses the track's IDs and bitrate.
     */
    public CachedTrack getPrefetchInfo(Track track, boolean isOffline) {
        if (track == null) {
            return null;
        } else {

            return findCachedTrack(track.getStationId(), track.getTrackId(),
                    track.getBitrate(), isOffline);

        }
    }

    /**
     * Removes only the preview row. The next scan then no longer lists the file, so it deletes the
     * file from previewsDir.
     */
    @Override
    public boolean deleteTrack(String stationId, String trackId, long bitrate) {
        boolean ret = false;
        if (!isIdValid(stationId, trackId)) {
            Logger.error(LOG_TAG, "deletePreviewClip", "info is invalid!!");
        } else {
            ret = (PreviewTrackTable.getInstance().removeTrack(stationId, trackId, bitrate));
        }
        return ret;
    }

    /**
     * Both policies are rebuilt with their fixed limits, so the disk limit is back to
     * CACHE_SIZE_LIMIT until the next writeTrackData applies the preference.
     */
    public void updateStorage() {
        memoryStorage = PrefetchFactory.createCurrentTrackLimit(BUFFER_SIZE_LIMIT);
        diskStorage = PrefetchFactory.createNonCurrentTrackLimit(CACHE_SIZE_LIMIT);
        Logger.info(LOG_TAG, "updateStorage", "storage - " + memoryStorage.getClass().getSimpleName());
    }

    @Override
    public void onCountryChanged(String countryCode, String shopId) {
        updateStorage();
    }

    /**
     * A one-pass thread that reconciles the tables with the files on disk and then ends. running
     * starts true, so a scanner that has been created but not yet started already counts as
     * running.
     */
    private static class InventoryScanner extends Thread {
        private static final String LOG_TAG = InventoryScanner.class.getSimpleName();

        private boolean running = true;

        private final String prefetchDir;

        private final String previewDir;

        private final String streamDir;

        /**
         * The context is not stored, and the three paths are kept in the order given.
         */
        InventoryScanner(Context context, String prefetchDir, String previewDir, String streamDir) {

            this.prefetchDir = prefetchDir;
            this.previewDir = previewDir;
            this.streamDir = streamDir;
        }

        @Override
        public void run() {
            super.run();

            running = true;
            Logger.startProfiling("InventoryScanThread");

            /* expire entries older than three days (in seconds) */
            int cleanedCache = PrefetchInfoTable.getInstance().deleteStale(259200);
            Logger.info(LOG_TAG, "run", "clean up expired cache - " + cleanedCache);

            Logger.info(LOG_TAG, "run", "start to scan");

            /* Scan the prefetch directories */
            ArrayList<String> existingFiles = listPrefetchFiles(true);
            // Rows for current or offline tracks supply the files to keep in songsDir, held here
            // as prefetchDir.
            scanDirectory(prefetchDir, existingFiles);

            // These are the numbered subdirectories 1 to 49 where storeChunk writes chunks. A
            // chunk file has the same name as its main offline entry, so it survives while that
            // entry's path is listed.
            for (int i = 1; i < 50; i++) {
                scanDirectory(prefetchDir + String.valueOf(i), existingFiles);
            }

            // Rows for non-current, non-offline tracks are checked against cacheDir, held here as
            // previewDir.
            existingFiles = listPrefetchFiles(false);
            scanDirectory(previewDir, existingFiles);

            /* Scan the preview directory */
            existingFiles = listPreviewFiles();
            // Preview rows are checked against previewsDir, which is held here as streamDir.
            scanDirectory(streamDir, existingFiles);

            Logger.endProfiling("InventoryScanThread", "done");
            try {
                // running stays true for one more second, so a clear that arrives just after the
                // scan finishes does not start another one yet.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Logger.info(LOG_TAG, "run", "scan done");

            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * true selects current or offline rows; false selects the rest. Any listed row whose file
         * is missing is deleted from the table. Rows with a null path are skipped, so they are
         * neither deleted nor listed.
         */
        private ArrayList<String> listPrefetchFiles(boolean current) {
            String selection;
            if (current) {
                selection = "is_current_track=1 OR is_offline_track=1";
            } else {
                selection = "(is_current_track is null OR is_current_track=0) AND is_offline_track=0";
            }
            ArrayList<CachedTrack> prefetchList = new ArrayList<CachedTrack>();
            prefetchList = PrefetchInfoTable.getInstance().fillList(selection, prefetchList);

            ArrayList<String> existFileList = new ArrayList<String>();
            Logger.info(LOG_TAG, "scanPrefetchDatabase", "current only - "
                    + current + ", prefetches - " + prefetchList.size());

            /* Scan database for any files that do not exist */
            for (CachedTrack item : prefetchList) {
                if (null != item.getFilePath()) {
                    if (!(new File(item.getFilePath()).exists())) {
                        Logger.error(LOG_TAG, "scanPrefetchDatabase",
                                "no file is there. so removed from prefetch inventory. file path - "
                                        + item.getFilePath());
                        PrefetchInfoTable.getInstance().deleteModel(item);
                    } else {
                        existFileList.add(item.getFilePath());
                    }
                }
            }
            Logger.info(LOG_TAG, "scanPrefetchDatabase", "exist file list - " + existFileList.size());
            return existFileList;
        }

        /**
         * Works the same way for every preview row; the null selection asks the table for all of
         * them.
         */
        private ArrayList<String> listPreviewFiles() {
            ArrayList<PrefetchEntry> previewList = new ArrayList<PrefetchEntry>();
            previewList = PreviewTrackTable.getInstance().fillList(null, previewList);

            ArrayList<String> existFileList = new ArrayList<String>();
            for (PrefetchEntry item : previewList) {
                if (null != item.getPath()) {
                    if (!(new File(item.getPath()).exists())) {
                        Logger.error(LOG_TAG, "scanPreviewDatabase",
                                "no file is there. so removed from prefetch inventory. file path - "
                                        + item.getPath());
                        PreviewTrackTable.getInstance().deleteModel(item);
                    } else {
                        existFileList.add(item.getPath());
                    }
                }
            }
            Logger.info(LOG_TAG, "scanPreviewDatabase", "exist file list - " + existFileList.size());
            return existFileList;
        }

        /**
         * Deletes each file whose name contains "___" unless that name is a substring of a listed
         * path; other files are kept. For example, "s1___t9___128" survives when the list holds a
         * path ending in "/s1___t9___128". A null, missing or unlistable directory changes
         * nothing.
         */
        private void scanDirectory(String directory,
                ArrayList<String> existingFiles) {
            if (null == directory) {
                Logger.error(LOG_TAG, "scanFileSystem", "root is null");
            } else {
                File dir = new File(directory);
                if (dir.exists() == true) {
                    File[] files = dir.listFiles();
                    if (null != files) {
                        for (File file : files) {
                            String filename = file.getName().trim();
                            if (!containsPath(existingFiles, filename) &&
                                    filename.contains("___")) {
                                Logger.error(LOG_TAG, "scanPrefetchFileSystem",
                                        "this file is not exist in database");
                                Logger.debug(LOG_TAG, "scanPrefetchFileSystem", "file - " + filename);
                                file.delete();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Matching is by substring, so a bare file name matches the full stored path that ends
         * with it.
         */
        private boolean containsPath(ArrayList<String> list, String entry) {
            for (String item : list) {
                if (item.contains(entry)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Strings of six characters or fewer come back unchanged. Longer ones are cut to the first
     * seven bytes of their default-charset encoding, so "abcdefghij" gives "abcdefg".
     */
    private String shortPrefix(String string) {

        if (string.length() <= 6) {
            return string;
        }

        String shortId = new String(string.getBytes(), 0, 7);

        return shortId;
    }

    /**
     * storeChunk writes every offline stream row and path under this bitrate.
     */
    private static final int PAYLOAD_MIN_BITRATE = 64;

    /**
     * Number of stream bytes read as the key for each chunk.
     */
    private static final int PLAYER_KEY_SIZE = 8;

    /**
     * Offset inside each block at which those key bytes are read.
     */
    private static final int PLAYER_BUFFER_BYTE_MARGIN = 8000;

    /**
     * The last chunk is trimmed down to a multiple of this many bytes before encryption.
     */
    private static final int ENCRYPTED_AES_BLOCK_SIZE = 32;

    /**
     * Splits a whole offline stream into blocks. Block 0 is kept in plain form as the main offline
     * file with a table row. Each later block is encrypted with a key taken from the block before
     * it and saved under songsDir/<i>/.
     */
    @Override
    public void storeChunk(String stationId, String trackId, int playheadMillis,
            byte[] bytes) {

        CryptoFactory.Algorithm emptyCipher = CryptoFactory.Algorithm.AES;

        Logger.debug(LOG_TAG, "saveOfflineStream", "start");

        Logger.debug(LOG_TAG, "saveOfflineStream", "bytes.length - " + bytes.length);

        /* First thing to do is check to see if a full stream already exists */
        CachedTrack streamCheck = findCachedTrack(stationId, trackId, PAYLOAD_MIN_BITRATE,
                true);
        // A cached full stream with a valid algorithm means the work is already done, and only its
        // usage is touched. With INVALID, the chunks are rebuilt using AES.
        if (null != streamCheck && streamCheck.getCached() == true) {
            if (!CryptoFactory.Algorithm.INVALID.equals(streamCheck.getAlgorithm())) {
                Logger.info(LOG_TAG, "saveCacheStream", "already saved full stream");
                releaseTrack(streamCheck);
                return;
            } else {
                Logger.error(LOG_TAG, "saveCacheStream",
                        "already saved full stream but crypto type is different");
            }
        }

        ByteArrayOutputStream byteStream = null;
        ByteArrayOutputStream byteStreamRemain = null;

        // Block size in bytes for 38 seconds at the minimum bitrate, as BitrateCalculator computes
        // it.
        int playerMargin = BitrateCalculator.bytesForMillis(38000L,
                PAYLOAD_MIN_BITRATE);
        int totalSaveLength = 0;

        // With block size P, a stream of 3.5P bytes gives 3 encrypted chunks and one of exactly 3P
        // gives 2, so the last chunk is never empty.
        int fileCount = bytes.length / playerMargin;
        if (bytes.length % playerMargin == 0) {
            fileCount--;
        }

        String shortTrackId = shortPrefix(trackId);

        for (int i = 1; i <= fileCount; i++) {
            /*
             * get crypto
             */
            Crypto crypto = CryptoFactory.createCrypto(emptyCipher, stationId, shortTrackId, new String(
                    bytes, playerMargin * (i - 1)
                            + PLAYER_BUFFER_BYTE_MARGIN, PLAYER_KEY_SIZE));

            byteStream = new ByteArrayOutputStream();

            byte[] byteEncrypt = null;
            int encryptLen;
            if (i == fileCount) {
                // The last chunk takes everything after P * i, trimmed down to a multiple of 32.
                // For example, 1000 remaining bytes become 992, and 1024 stay 1024.
                int multiple32Length = (bytes.length - playerMargin * i)
                        - (bytes.length - playerMargin * i)
                        % ENCRYPTED_AES_BLOCK_SIZE;

                Logger.info(LOG_TAG, "saveOfflineStream", "encrypted file saved. multiple32Length " + multiple32Length);

                byteEncrypt = new byte[crypto.getOutputSize(multiple32Length)];
                Logger.info(LOG_TAG, "saveOfflineStream",
                        "encrypted file saved. byteEncrypt " + byteEncrypt.toString());
                encryptLen = crypto.encrypt(bytes, playerMargin * i,
                        byteEncrypt, multiple32Length);
                Logger.info(LOG_TAG, "saveOfflineStream", "encrypted file saved. encryptLen " + encryptLen);
            } else {
                byteEncrypt = new byte[crypto.getOutputSize(playerMargin)];

                encryptLen = crypto.encrypt(bytes, playerMargin * i,
                        byteEncrypt, playerMargin);
            }
            byteStream.write(byteEncrypt, 0, encryptLen);

            /* save encrypted songs after encoding */
            String writePathEncrypt = null;
            writePathEncrypt = songsDir + "/" + String.valueOf(i) + "/" + stationId + "___" + trackId
                    + "___" + String.valueOf(PAYLOAD_MIN_BITRATE)
                    + "___offline";

            // mkdirs also creates the numbered parent directory. The empty directory it leaves at
            // the file path itself is deleted by saveToStorage before writing.
            File writeFileEncrypt = new File(writePathEncrypt);
            if (false == writeFileEncrypt.exists()) {
                writeFileEncrypt.mkdirs();
            }

            // A failed save is just left out of totalSaveLength, and the loop carries on with the
            // next chunk.
            if (saveToStorage(memoryStorage, writePathEncrypt, byteStream, 0, encryptLen))
            {
                totalSaveLength += encryptLen;
                Logger.info(LOG_TAG, "saveOfflineStream", "encrypted file saved. totalSaveLength " + totalSaveLength);
            }
        }

        // Block 0 is copied in plain form at full block size; a stream shorter than P is padded
        // with zero bytes.
        byte[] bytesRemain = new byte[playerMargin];
        for (int i = 0; i < bytesRemain.length && i < bytes.length; i++) {
            bytesRemain[i] = bytes[i];
        }

        if (null != byteStream) {
            FileUtils.closeQuietly(byteStream);
        }

        byteStreamRemain = new ByteArrayOutputStream();
        byteStreamRemain.write(bytesRemain, 0, bytesRemain.length);

        // The row records AES, an empty primary range, and a secondary range of the playhead and
        // the full stream length, marked cached and offline. writeTrackData replaces this path
        // with the one buildPrefetchPath gives and saves under memoryStorage.
        CachedTrack model =
                CachedTrack.createDefault(stationId, trackId, PAYLOAD_MIN_BITRATE, true);
        model.setFilePath(songsDir + "/" + stationId + "___" + trackId + "___"
                + String.valueOf(PAYLOAD_MIN_BITRATE)
                + "___offline");
        model.setAlgorithm(emptyCipher);
        model.setPrimaryRange(0L, 0L);
        model.setSecondaryRange(playheadMillis, bytes.length);
        model.setCached(true);
        model.setOffline(true);
        writeTrackData(model, byteStreamRemain, 0, byteStreamRemain.size(), true, true);

        if (null != byteStreamRemain) {
            FileUtils.closeQuietly(byteStreamRemain);
        }
    }
}
