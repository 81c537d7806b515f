/*
 * Plays a track held as a full cache file. loadChunk opens the cached file, lets the cache align
 * the stream to a frame, and writes the rest into the playback buffer. requestChunk asks the
 * error-state helper to fetch more from the current download offset. Network download through
 * shouldDownload and downloadFrom is switched off, and saveCacheStream stores nothing and reports
 * 0. Progress is tracked by an anonymous BasePlaybackBuffer whose remaining time comes from bytes
 * written.
 */
package com.samsung.radio.service.playback.buffer;

import android.content.Context;
import android.os.Looper;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchEntry;
import com.samsung.radio.service.manager.pizza.SongDownloadManager;
import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.player.PlayerListener;
import com.samsung.radio.service.util.BitrateCalculator;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.File;
import java.io.InputStream;

/**
 * FullCacheCrypto 타입용 재생 버퍼.
 *
 */
public class CryptoPlaybackBuffer extends AbsPlaybackBuffer {

    @Override
    protected String getName() {
        return "FullCrypto";
    }


    public CryptoPlaybackBuffer(Context context, Looper eventLooper, PlayerListener listener, BufferManager manager, StreamBuffer streamBuffer, boolean autoStart, Track track, boolean usePrefetch) {
        super(context, eventLooper, listener, manager, streamBuffer, autoStart, track, usePrefetch);
    }


    /**
     * LPA 모드에서는 곡 총 길이와 55sec 중 작은 값에 해당하는 바이트 수를 사용한다.
     */
    @Override
    protected int minBufferSize(long bitrate) {
        if (isLpaMode()) {
            // Example: for a 30-second track, 30000 ms is smaller than 55000 ms, so the minimum is
            // the byte count for 30000 ms at the given bitrate.
            return Math.min(BitrateCalculator.bytesForMillis(track.getLength(), bitrate), BitrateCalculator.bytesForMillis(55 * 1000, bitrate));
        } else {
            return super.minBufferSize(bitrate);
        }
    }

    @Override
    protected int saveCacheStream(File prefetch, int trackBitrate, boolean auto) {
        return 0;
    }

    @Override
    protected void requestChunk() {
        // The current song downloads with current-song priority, and any other buffer of this type
        // is treated as a prefetch of the next song.
        SongDownloadManager.SongPriority priority = isCurrent() ? SongDownloadManager.SongPriority.PRIORITY_CURRENT_SONG : SongDownloadManager.SongPriority.PRIORITY_PREFETCH_NEXTSONG;
        int chunkBitRateInBytes = 0;
        if (track.getCodec().equalsIgnoreCase("mp3")) {
            // Only MP3 in LPA mode gets the larger value. The value is later passed to
            // bytesForMillis as milliseconds, so the request is for the bytes of 80000 or 38000 ms
            // at the track bitrate.
            chunkBitRateInBytes = isLpaMode() ? 80000 : 38000;
        } else {
            chunkBitRateInBytes = 38000;
        }
        if ((int) track.getLength() < 38000) {
            chunkBitRateInBytes = 0; // request size 0 when the track is shorter than 38000
        }
        // The download offset is narrowed to int before it is sent as the request start.
        errorState.requestChunkDownload(track, priority, (int) getDownloadOffset(), BitrateCalculator.bytesForMillis(chunkBitRateInBytes, track.getBitrate()));
    }

    // Do nothing.
    @Override
    protected boolean shouldDownload(int bufferSize) {
        return false;
    }

    // Do nothing.
    @Override
    protected void downloadFrom(long offset) {
    }

    @Override
    protected BufferPosition createOnlineProgress() {
        BasePlaybackBuffer buffer = new BasePlaybackBuffer() {

            @Override
            public int getRemainingTime() {
                // Converts the written byte count to time and subtracts the position, so it can
                // go negative once playback passes the data.
                return BitrateCalculator.millisForBytes(getBytesWritten(), track.getBitrate()) - getPosition();
            }

            @Override
            public long adjustOffset(long offset) {
                // Offsets pass through unchanged for this buffer type.
                return offset;
            }
        };
        return buffer;
    }

    /**
     * 캐시 파일의 스트림을 프레임 위치에 맞춘 후 버퍼에 쓴다.
     *
     * @return 프레임 맞춤 결과와 읽은 바이트 수의 합
     */
    @Override
    protected int loadChunk(CachedTrack cachedTrack, PrefetchEntry entry, long offset) {
        int totalWritten = 0;

        // Without a cached file path nothing is read and 0 is returned.
        if (cachedTrack != null && cachedTrack.getFilePath() != null) {
            InputStream in = null;
            Logger.startProfiling(getLogTag() + "loadCacheStream");
            try {
                in = openStream(cachedTrack);

                // init buffer
                //  use crypto buf size only when it is initialized
                byte[] buffer = new byte[crypto != null ? crypto.getBufferSize() : 102400]; // when crypto is not initialized, use static buf size

                Logger.startProfiling(getLogTag() + "prepare buffer stream");
                // skipToFrame runs before the read loop, so the first bytes written to the buffer
                // begin at the frame position it finds.
                totalWritten = cache.skipToFrame(in, this);
                Logger.endProfiling(getLogTag() + "prepare buffer stream", "totalWritten - " + totalWritten);

                // process buffer
                int length = 0;
                Logger.startProfiling(getLogTag() + "read/write");
                while ((length = in.read(buffer)) != -1) {
                    // A zero-length read writes nothing and leaves the total unchanged.
                    if (length > 0) { writeData(buffer, 0, length, false); }
                    totalWritten += length;

                    Logger.info(getLogTag(), "loadCacheStream", "totalWritten - " + totalWritten);
                }
                Logger.endProfiling(getLogTag() + "read/write", "done. totalWritte - " + totalWritten);
            } catch (Exception e) {
                // A failure while opening or reading is printed, and the method returns the bytes
                // counted up to that point. The finally block closes the stream either way.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    FileUtils.closeQuietly(in);
                }
            }

            Logger.endProfiling(getLogTag() + "loadCacheStream", "done");
        } else {
            Logger.error(getLogTag(), "loadCacheStream", "no prefetch file!!");
        }

        return totalWritten;
    }

    @Override
    protected BufferPosition createOfflineProgress() {
        // This buffer type builds no offline progress object and returns null.
        return null;
    }
}
