/*
 * Fills a track's playback file with audio, either from an online prefetch cache stream or,
 * offline, from a base cached file plus AES-encrypted chunk files kept in numbered subfolders of
 * the app's files directory. loadChunk chooses the source. Offline chunk reads depend on a seed
 * rebuilt by getSeedFromFile, which walks every earlier chunk, and the fields seed, writtenChunk
 * and offlineWritten carry state from one call to the next. shouldDownload and requestChunk ask
 * the download manager for more audio when remaining buffered time runs low, and pollPlayer
 * periodically clears audio that has already played. When buffering ends, saveCacheStream trims
 * the temp file to the unplayed part, encrypts it if a crypto is loaded, and commits it with its
 * ranges to the cache manager.
 */
package com.samsung.radio.service.playback.buffer;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchEntry;
import com.samsung.radio.service.crypto.Crypto;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.service.manager.pizza.SongDownloadManager;
import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.player.PlayerListener;
import com.samsung.radio.service.util.BitrateCalculator;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PartialBuffer extends AbsPlaybackBuffer {
    /**
     * Buffered audio, in millis, at or below which shouldDownload asks for more; it is also added
     * to the play position when loadNextChunkFromLocalSavedFile picks the chunk to load.
     */
    private static final long MINIMUM_BUFFER_SIZE = 22000L; // millis
    /**
     * Millis of audio per offline chunk file, converted to bytes at the track bitrate for chunk
     * indexing and for the most audio makeCacheStream keeps past the write position.
     */
    private static final long DOWNLOAD_CHUNK_SIZE = 38000L; // millis
    /**
     * Read buffer size in bytes, used when no crypto supplies its own buffer size.
     */
    private static final int BUFFER_SIZE = 102400;
    /**
     * Sentinel startOffset meaning "continue the base offline file after the offlineWritten bytes
     * already delivered", rather than a real byte offset to seek to.
     */
    private static final long OFFLINE_SEEK_SET_VALUE = -200000;
    /**
     * Allocated on the first encrypt in writeCacheBytes and reused for every later call.
     */
    private byte[] cryptoBuffer = null;
    /**
     * Total from the last direct read of the base offline file, used as the skip count when the
     * sentinel offset is passed.
     */
    private int offlineWritten = 0;
    private String cacheDir = null;
    /**
     * AES seed for the chunk being decrypted; getSeedFromFile overwrites it as a side effect as
     * well as returning it.
     */
    private String seed = null;
    /**
     * Index of the last offline chunk loaded; once it equals the last chunk index, no further
     * chunk is read. loadOnlineCacheStream resets it to 0.
     */
    private int writtenChunk = 0;

    public PartialBuffer(Context context, Looper looper, PlayerListener aplayer,
            BufferManager bufferManager, StreamBuffer streamBuffer, boolean offline, Track track,
            boolean cacheEnabled) {
        super(context, looper, aplayer, bufferManager, streamBuffer, offline, track, cacheEnabled);
        cacheDir = this.context.getFilesDir() + "/songs/";
    }

    @Override
    protected String getName() {
        return "Partial";
    }

    @Override
    protected boolean zeroFillFile(String path, Track track) {
        // Adds 20000 ms to the track length before converting to bytes, so the zeroed file holds
        // 20 s more audio than the track at its bitrate.
        int fileSize = (int) this.track.getLength() + 20000;
        boolean result = FileUtils.zeroOutFile(path, BitrateCalculator.bytesForMillis(fileSize,
                (int) this.track.getBitrate()));
        Logger.info(getLogTag(), "fillPaddingToFile", "file zeroed out!");
        return result;
    }

    @Override
    protected int minBufferSize(long bitrate) {
        // In LPA mode the minimum is the smaller of the whole track and 55 s of audio; a 40 s
        // track uses 40 s worth of bytes, a 3 min track uses 55 s worth.
        if (isLpaMode()) {
            int lengthPerBytes = BitrateCalculator.bytesForMillis(track.getLength(), bitrate);
            int minLengthPerBytes = BitrateCalculator.bytesForMillis(55000L, bitrate);
            return Math.min(lengthPerBytes, minLengthPerBytes);
        } else {
            return super.minBufferSize(bitrate);
        }
    }

    @Override
    protected BufferPosition createOnlineProgress() {
        // Online progress starts playback after the audio the cache already supplied, because
        // updateFromStream sets startTime to the cached duration.
        return new BasePlaybackBuffer() {
            @Override
            public void updateFromStream(CachedTrack info, PrefetchEntry entry) {
                super.updateFromStream(info, entry);
                startTime = (int) duration;
            }

            @Override
            public int getRemainingTime() {
                // Remaining time is the millis represented by the bytes written so far, minus the
                // current offset.
                return BitrateCalculator.millisForBytes(getBytesWritten(),
                        PartialBuffer.this.getTrack().getBitrate()) - getOffset();
            }

            @Override
            public long adjustOffset(long duration) {
                // Shifts a requested position back by the cached duration and clamps it at zero;
                // with 30000 ms cached, 50000 becomes 20000 and 10000 becomes 0.
                duration -= this.duration;
                return duration > 0 ? duration : 0;
            }

            @Override
            public long getDownloadOffset() {
                // The download offset is the loaded amount plus the bytes downloaded since.
                return loadedBytes + getBytesDownloaded();
            }
        };
    }

    @Override
    protected BufferPosition createOfflineProgress() {
        return new BasePlaybackBuffer() {
            @Override
            public int getRemainingTime() {
                // Offline remaining time measures written audio against the play position instead
                // of an offset.
                return BitrateCalculator.millisForBytes(getBytesWritten(), PartialBuffer.this.getTrack().getBitrate())
                        - getPosition();
            }

            @Override
            public long adjustOffset(long duration) {
                // Offline positions are used as given, with no cached prefix to subtract.
                return duration;
            }
        };
    }

    @Override
    protected boolean shouldDownload(int bufferLength) {
        // Online, an empty buffer length means there is nothing to measure, so no download is
        // asked for; offline skips this check.
        if (bufferLength <= 0 && !offline) {
            Logger.error(getLogTag(), "hitMinimumAudioBuffer",
                    "position is under 0. so return false");
            return false;
        }

        long minimumBuffer = MINIMUM_BUFFER_SIZE;
        // MP3 in LPA mode refills at 55 s of remaining audio instead of the 22 s default.
        if (track.getCodec().equalsIgnoreCase("mp3") && isLpaMode()) {
            minimumBuffer = 55000;// 55 sec
        }

        if (getRemainingTime() <= minimumBuffer) {
            Logger.info(getLogTag(), "hitMinimumAudioBuffer", "hit minimum buffer!!");
            return true;
        }
        return false;
    }

    @Override
    protected void requestChunk() {
        SongDownloadManager.SongPriority prioity;
        // The playing track downloads at current-song priority; any other track is treated as the
        // next prefetch.
        if (isCurrent()) {
            prioity = SongDownloadManager.SongPriority.PRIORITY_CURRENT_SONG;
        } else {
            prioity = SongDownloadManager.SongPriority.PRIORITY_PREFETCH_NEXTSONG;
        }

        // Chunk length in millis: 80 s only for MP3 in LPA mode, 20 s otherwise.
        int downsize = 20000; // default chunk size to download

        if (track.getCodec().equalsIgnoreCase("mp3")) {
            if (isLpaMode()) {
                downsize = 80000; // larger chunk for mp3 files in LPA mode
            } else {
                downsize = 20000;
            }
        }

        // Tracks shorter than 20 s request a size of 0 ms, which converts to 0 bytes.
        if ((int) track.getLength() < 20000) {
            downsize = 0;
        }

        // Resumes from getDownloadOffset, so the request starts after the loaded bytes plus those
        // downloaded since.
        errorState.requestChunkDownload(track, prioity, (int) getDownloadOffset(),
                BitrateCalculator.bytesForMillis(downsize, track.getBitrate()));
    }

    @Override
    protected long getMinimumBufferMillis() {
        return 20000L;
    }

    @Override
    protected boolean pollPlayer() {
        boolean positionThrown = super.pollPlayer();
        if (positionThrown) {
            // Fires only when the write position lies in the first 500 ms of a 10 s step, so it
            // runs about once per 10 s of playback, depending on the polling rate. At 40200 ms,
            // for example, it passes the byte count for 37200 ms, leaving 3 s behind the position
            // untouched.
            int position = getWritePosition();
            // clear the data written before the current position
            if (position % 10000 < 500) {
                FileUtils.writeAtOffset(
                        filePath,
                        0,
                        BitrateCalculator.bytesForMillis(position - 3000,
                                track.getBitrate()));
                Logger.info(getLogTag(), "pollingInternal", "clean up previous offset");
            }
        }
        return positionThrown;
    }

    @Override
    protected void downloadFrom(long offset) {
        // Offline, the next local chunk is read in; online, 30 s of audio is asked for at
        // current-song priority, starting at the given byte offset.
        if (offline) {
            loadNextChunkFromLocalSavedFile(offset);
        } else {
            errorState.requestChunkDownload(track,
                    SongDownloadManager.SongPriority.PRIORITY_CURRENT_SONG, (int) offset,
                    BitrateCalculator.bytesForMillis(30000L, track.getBitrate()));
        }
    }

    private void loadNextChunkFromLocalSavedFile(long offset) {
        // This local CachedTrack shadows the track field; the field is reached through this.track.
        CachedTrack track = cacheManager.findCachedTrack(this.track.getStationId(),
                this.track.getTrackId(), this.track.getBitrate(), true);

        if ((track == null) || (track.getFilePath() == null)) {
            Logger.error(getLogTag(), "loadNextChunkFromLocalSavedFile", "no prefetch file!!");
            return;
        }

        final long bitrate = track.getBitrate();
        final int chunkBytes = BitrateCalculator.bytesForMillis(DOWNLOAD_CHUNK_SIZE, bitrate);

        String file_path = null;
        // Target byte is the play position plus 22 s of audio, so the chunk holding audio 22 s
        // ahead is chosen; with 100-byte chunks and a target of 250, chunk 2 is loaded.
        long getCurrentPosition = BitrateCalculator
                .bytesForMillis(getPosition(), bitrate);
        long getDefaultOffset = BitrateCalculator.bytesForMillis(MINIMUM_BUFFER_SIZE,
                bitrate);
        getCurrentPosition += getDefaultOffset;

        int nextChunk = (int) (getCurrentPosition / chunkBytes);
        file_path = cacheDir + "/" + String.valueOf(nextChunk) + "/" + track.getStationId() + "___"
                + track.getTrackId() + "___" + String.valueOf(bitrate) + "___offline";

        File nextChunkFile = new File(file_path);

        // Here the cached track's length is divided by chunk bytes, giving the index of the last
        // chunk after the adjustment below; a length of 350 with 100-byte chunks gives 3, and
        // exactly 300 gives 3 - 1 = 2.
        int countChunk = (int) (track.getLength()) / chunkBytes;
        int currentChunk = (int) getCurrentPosition / chunkBytes;

        Logger.info(getLogTag(), "loadNextChunkFromLocalSavedFile", "Current chunk is "
                + currentChunk);

        if (((int) track.getLength() % chunkBytes) == 0) {
            countChunk--;
        }

        Logger.info(getLogTag(), "loadNextChunkFromLocalSavedFile", "countChunk is " + countChunk
                + ", mWritedChunk is " + writtenChunk);

        // Nothing is loaded when the chunk file is absent or the last chunk has already been
        // written.
        if (nextChunkFile.exists() && (writtenChunk != countChunk)) {
            writtenChunk = currentChunk;
            Logger.info(getLogTag(), "loadNextChunkFromLocalSavedFile", "getCurrentPosition() - "
                    + getCurrentPosition);
            InputStream in = null;
            // A chunk is decrypted with the seed derived from the chunk before it, so the whole
            // chain up to currentChunk - 1 is replayed.
            seed = getSeedFromFile(track, currentChunk - 1);

            // save next chunk to local memory cache
            byte[] buffer = new byte[chunkBytes];
            Crypto crypto = CryptoFactory.createCrypto(CryptoFactory.Algorithm.AES, track.getStationId(),
                    makeCryptoKey(track.getTrackId()), seed);
            int read_len = 0;
            int totalWritten = 0;

            try {
                in = crypto.openInputStream(file_path);

                // Every decrypted block goes straight into the playback buffer; an exception is
                // printed and swallowed, so blocks written before it stay in place.
                while ((read_len = in.read(buffer)) != -1) {
                    if (read_len > 0) {
                        writeData(buffer, 0, read_len, false);
                    }
                    totalWritten += read_len;
                    Logger.info(getLogTag(), "loadNextChunkFromLocalSavedFile", "totalWritten - "
                            + totalWritten);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    FileUtils.closeQuietly(in);
                }
            }

        } else {
            Logger.info(getLogTag(), "loadNextChunkFromLocalSavedFile",
                    "Next chunk is not exist. " + getCurrentPosition);
        }

    }

    /**
     * Ids longer than 6 characters become the first 7 bytes of their default-charset encoding; a
     * 10-character id keeps its first 7, and shorter ids pass through unchanged.
     */
    private String makeCryptoKey(String key) {
        if (key.length() > 6) {
            // keep only the first 7 bytes
            key = new String(key.getBytes(), 0, 7);
        }
        return key;
    }

    /**
     * Opens the cached stream, skips to the first audio frame (the skipped count is added to the
     * total), then copies the rest into the playback buffer and returns the total. Errors are
     * printed and the total so far is returned.
     */
    protected int loadOnlineCacheStream(CachedTrack track, PrefetchEntry entry, long startOffset) {
        int totalWritten = 0;
        InputStream in = null;

        if ((track == null) || (track.getFilePath() == null)) {
            Logger.error(getLogTag(), "loadOnlineCacheStream", "no prefetch file!!");
            return 0;
        }

        writtenChunk = 0;

        Logger.startProfiling(getLogTag() + "loadOnlineCacheStream");

        try {
            in = openStream(track);
            int read_len = 0;
            // Reads in the crypto's block size when a crypto is present, otherwise in BUFFER_SIZE
            // blocks.
            byte[] buffer = new byte[crypto != null ? crypto.getBufferSize() : BUFFER_SIZE];

            totalWritten = cache.skipToFrame(in, this);

            while ((read_len = in.read(buffer)) != -1) {
                if (read_len > 0) {
                    writeData(buffer, 0, read_len, false);
                }
                totalWritten += read_len;
                Logger.info(getLogTag(), "loadOnlineCacheStream", "totalWritten - " + totalWritten);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                FileUtils.closeQuietly(in);
            }
        }

        Logger.endProfiling(getLogTag() + "loadOnlineCacheStream", "done");
        return totalWritten;
    }

    /**
     * Builds the seed for a chunk in steps. The first seed is 8 bytes at offset 8000 of the plain
     * base file; each numbered chunk from 1 to currentChunk is then decrypted with the current
     * seed, and 8 bytes at offset 8000 of its output become the next seed. A failed read leaves
     * the previous seed in place.
     */
    protected String getSeedFromFile(CachedTrack track, int currentChunk) {
        Logger.debug(getLogTag(), "getSeedFromFile", "chunkCount - " + currentChunk);

        InputStream in = null;

        String file_path = track.getTrackId();
        String log_tag = track.getStationId();
        long bitrate = track.getBitrate();

        byte[] buffer;
        int read_len = 0;
        int chunkBytes = BitrateCalculator.bytesForMillis(DOWNLOAD_CHUNK_SIZE, bitrate);
        // Keeps about a quarter of a chunk, since chunkBytes/4*3 truncates; for example, 4000
        // gives 4000 - 3000 = 1000 bytes.
        int bitratePerByte = chunkBytes - (chunkBytes / 4 * 3);

        buffer = new byte[bitratePerByte];

        try {
            in = new FileInputStream(track.getFilePath());
            read_len = in.read(buffer);
            if (read_len > 0) {
                seed = new String(buffer, 8000, 8);
            }
            Logger.debug(getLogTag(), "getSeedFromFile", "read_len - " + read_len + " for get seed");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                FileUtils.closeQuietly(in);
                in = null;
            }
        }

        // With zero or a negative chunk, the seed from the base file is returned.
        if (currentChunk <= 0) {
            return seed;
        }

        buffer = new byte[BUFFER_SIZE];

        CryptoFactory.Algorithm algorithm = CryptoFactory.Algorithm.AES;
        Crypto crypto = null;
        read_len = 0;

        String filerpath = null;
        String key = makeCryptoKey(file_path);
        // Runs currentChunk times; currentChunk 2 decrypts chunk 1, then chunk 2.
        for (int i = 1; i < currentChunk + 1; i++) {
            crypto = CryptoFactory.createCrypto(algorithm, log_tag, key, seed);

            filerpath = cacheDir + "/" + String.valueOf(i) + "/" + log_tag + "___" + file_path
                    + "___" + String.valueOf(bitrate) + "___offline";

            try {
                in = crypto.openInputStream(filerpath);
                read_len = in.read(buffer);
                if (read_len > 0) {
                    seed = new String(buffer, 8000, 8);
                }
                Logger.debug(getLogTag(), "getSeedFromFile", "read_len - " + read_len
                        + " for get seed crpyto");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    FileUtils.closeQuietly(in);
                    in = null;
                }
            }
        }

        return seed;
    }

    /**
     * Loads offline audio either by seeking into a numbered encrypted chunk or by reading the
     * plain base file, then may pull the next chunk when the offset is deep into its chunk.
     */
    protected int loadOfflineCacheStream(CachedTrack track, PrefetchEntry entry, long startOffset) {
        InputStream in = null;
        int totalWritten = 0;
        int read_len = 0;

        if ((track == null) || (track.getFilePath() == null)) {
            Logger.error(getLogTag(), "loadOfflineCacheStream", "no prefetch file!!");
            return 0;
        }

        long bitrate = track.getBitrate();
        int chunkBytes = BitrateCalculator.bytesForMillis(DOWNLOAD_CHUNK_SIZE, bitrate);
        int defaultAudioSize = BitrateCalculator.bytesForMillis(MINIMUM_BUFFER_SIZE, bitrate);

        Logger.info(getLogTag(), "loadOfflineCacheStream", "startOffset - " + startOffset);

        // A byte offset of at least one chunk selects an encrypted chunk; with 1000-byte chunks
        // and offset 2500, the seed comes from getSeedFromFile(track, 1), the file in folder 2 is
        // opened and 500 bytes are skipped.
        if ((startOffset != 0) && (startOffset != OFFLINE_SEEK_SET_VALUE)
                && (startOffset >= chunkBytes)) {
            /*
             * seek into a later chunk: rebuild the crypto seed first
             */
            seed = getSeedFromFile(track, (int) startOffset / chunkBytes - 1);

            byte[] buffer = new byte[chunkBytes];

            CryptoFactory.Algorithm algorithm = CryptoFactory.Algorithm.AES;
            Crypto crypto = null;
            read_len = 0;
            int chunkCount = (int) startOffset / chunkBytes;

            // Keeps the folder index at 1 or above, since numbered folders begin at 1 and the base
            // file stands in for chunk 0.
            if (chunkCount == 0) {
                chunkCount = 1;
            }

            String filerpath = cacheDir + "/" + String.valueOf(chunkCount) + "/"
                    + track.getStationId() + "___" + track.getTrackId() + "___"
                    + String.valueOf(bitrate) + "___offline";

            long skipbyte = startOffset % chunkBytes;

            String key = makeCryptoKey(track.getTrackId());
            crypto = CryptoFactory.createCrypto(algorithm, track.getStationId(), key, seed);

            try {
                in = crypto.openInputStream(filerpath);
                Logger.info(getLogTag(), "loadOfflineCacheStream", "skip - " + skipbyte);
                in.skip(skipbyte);

                // Frame alignment happens after the in-chunk skip, so playback starts on a frame
                // boundary.
                totalWritten = cache.skipToFrame(in, this);

                while ((read_len = in.read(buffer)) != -1) {
                    if (read_len > 0) {
                        writeData(buffer, 0, read_len, false);
                    }
                    totalWritten += read_len;
                    Logger.info(getLogTag(), "loadOfflineCacheStream", "totalWritten - "
                            + totalWritten);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    FileUtils.closeQuietly(in);
                    in = null;
                }
            }
        } else {
            /*
             * read directly from the first cached file
             */
            byte[] buffer;
            // For the sentinel, the buffer holds only the rest of the first chunk; with 1000-byte
            // chunks and offlineWritten 600, up to 400 bytes are read after skipping 600.
            if (startOffset == OFFLINE_SEEK_SET_VALUE) {
                buffer = new byte[(chunkBytes - offlineWritten)];
            } else {
                buffer = new byte[200000]; // 200k Byte
            }

            try {

                in = new FileInputStream(track.getFilePath());

                // A real offset is skipped directly in the plain file; offset 0 reads from the
                // start.
                if ((startOffset != 0) && (startOffset != OFFLINE_SEEK_SET_VALUE)) { // seek
                    in.skip(startOffset);
                } else if (startOffset == OFFLINE_SEEK_SET_VALUE) {
                    in.skip(offlineWritten);
                }

                if (startOffset == OFFLINE_SEEK_SET_VALUE) {
                    Logger.info(getLogTag(), "loadOfflineCacheStream",
                            "defaultAudioSize - mofflineTotalwritten - "
                                    + (chunkBytes - offlineWritten));
                    // A single read call, which may return fewer bytes than the buffer holds.
                    read_len = in.read(buffer);
                } else {
                    int loadSize = 200000;

                    Logger.info(getLogTag(), "loadOfflineCacheStream", "OFFLINE_FIRST_LOAD_SIZE - "
                            + loadSize);

                    // The first load aligns to a frame, then reads at most 200000 bytes in one
                    // call.
                    totalWritten = cache.skipToFrame(in, this);
                    read_len = in.read(buffer, 0, loadSize);
                }

                if (read_len > 0) {
                    writeData(buffer, 0, read_len, false);
                }
                totalWritten += read_len;
                Logger.info(getLogTag(), "loadOfflineCacheStream", "totalWritten -- "
                        + totalWritten);
                // Stores this call's total, which becomes the skip count for the next sentinel
                // call.
                offlineWritten = totalWritten;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    FileUtils.closeQuietly(in);
                }
            }
        }

        // Offset within its chunk; once that passes 22 s of audio, the next chunk is pulled
        // through downloadFrom and 38000 is added to the returned count.
        long currentChunk = startOffset % chunkBytes;
        if (currentChunk > defaultAudioSize) {
            downloadFrom(totalWritten);
            totalWritten += 38000;
        }

        return totalWritten;
    }

    /**
     * Offline, when less than 23 s of audio was loaded, the next chunk is pulled at once and 23 s
     * worth of bytes is added to the reported total; online, the prefetch stream is copied in.
     */
    @Override
    protected int loadChunk(CachedTrack track, PrefetchEntry entry, long startOffset) {
        int totalWritten = 0;
        if (offline) {
            totalWritten = loadOfflineCacheStream(track, entry, startOffset);
            if ((track != null)
                    && (totalWritten < BitrateCalculator.bytesForMillis(23000L,
                            track.getBitrate()))) {
                downloadFrom(totalWritten);
                totalWritten += BitrateCalculator.bytesForMillis(23000L, track.getBitrate());
            }
        } else {
            totalWritten = loadOnlineCacheStream(track, entry, startOffset);
        }

        return totalWritten;
    }

    @Override
    public boolean isCacheEnabled() {
        // With this override, saveCacheStream sees isCurrentCrypto as false, so isCrypto is false
        // and an already fully cached track is released without being rewritten.
        return false;
    }

    @Override
    protected void onSaveCacheStream(File file, Track track, boolean timeout) {
        // Once playback has started and no timeout occurred, nothing is saved, and an online
        // prefetched copy is deleted; otherwise the base class saves.
        if ((getPosition() > 0) && !timeout) {
            Logger.info(getLogTag(), "onSaveCacheStream", "do not save cache. ");
            if (null != cacheManager && !offline) {
                cacheManager.deletePrefetchedTrack(this.track.getStationId(), this.track.getTrackId(),
                        this.track.getBitrate());
            }
        } else {
            super.onSaveCacheStream(file, track, timeout);
        }
    }

    @Override
    protected int saveCacheStream(File tempfile, int duration, boolean timeout) {
        // Offline playback never writes back to the cache.
        if (offline) {
            return 0;
        }

        CachedTrack info = cacheManager.findCachedTrack(getTrack().getStationId(),
                getTrack().getTrackId(), getTrack().getBitrate(), false);
        boolean isCurrentCrypto = isCacheEnabled();

        if ((null != info) && info.getCached()) {
            boolean isCrypto = CryptoFactory.Algorithm.INVALID.equals(info.getAlgorithm())
                    && isCurrentCrypto;

            if (!isCrypto) {
                Logger.info(getLogTag(), "saveCacheStream", "already saved full stream");
                cacheManager.releaseTrack(info);
                return 0;
            } else {
                Logger.error(getLogTag(), "saveCacheStream",
                        "already saved full stream but crypto type is different");
            }

        }

        FileInputStream in = null;
        ByteArrayOutputStream bos = null;

        boolean ok = false;
        try {
            in = new FileInputStream(tempfile);
            bos = new ByteArrayOutputStream();
            // Runs before makeCacheStream, which reads the crypto field for its buffer size and
            // for encryption.
            loadCrypto();

            // A track with no entry yet gets a default one to fill in.
            if (null == info) {
                info = CachedTrack.createDefault(track.getStationId(), track.getTrackId(),
                        track.getBitrate(), false);
                Logger.info(getLogTag(), "saveCacheStream", "not saved yet. so create info");
            }

            makeCacheStream(info, bos, in);
            // The duration argument is replaced by the millis that the encoded bytes represent.
            duration = BitrateCalculator.millisForBytes(bos.size(), getTrack().getBitrate());
            Logger.info(getLogTag(), "saveCacheStream", "cache byte - " + bos.size()
                    + ", length - " + duration + ", startTime - " + getPosition());

            ok = commitCacheInfo(info, bos, duration, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (in != null) {
                FileUtils.closeQuietly(in);
            }
            if (bos != null) {
                FileUtils.closeQuietly(bos);
            }
        }

        // 0 means committed, or nothing to do, or an exception that was caught; -1 means
        // writeTrackData returned false.
        return ok ? 0 : -1;
    }

    /**
     * Skips to the write position, then keeps at most one chunk of bytes past it and moves the
     * read offset back by whatever is dropped. With 10000 bytes written, a 2000-byte start and a
     * 5000-byte chunk, diff is 8000, 3000 bytes are dropped, 5000 are kept and readOffset falls by
     * 3000.
     */
    protected void makeCacheStream(CachedTrack track, ByteArrayOutputStream bos, InputStream in)
            throws IOException {
        int startBytes = BitrateCalculator.bytesForMillis(getWritePosition(), getTrack()
                .getBitrate());
        Logger.info(getLogTag(), "makeCacheStream", "available - " + in.available());

        // A negative skip count is treated as reaching the end of the stream.
        if (in.skip(startBytes) < 0) {
            throw new IOException("end of stream reached");
        }

        long readOffset = getDownloadOffset();

        // throw out the extra audio for storage
        int diff = ((int) getFileWritten()) - startBytes;
        int downloadChunk = BitrateCalculator.bytesForMillis(DOWNLOAD_CHUNK_SIZE,
                this.track.getBitrate());
        int outliningData = diff - downloadChunk;
        if (outliningData > 0) {
            diff -= outliningData;
            readOffset -= outliningData;
            Logger.info(getLogTag(), "makeCacheStream", "throw out " + outliningData + " bytes");
        }

        track.setReadOffset(readOffset);

        byte[] buffer = new byte[crypto != null ? crypto.getBufferSize() : 100 * 1024];
        int read_len = 0;
        int totalRead = 0;
        boolean in_progress = true;
        // The read that brings totalRead to diff is cut so exactly diff bytes are kept; with diff
        // 5000 and 4096-byte reads, the second read is cut to 904 bytes and copying stops.
        while (((read_len = in.read(buffer)) != -1) && in_progress) {
            // store valid audio data
            totalRead += read_len;
            if (totalRead >= diff) {
                int outliningBytes = totalRead - diff;
                read_len -= outliningBytes; // throw out the over buffer size.
                // finish write operation after this one.
                in_progress = false;
            }
            writeCacheBytes(bos, buffer, read_len);
        }
        logMemoryInfo();
    }

    /**
     * Records the play position as the primary range (millis and bytes) and the kept audio as the
     * secondary range. The track is marked fully cached only when progress is finished and its
     * read offset equals the current download offset, which requires that makeCacheStream dropped
     * no bytes.
     */
    protected boolean commitCacheInfo(CachedTrack track, ByteArrayOutputStream bos, int duration,
            boolean timeout) {
        if (crypto != null) {
            track.setAlgorithm(crypto.getAlgorithm());
        }

        int startBytes = BitrateCalculator.bytesForMillis(getPosition(), getTrack().getBitrate());

        track.setPrimaryRange(getPosition(), startBytes);
        track.setSecondaryRange(duration, bos.size());
        track.setCached(progress.isFinished() && track.getReadOffset() == getDownloadOffset());
        return cacheManager.writeTrackData(track, bos, 0, bos.size(), timeout, false);
    }

    protected void writeCacheBytes(OutputStream out, byte[] buffer, int read_len)
            throws IOException {
        if (crypto != null) {
            // Sized from the first buffer length only; encrypt returns the output length, and that
            // many bytes are written.
            if (cryptoBuffer == null) {
                cryptoBuffer = new byte[crypto.getOutputSize(buffer.length)];
            }
            read_len = crypto.encrypt(buffer, 0, cryptoBuffer, read_len);
            out.write(cryptoBuffer, 0, read_len);
        } else {
            out.write(buffer, 0, read_len);
        }
    }

    @Override
    public synchronized void retry(boolean userInitiated, int offsetFraction, boolean isLpaMode,
            boolean seek) {
        // always retry in LPA mode
        isLpaMode = true;
        super.retry(userInitiated, offsetFraction, isLpaMode, seek);
    }

    @Override
    public void onNoHeaderFound() {
        super.onNoHeaderFound();

        Logger.error(getLogTag(), "onHeaderFindError", "header find failed.");

        // Debug copies are made only when WARN logging is on: the cached file and the database go
        // to the cache directory, and logcat is dumped under its logs folder.
        if (Logger.isLoggable(Log.WARN)) {
            if (null != cacheManager) {
                CachedTrack info = cacheManager.findCachedTrack(track.getStationId(),
                        track.getTrackId(), track.getBitrate(), false);
                Logger.error(getLogTag(), "onHeaderFindError", "copy debug file");
                if (null != info) {
                    FileUtils.copyFile(info.getFilePath(), context.getCacheDir()
                            .getAbsolutePath()
                            + "/"
                            + track.getTrackId()
                            + "_header_find");
                    FileUtils.copyFile(
                            context.getDatabasePath("samsung.radio.pizza.db").getAbsolutePath(),
                            context.getCacheDir().getAbsolutePath() + "/"
                                    + track.getTrackId() + "_header_find.db");
                } else {
                    Logger.error(getLogTag(), "onHeaderFindError", "info is null");
                }
            }
            FileUtils.dumpLogcat(context, context.getCacheDir().getAbsolutePath()
                    + "/logs/", track.getTrackId() + "_header_find");
        }

        // Drops the prefetched entry, then retries in LPA mode from getTrackOffset with seek set.
        if (null != cacheManager) {
            cacheManager.deletePrefetchedTrack(track.getStationId(), track.getTrackId(), track.getBitrate());
        }
        retry(false, (int) getTrackOffset(), true, true);
    }

    @Override
    public void onPrepareFailed(String what) {
        // Offline prepare failures retry from offset 0 in LPA mode; online ones go to the base
        // class.
        if (offline) {
            Logger.info(getLogTag(), "onSourceError", "maybe it's invalid files. So skip it.");
            retry(false, 0, true, true);
        } else {
            super.onPrepareFailed(what);
        }
    }
}
