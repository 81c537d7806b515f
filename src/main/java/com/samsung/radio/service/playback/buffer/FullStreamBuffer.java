/*
 * A playback buffer that downloads the whole track as one stream and, when asked to cache it,
 * copies the written file into memory and hands it to the cache manager in one write. requestChunk
 * and downloadFrom pick an initial request length in milliseconds, convert it to bytes at the
 * track bitrate, and pass it to errorState's requestChunkDownload. saveCacheStream runs
 * readStreamToCache, which encrypts each chunk when a cipher is loaded, and then commitCache.
 * loadChunk refills the buffer from a cached file. The online and offline progress objects compute
 * remaining time the same way: the duration of the bytes written minus the play position.
 */
package com.samsung.radio.service.playback.buffer;

import android.content.Context;
import android.os.Looper;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchEntry;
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

/**
 * 전체 파일을 하나의 버퍼로 받아서 처리
 */
public class FullStreamBuffer extends AbsPlaybackBuffer {

	/**
	 * Output array for encryption, sized on first use from the input array's length and reused for
	 * later chunks.
	 */
	private byte[] transferBuffer = null;

	public FullStreamBuffer(Context context, Looper looper,
			PlayerListener listener, BufferManager bufferManager,
			StreamBuffer cache, boolean lpa, Track track, boolean playOffline) {
		super(context, looper, listener, bufferManager, cache, lpa, track,
				playOffline);

	}

	@Override
	protected String getName() {
		return "Full";
	}

	@Override
	protected int minBufferSize(long startTime) {
		
		if(this.isLpaMode() == true) {
	    	final long SECOND_MP3_BUFFERING_SIZE2 = 55000L;

            // In LPA mode the minimum is the bytes for the whole track or for 55 s, whichever is
            // smaller, so a 30 s track needs only its own 30 s of bytes.
            return Math.min(BitrateCalculator.bytesForMillis(track.getLength(), track.getBitrate()), BitrateCalculator.bytesForMillis(SECOND_MP3_BUFFERING_SIZE2, track.getBitrate()));
		}
		else {
			return super.minBufferSize(startTime);
		}
	}

	/**
	 * Returns the cached length from millisForBytes, 0 when a valid copy already exists, -1 when
	 * commit fails, and also 0 when an exception is thrown before the length is set.
	 */
	@Override
	protected int saveCacheStream(File source, int startPosition,
			boolean endFlag) {
		InputStream inputStream = null;
		ByteArrayOutputStream packetStream = null;
		boolean writeSuccess = false;
		int totalLength = 0;
		// An existing entry is skipped only when it is marked cached and is not the case of an
		// unencrypted copy while encryption is now enabled; in that case it is written again.
		CachedTrack cachedTrack = cacheManager.findCachedTrack(getTrack()
				.getStationId(), getTrack().getTrackId(),
				getTrack().getBitrate(), false);
		final boolean encryption = isCacheEnabled();

		if (cachedTrack != null && cachedTrack.getCached()) {
			CryptoFactory.Algorithm savedType = cachedTrack.getAlgorithm();
			boolean cryptoChanged = CryptoFactory.Algorithm.INVALID.equals(savedType)
					&& encryption;

			if (!cryptoChanged) {
				Logger.info(getLogTag(), "saveCacheStream",
						"already saved full stream");
				// 이전에 이미 저장되었음..
				cacheManager.releaseTrack(cachedTrack);
				// The handle from findCachedTrack is released here because this return bypasses
				// the finally block below.
				return 0;
			} else {
				Logger.error(getLogTag(), "saveCacheStream",
						"already saved full stream but crypto type is different");
			}
		}

		try {
			inputStream = new FileInputStream(source);
			packetStream = new ByteArrayOutputStream();

			// 암호화 모듈 로딩
			loadCrypto();
			readStreamToCache(cachedTrack, packetStream, inputStream);
			// The stored length is the duration derived from the in-memory byte count, which is
			// the encrypted size when a cipher is loaded.
			int streamLength = BitrateCalculator.millisForBytes(packetStream.size(),
					getTrack().getBitrate());

			Logger.info(getLogTag(), "saveCacheStream", "cache byte - "
					+ packetStream.size() + ", length - " + streamLength
					+ ", startTime - " + getPosition());

			CachedTrack newTrack = CachedTrack.createDefault(getTrack()
					.getStationId(), getTrack().getTrackId(), getTrack()
					.getBitrate(), false);

			// 길이는 기록 단계에 들어간 뒤에만 결과로 돌려준다
			totalLength = streamLength;
			writeSuccess = commitCache(newTrack, packetStream, totalLength, endFlag);

			if (!writeSuccess) {
				totalLength = -1;
			}
		} catch (Exception e) {
			// error on write file..
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				FileUtils.closeQuietly(inputStream);
			}

			if (packetStream != null) {
				FileUtils.closeQuietly(packetStream);
			}

			// Releasing in finally returns the looked-up entry on every path after the early
			// return, including exceptions.
			if (cachedTrack != null) {
				cacheManager.releaseTrack(cachedTrack);
			}
		}
		return totalLength;
	}

	protected int getChunkSize() {
		// 암호화 가 된 경우는 소량씩 읽어야 해당 블럭을 정상적으로 읽을 수 있다.
		return crypto != null ? crypto.getBufferSize() : 100 * 1024;
	}

	/**
	 * 파일을 읽어서 메모리로 전송
	 * @param cachedTrack
	 * @param packetStream
	 * @param input
	 * @throws IOException
	 */
	protected void readStreamToCache(CachedTrack cachedTrack,
			ByteArrayOutputStream packetStream, InputStream input)
			throws IOException {
		boolean ready = false;
		// 한번에 메모리로 올림.
		long fmaxCacheSize = getFileWritten();

		byte[] chunk = new byte[getChunkSize()];

		long totalRead = 0;
		long byteRead;

		while (!ready && (byteRead = input.read(chunk)) != -1) {
			totalRead += byteRead;
			// The last read is cut back so that the total equals the written count. For example,
			// with 250 bytes written and 100-byte reads, the third read keeps 50; with exactly 200
			// written, the loop runs once more and that read keeps 0.
			if (totalRead > fmaxCacheSize) {
				// 위 totalRead가 maxcache size를 넘어갔을 때는 넘어간게 전부 이 블락으로만 구성되었다고 가정하고 계산
				// 문제가 발생할시에는 이 계산결과가 틀렸을 수 있으니 크기가 0 일 때의 예외처리에 대해서 좀 더 신경써주면 좋습니다.
				byteRead = byteRead - (totalRead - fmaxCacheSize);
				ready = true;
			}

			writeCacheChunk(packetStream, chunk, (int) byteRead);
		}

		logMemoryInfo();
	}

	/**
	 * 메모리상에 있는 정보를 파일로 기록
	 * @param newTrack
	 * @param packetStream
	 * @param totalLength
	 * @param endFlag
	 * @return
	 */
	protected boolean commitCache(CachedTrack newTrack,
			ByteArrayOutputStream packetStream, int totalLength, boolean endFlag) {
		if (crypto != null) {
			newTrack.setAlgorithm(crypto.getAlgorithm());
		}

		newTrack.setPrimaryRange(0, 0);
		// The secondary range carries the duration in milliseconds and the byte size of the data
		// held in memory.
		newTrack.setSecondaryRange(totalLength, packetStream.size());
		newTrack.setReadOffset(progress.getReadPosition());
		// The entry is marked cached only when the download has finished, so a partial copy is
		// written but a later saveCacheStream will not skip it.
		newTrack.setCached(progress.isFinished());

		boolean writeSuccess = cacheManager.writeTrackData(newTrack,
				packetStream, 0, packetStream.size(), endFlag, false);

		return writeSuccess;
	}

	protected void writeCacheChunk(OutputStream output, byte[] input, int length)
			throws IOException {
		if (crypto != null) {
			if (transferBuffer == null) {
				// Sized from the input array rather than from length, so it fits any later chunk
				// from the same chunk array.
				transferBuffer = new byte[crypto.getOutputSize(input.length)];
			}

			int outputLength = crypto.encrypt(input, 0, transferBuffer, length);
			output.write(transferBuffer, 0, outputLength);
		} else {
			output.write(input, 0, length);
		}
	}

	/**
	 * 다운로드된 위치부터 Download를 요청
	 */
	@Override
	protected void requestChunk() {
		// The current song downloads at current-song priority, and any other buffer downloads at
		// prefetch priority.
		SongDownloadManager.SongPriority downloadPriority = (isCurrent()) ? SongDownloadManager.SongPriority.PRIORITY_CURRENT_SONG
				: SongDownloadManager.SongPriority.PRIORITY_PREFETCH_NEXTSONG;

		// MP3 일 때 최소로 downloading 되어야 하는 data 사이즈
	   	final int SECOND_MP3_BUFFERING_SIZE = 80000;
	   	final int SECOND_AAC_BUFFERING_SIZE = 38000;

	    // The request covers 80 s only for MP3 in LPA mode and 38 s otherwise, then it is
	    // converted to bytes at the track bitrate.
	    int requestSize = track.getCodec().equalsIgnoreCase("mp3")?
	    		(isLpaMode()?SECOND_MP3_BUFFERING_SIZE:SECOND_AAC_BUFFERING_SIZE):SECOND_AAC_BUFFERING_SIZE;

		// Tracks shorter than 38 s pass a length of 0, which is handed to requestChunkDownload
		// unchanged.
		if ((int) track.getLength() < SECOND_AAC_BUFFERING_SIZE) {
			requestSize = 0;
		}
        requestSize = BitrateCalculator.bytesForMillis(requestSize, track.getBitrate());

		// The range starts at the current download offset, so repeated calls continue where the
		// buffer stops.
		errorState.requestChunkDownload(track, downloadPriority,
				(int) getDownloadOffset(), requestSize);
	}

	/**
	 * FullBuffer 에서는 미리 다운로드해야 하는 시간이 더 짧다.
	 * @return
	 */
	@Override
	protected boolean shouldDownload(int hitTestInterval) {
		if (hitTestInterval <= 0) {
			Logger.error(getLogTag(), "hitMinimumAudioBuffer",
					"position is under 0. so return false");
			return false;
		}

		// Download starts when the remaining playable time falls to 55 s for MP3 in LPA mode, or
		// to 20 s otherwise. For example, 15,000 ms remaining in normal mode returns true.
		long hitTestBuffer = track.getCodec().equalsIgnoreCase("mp3") && isLpaMode() ? 55000
				: 20000;
		long remainTime = getRemainingTime();

		if (remainTime <= hitTestBuffer) {
			Logger.info(getLogTag(), "hitMinimumAudioBuffer",
					"hit minimum buffer!!");
			return true;
		}

		return false;
	}

	@Override
	protected void downloadFrom(long time) {
        int requestSize;
        // Only before 20 s of play is a nonzero length requested; later calls pass 0.
        if(this.getPosition() < 20000) {
            requestSize = BitrateCalculator.bytesForMillis(isLpaMode() ? 80000L : 38000L, track.getBitrate());
            // LPA 모드가 아니면 요청 위치만큼 줄여서 요청
            if (!isLpaMode()) {
            	// The argument, which is also the start offset of the request, is subtracted from
            	// the byte count, and the result is clamped at 0 below.
            	requestSize = (int) (requestSize - time);
            }
            if(requestSize < 0)
            	requestSize = 0;
        }
        else {
            requestSize = 0;
        }
        errorState.requestChunkDownload(track, SongDownloadManager.SongPriority.PRIORITY_CURRENT_SONG, (int) time,
                requestSize);
	}

	@Override
	protected BufferPosition createOnlineProgress() {
		return new BasePlaybackBuffer() {
			@Override
			public long adjustOffset(long time) {
				return time;
			}

			@Override
			public int getRemainingTime() {
				// Remaining time is the duration of the bytes written minus the position. For
				// example, bytes worth 20,000 ms with a position of 5,000 give 15,000.
				return BitrateCalculator.millisForBytes(getBytesWritten(),
						track.getBitrate()) - getPosition();
			}
		};
	}

	@Override
	protected int loadChunk(CachedTrack cachedTrack, PrefetchEntry record, long time) {
		int totalWritten = 0;
		InputStream inputStream = null;
		if (cachedTrack == null || cachedTrack.getFilePath() == null) {
			Logger.error(getLogTag(), "loadCacheStream", "no prefetch file!!");
		} else {
			Logger.startProfiling(getLogTag()+"loadCacheStream");
			try {
				// A downloaded track's head file is stored unencrypted (StreamCache.storeChunk; its
				// algorithm is that of the chunk files), so offline it is read as it is, as
				// PartialBuffer does.
				inputStream = offline ? new FileInputStream(cachedTrack.getFilePath()) : openStream(cachedTrack);

				int chunkSize = crypto != null ? crypto.getBufferSize()
						: 100 * 1024;

				byte[] buffer = new byte[chunkSize];

				Logger.startProfiling(getLogTag()+"prepare buffer stream");
				// skipToFrame consumes the stream's leading bytes up to a frame, and its count
				// starts the total.
				totalWritten = cache.skipToFrame(inputStream, this);
				Logger.endProfiling(getLogTag()+"prepare buffer stream", "totalWritten - " + totalWritten);
				int byteRead;

				Logger.startProfiling(getLogTag()+"read/write");
				while ((byteRead = inputStream.read(buffer)) != -1) {
					if (byteRead > 0) {
						// The last flag is false here, unlike in ChunkDownloadListener.onData,
						// which writes with true.
						writeData(buffer, 0, byteRead, false); 
					}
					totalWritten += byteRead;
					Logger.info(getLogTag(), "loadCacheStream", "totalWritten - " + totalWritten);
				}
				Logger.endProfiling(getLogTag()+"read/write", "done. totalWritte - " + totalWritten);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					FileUtils.closeQuietly(inputStream);
				}
			}
			Logger.endProfiling(getLogTag()+"loadCacheStream", "done");
		}
		return totalWritten;
	}

	@Override
	protected BufferPosition createOfflineProgress() {
		return new BasePlaybackBuffer() {
			@Override
			public long adjustOffset(long time) {
				return time;
			}

			@Override
			public int getRemainingTime() {
				// Same calculation as the online progress, so remaining time does not depend on
				// whether the data came from the network or from a file.
				return BitrateCalculator.millisForBytes(getBytesWritten(),
						track.getBitrate()) - getPosition();
			}
		};
	}
}
