/*
 * Streams a track whose start may already sit in a prefetch file. loadChunk copies that file into
 * the playback buffer from a byte offset, aligned to a frame, and stops once the buffer is
 * released. When the full stream is built for caching, the prefetch bytes go first and the network
 * stream supplies the rest, trimmed to the count the file has written. The track's urlExpiry acts
 * as the start time: the progress object adds it to the offset, and a save stores a five-second
 * preview segment beginning there. seekToFirst clears it and restarts with a flush.
 */
package com.samsung.radio.service.playback.buffer;

import android.content.Context;
import android.os.Looper;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchEntry;
import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.player.PlayerListener;
import com.samsung.radio.service.util.BitrateCalculator;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * prefetch 스트림을 이어 읽고, 저장시 미리듣기 구간을 캐시에 저장하는 FullStreamBuffer.
 */
public class FullCachePartialLoadBuffer extends FullStreamBuffer {

    // log tag
    private final static String TAG = FullCachePartialLoadBuffer.class.getSimpleName();

    public FullCachePartialLoadBuffer(Context context, Looper eventLooper, PlayerListener listener, BufferManager manager, StreamBuffer streamBuffer, boolean autoStart, Track track, boolean usePrefetch) {
        super(context, eventLooper, listener, manager, streamBuffer, autoStart, track, usePrefetch);
    }

    @Override
    protected String getName() {
        return TAG;
    }
    
    /**
    * 시작 시간을 track의 urlExpiry로 두는 진행 정보를 만든다.
    */
    @Override
    protected BufferPosition createOnlineProgress() {
        BasePlaybackBuffer buffer = new BasePlaybackBuffer() {
            
            @Override
            public void updateFromStream(CachedTrack cachedTrack, PrefetchEntry entry) {
                super.updateFromStream(cachedTrack, entry);
                // After the base values are copied, the start time is replaced by the track's
                // urlExpiry, so getPosition counts from that point instead of 0.
                startTime = (int) track.getUrlExpiry();
            }

            @Override
            public int getRemainingTime() {
                // Remaining time is the download offset (cached length plus bytes downloaded)
                // converted to milliseconds at the track bitrate, minus the position.
                return BitrateCalculator.millisForBytes(getDownloadOffset(), this.track.getBitrate()) - getPosition();
            }

            @Override
            public long adjustOffset(long offset) {
                // Returns 0 for every input, so offsets passed in are dropped for this buffer
                // type.
                return 0;
            }
            
        };
        return buffer;
    }

    
    //making the cache stream from the prefetch file and the input stream
    @Override
    protected void readStreamToCache(CachedTrack cachedTrack, ByteArrayOutputStream byteArrayOutputStream, InputStream inputStream) throws IOException{
	      
          if (cachedTrack != null) {
              // A cached track with no file path fails the whole build with FileNotFoundException.
              // A null cached track skips the prefetch part, and only the network stream is
              // copied.
              if (cachedTrack.getFilePath() == null) {
                  throw new FileNotFoundException("prefetch path is null");
              }
    	      InputStream prefetchIn = null;
              try {
        		  prefetchIn = openStream(cachedTrack);
        		  byte[] buffer = new byte[getChunkSize()];
                  if (prefetchIn != null) {
                      int length = 0;
                      // The whole prefetch file is appended in chunk-size pieces. A read error is
                      // printed, and the build goes on with whatever was copied.
                      while ((length = prefetchIn.read(buffer)) != -1) {
                    	  byteArrayOutputStream.write(buffer, 0, length);
                      }
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              } finally {
                  if (prefetchIn != null) {
                      FileUtils.closeQuietly(prefetchIn);
                  }
              }
          }
    	  
    	  long readOffset = getFileWritten();
          // The bytes already downloaded are subtracted from the file-written count, and that many
          // bytes are skipped on the network stream. The skip result is only logged.
          long skipTime = readOffset - getBytesDownloaded();
          int skipBytes = (int)skipTime;
          int readTotal = 0;

          long skipByte = inputStream.skip(skipBytes);
          int length = 0;
          byte[] buffer = new byte[getChunkSize()];
          Logger.info(getLogTag(), "makeCacheStream", "skip request - " + skipBytes + ", result - " + skipByte);
          
          boolean available = true;

          // Reading stops once the running total passes readOffset, so at most readOffset bytes
          // after the skip are copied. Example: readOffset 1000 with 400-byte reads gives totals
          // 400, 800 and 1200, so the last read is cut to 400 - 200 = 200 bytes and 1000 bytes are
          // copied. The previous total never exceeded readOffset, so the cut length stays between
          // 0 and the bytes read.
          while (available && (length = inputStream.read(buffer)) != -1) {
              readTotal += length;
              
              if( readTotal > readOffset ) {
            	  available = false;
                  length -= ( readTotal - readOffset );
              }

              writeCacheChunk(byteArrayOutputStream, buffer, length);
          }
         
          
    }
    /* (non-Javadoc)
     * @see com.samsung.radio.service.playback.buffer.FullStreamBuffer#dispatchCacheStream(boolean, boolean)
     */
    @Override
    protected void dispatchCacheStream(boolean enabled, boolean saved) {
        // The track's entry is removed from the cache manager before the parent dispatches the
        // cache stream.
        notifyTrackInfo(track);
        super.dispatchCacheStream(enabled, saved);
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.service.playback.buffer.FullStreamBuffer#onSaveCacheStream(java.io.File, com.samsung.radio.model.Track, boolean)
     */
    @Override
    protected void onSaveCacheStream(File streamFile, Track track, boolean duplicated) {
        super.onSaveCacheStream(streamFile, track, duplicated);
        long previewTime = track.getUrlExpiry();
        // A urlExpiry of 0 or less means no preview segment is written.
        if (previewTime > 0) {
            savePreviewStream(streamFile, previewTime);
        }
    }

    // 트랙 정보를 cacheManager에 통지
    private void notifyTrackInfo(Track track) {
        if (cacheManager != null) {
            // Deletes by station id, track id and bitrate. With no cache manager nothing happens.
            cacheManager.deleteTrack(track.getStationId(), track.getTrackId(), track.getBitrate());
        }
    }

    @Override
    protected int loadChunk(CachedTrack cachedTrack, PrefetchEntry entry, long offset) {
        // The offset is used as a byte count to skip in the prefetch file, and frame alignment is
        // on.
        return loadPrefetchStream(cachedTrack, offset, true);
    }

    @Override
    public boolean seekToFirst() {
        boolean isSkipProccessed = true;
        // With a stored offset of 0 the parent's seek is used. Otherwise urlExpiry, which the
        // progress object uses as its start time, is cleared before a flushed retry from 0.
        if (getTrack().getOffset() == 0) {
        	Logger.info(getLogTag(), "seekToFirst", "previous offset is 0. so just use seekTo(0)");
        	isSkipProccessed = super.seekToFirst();
        } else {
        	// 시작 위치(urlExpiry)를 0으로 되돌린 후 재시도
        	getTrack().setUrlExpiry(0);
        	retry(true, 0, true, true);
        }
        // The retry branch reports true without waiting for the retry's outcome.
        return isSkipProccessed;
    }

    @Override
    public synchronized void retry(final boolean isPlayAllow, final int futureStartTime, final boolean needFlush, final boolean isRetry) {
        // needFlush is forced to true whatever the caller passes, so every retry of this buffer
        // flushes.
        super.retry(isPlayAllow, futureStartTime, /*needFlush*/true, isRetry);
    }

    /* (non-Javadoc)
     * @see com.samsung.radio.service.playback.buffer.AbsPlaybackBuffer#pokePlay(boolean)
     */
    @Override
    public void pokePlay(boolean isManual) {
        // A start held back until the buffer was ready begins here at the track's stored offset
        // with cacheable false. The pending flag is then cleared so the start runs once.
        if (readyToPlay && pendingStart) {
            long offset = getTrack().getOffset();
            Logger.info(getLogTag(), "pokePlay", "start with " + offset);
            start2(true, offset, false);
            pendingStart = false;
        } else {
            super.pokePlay(isManual);
        }
    }

    protected int loadPrefetchStream(CachedTrack cachedTrack, long bytesToSkip, boolean skipFrame) {
        int totalWritten = 0;
        if (cachedTrack != null && cachedTrack.getFilePath() != null) {
            InputStream in = null;
            Logger.startProfiling(getLogTag() + "loadPrefetchStream");
            try {
                in = new FileInputStream(cachedTrack.getFilePath());
                // A count of zero or less skips nothing, and the skip result is only logged.
                if (bytesToSkip > 0) {
                    long skipResult = in.skip(bytesToSkip);
                    Logger.info(getLogTag(), "loadPrefetchStream", skipResult + " bytes are skipped.");
                }

                // init buffer
                byte[] buffer = new byte[crypto != null ? crypto.getBufferSize() : 102400];

                if (skipFrame) {
                    // The alignment result is not added to the returned total here.
                    cache.skipToFrame(in, this);
                }

                // process buffer
                int length = 0;
                while ((length = in.read(buffer)) != -1) {
                    // Once the buffer is released, the method returns the count so far and leaves
                    // the rest of the file unread. The finally block still closes the stream.
                    if (isNotReleased()) {
                    	if (length > 0) { writeData(buffer, 0, length, false); }
                        
                        totalWritten += length;

                        Logger.info(getLogTag(), "loadPrefetchStream", "totalWritten - " + totalWritten);
                    } else {
                        Logger.error(getLogTag(), "loadPrefetchStream", "not available!!");
                        return totalWritten;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    FileUtils.closeQuietly(in);
                }
            }

            Logger.endProfiling(getLogTag() + "loadPrefetchStream", "done");
        }

        return totalWritten;
    }


    protected void savePreviewStream(File streamFile, long mPreviewTime) {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        Logger.startProfiling(getLogTag() + "savePreviewStream");
        try {
            in = new FileInputStream(streamFile);
            out = new ByteArrayOutputStream();
            // Example: a preview start of 60000 ms with a track offset of 20000 ms skips the bytes
            // for 40000 ms at the track bitrate.
            long diffTime = mPreviewTime - track.getOffset();
            long skipBytes = BitrateCalculator.bytesForMillis(diffTime, track.getBitrate());
            Logger.info(getLogTag(), "savePreviewStream", "start time - " + mPreviewTime + ", offset - " + track.getOffset());
            Logger.info(getLogTag(), "savePreviewStream", "skip time - " + diffTime + ", byte - " + skipBytes);
            long skipByte = in.skip(skipBytes);
            Logger.info(getLogTag(), "savePreviewStream", "skipped byte - " + skipByte);
            // A negative skip result stops the save before anything is written.
            if (skipByte < 0) {
                // skip error
                Logger.error(TAG, "savePreviewStream", "skip error. so does not save preview stream");
                return;
            }
            int length = 0;
            int pastRemain = 0;
            // The preview is capped at the bytes for 5000 ms at the track bitrate.
            int remainBytes = BitrateCalculator.bytesForMillis(5 * 1000, track.getBitrate());
            byte[] buffer = new byte[4096];

            while ((length = in.read(buffer)) != -1) {
                // Each read copies the smaller of the bytes read and the bytes still owed.
                // Example: with 5000 bytes owed, 4096-byte reads copy 4096 and then 904, after
                // which the owed count reaches 0 and the loop ends.
                if (length >= remainBytes) {
                    pastRemain = remainBytes;
                } else {
                    pastRemain = length;
                }
                remainBytes -= pastRemain;
                out.write(buffer, 0, pastRemain);
                if (remainBytes <= 0) {
                    break;
                }
            }
            
            // The entry records the preview start in milliseconds, its byte position at the track
            // bitrate, and the duration and count of the bytes actually copied. A file that ends
            // early therefore yields a shorter segment.
            PrefetchEntry entry = PrefetchEntry.create(track.getStationId(), track.getTrackId(), mPreviewTime,
                    BitrateCalculator.bytesForMillis(mPreviewTime, track.getBitrate()), BitrateCalculator.millisForBytes(out.size(), track.getBitrate()),
                    out.size(), track.getBitrate());

            cacheManager.writeSegment(entry, out, 0, out.size());

        } catch (Exception e) {
            // A failure anywhere, including in writeSegment, is printed and the preview is
            // dropped. Both streams are closed and profiling ends in the finally block.
            e.printStackTrace();
        } finally {
            if (in != null) {
                FileUtils.closeQuietly(in);
            }
            if (out != null) {
                FileUtils.closeQuietly(out);
            }
            Logger.endProfiling(getLogTag() + "savePreviewStream", "done");
        }
    }
}
