/*
 * Downloads byte ranges of one track for one playback buffer and writes the received bytes into
 * that buffer. requestChunkDownload submits a SongDownloadItem to the shared Downloader with this
 * object as listener. When the track URL is null or expired, it stores the range and asks the
 * BufferManager for a new URL instead, and retryPendingDownload submits that stored range once a
 * URL exists. The downloader then calls onData to stream the bytes in, or onError, which either
 * retries from the buffer's current download offset, schedules polling or pauses the player. The
 * downloading flag lets only one request be in flight per listener, and the listener clears it
 * when a stream ends, is cancelled or fails.
 */
package com.samsung.radio.service.playback.buffer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.model.Track;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.platform.download.DownloadListener;
import com.samsung.radio.platform.download.Downloader;
import com.samsung.radio.platform.download.Downloader.Priority;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.manager.pizza.SongDownloadManager;
import com.samsung.radio.service.manager.pizza.SongDownloadManager.SongDownloadItem;
import com.samsung.radio.service.util.BitrateCalculator;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;

import java.io.IOException;
import java.io.InputStream;

/**
 * 데이터를 Chunk(1~n) 단위로 다운로드만 한다.
 * 
 * Chunk 단위 다운로드를 다루는 클래스 
 *
 */
public class ChunkDownloadListener implements DownloadListener<SongDownloadItem>  {

	/**
	 * Buffer that receives the downloaded bytes and that errors are reported back to (pausePlayer,
	 * schedulePolling, downloadFrom).
	 */
	private AbsPlaybackBuffer	buffer	= null;
	private BufferManager	bufferManager	= null;
	
	/**
	 * Taken from ManagerRegistry once in the constructor; if it is null, requestChunkDownload
	 * never submits and returns false.
	 */
	protected Downloader<SongDownloadItem> downloadManager  = null;
	
	/**
	 * True from submit until onData finishes, onCancelled or onError; while set, further
	 * requestChunkDownload calls return true without submitting.
	 */
	private boolean downloading = false;
	/**
	 * Set when a request found no usable URL; the range and priority below are kept for
	 * retryPendingDownload to replay.
	 */
	private boolean waitingForUrl = false;
	private Priority priority = SongDownloadManager.SongPriority.PRIORITY_CURRENT_SONG;
	private int pendingOffset = 0;
	private int pendingLength = 0;
	/**
	 * Consecutive errors while the network is up; the third one sets failed. It is cleared by
	 * setFailed, resetErrorCount or a network drop.
	 */
	private int errorCount = 0;
	/**
	 * Errors counted after failed is set; together with lastErrorTime it decides between polling
	 * and pausing, and it is reset to 0 when the player is paused.
	 */
	private int errorRetryCount = 0;
	
	private long lastErrorTime = 0;
	//Option - whether download has been failed or not
    private boolean failed = false;
    // 마지막 에러번호
    private int lastErrorCode = 0;
	/**
	 * Keeps onDownloadUrlExpired to one call per wait: it is set from the manager's answer, so a
	 * false answer lets the next request ask again, and retryPendingDownload clears it.
	 */
	private boolean callbackRequested = false;
    /**
     * Checked on every read in onData so that a release stops writing into the buffer mid-stream.
     */
    private boolean released  = false;

	/**
	 * ChunkDownloadListener 생성자
	 * 
	 * @param buffer Playback Buffer
	 * @param bufferMgr : buffer Manager
	 */
	public ChunkDownloadListener(AbsPlaybackBuffer buffer, BufferManager  bufferMgr) {
		this.downloadManager = ManagerRegistry.getDownloadManager();
		
		this.buffer = buffer;
		this.bufferManager = bufferMgr;
	}
	
	public String getLogTag() {
		return buffer.getLogTag();
	}

	/**
     * to check if download is failed.
     * @return
     */
    public boolean isFailed() {
        return failed;
    }

    /**
     * set download as a failed status
     * @param failed
     */
    public void setFailed(boolean failed){
        this.failed = failed;
        // Clearing errorCount here means a listener re-enabled with setFailed(false) needs three
        // new errors before it fails again.
        errorCount = 0;
    }
	
	/**
	 * to reset error count
	 */
	public void resetErrorCount(){
	 	errorCount = 0; 
	}

    /**
     * 마지막 에러번호를 받습니다.
     * @return errno
     */
    public int getLastErrorCode() {
        return lastErrorCode;
    }
	
	/**
	 * Url이 필요한지? 여부 
	 * @return
	 */
	public boolean isWaitingForUrl() {
		return waitingForUrl;
	}
	
	/**
	 * 마킹
	 */
	public void markReleased() {
	 	released  = true;	
	}
	
	/**
	 * Retry pending download.
	 * if track isn't available just return false and next request will be entered 
	 * @param track : track to download
	 * @return: return false if track isn't available
	 */
	public boolean retryPendingDownload(Track track) {		
		// Cleared first so that, if the replayed request still finds the URL expired, the manager
		// is asked again.
		callbackRequested = false;		
		if (waitingForUrl == true) {
		  // Returns false only in this case; when no URL was awaited there is nothing to replay
		  // and the result is true.
		  if (track.getAudioUrl() == null) {
            Logger.info(getLogTag(), "retryPendingDownload", "update track url is null!!. still waiting from valid url");
            return false;
          }
          waitingForUrl = false;
          Logger.info(getLogTag(), "retryPendingDownload", "we got url. so download again");
          requestChunkDownload(track, priority, pendingOffset, pendingLength);
		}
		
		return true;
	}
	
	/**
	 * to download from server with specified offset position.
	 * @param track
	 * @param priority
	 * @param from
	 * @param length
	 */
	public synchronized boolean requestChunkDownload(Track track, Priority priority, int from, int length) {	    
	    // Each guard logs and falls through to return false, so callers get false for a null
	    // track, a failed listener, a released buffer or a missing URL.
	    if (track == null) {
	        Logger.error(getLogTag(), "requestChunkDownload", "mTrack is null!!! ");
	    } else if(failed) {
	        Logger.error(getLogTag(), "requestChunkDownload", "retry count exceed!!");
	    } else if (!buffer.isNotReleased()) {
	        Logger.error(getLogTag(), "requestChunkDownload", "this instance are already released!");
        } else {
            String audioUrl = track.getAudioUrl();
            Logger.info(getLogTag(),"requestChunkDownloadExp" , "DB  EXP : " + track.getAudioExpiredTime());
            // An expired URL is handled like a missing one: nothing is downloaded, and the range
            // waits for retryPendingDownload.
            if(audioUrl == null || track.isUrlExpired()){
                Logger.error(getLogTag(), "requestChunkDownload", "url is null!! or expired!!");
                if (audioUrl != null && getLogTag() != null) {
                    Logger.trace(getLogTag(), "requestChunkDownload", "url - " + audioUrl);
                }
                waitingForUrl = true;
                this.priority = priority;
                this.pendingOffset = from;
                this.pendingLength = length;

                if (bufferManager != null) {
                    if (!callbackRequested) {
                        // The manager's answer is kept, so a true answer suppresses further calls
                        // until retryPendingDownload resets the flag.
                        callbackRequested = bufferManager.onDownloadUrlExpired(buffer);
                    }
                } else {
                    Logger.error(getLogTag(), "requestChunkDownload", "no callback!! so can't play it");
                }

            }else{
                if (downloadManager != null) {
                    if (!downloading) {

                        downloading = true;

                        SongDownloadItem downloadItem = SongDownloadItem.fromTrack(track, from, length);
                        // This listener is passed to submit, so onStart, onData, onError and the
                        // other callbacks below report on this request.
                        downloadManager.submit(downloadItem, priority, this);
                        Logger.debug(getLogTag(), "requestChunkDownload", "request download. offset - " + from + ", length - " +  length);
                    } else {
                        Logger.debug(getLogTag(), "requestChunkDownload", "maybe some chunk downloading already requested. so waiting for download done");
                    }

                    // True means the range was submitted now or an earlier request is still
                    // running; in the latter case this range is not queued.
                    return true;
                }
            }
        }

	    return false;
	}
	
	/** 
	 * @param item DownloadItem 
	 */
	@Override
	public void onStart(SongDownloadItem item) {

		Logger.info(getLogTag(), "onDownloadStarted", "");
	}

	@Override
	public void onData(SongDownloadItem item, InputStream stream) throws IOException {
		
		Logger.info(getLogTag(), "onChunkDownloaded", "start");

		// The downloaded byte array below is also named buffer, so the playback buffer is reached
		// through this.buffer inside this method.
		Track track = buffer.getTrack();
		
		// The size reported by the server gives both the expected duration and the end test for
		// the finished flag.
		int totalSize = item.getServerLength();
		int durationMillis = BitrateCalculator.millisForBytes(totalSize, track.getBitrate());

		int bufferSize = 100 * 1024;
		byte[] buffer = new byte[bufferSize];

		int downloadChunkSize = 0;
		int cycleCount = 0;
		long startTime = System.currentTimeMillis();
		long onGoingTime = 0;
		boolean isAudioQualityShown = false;
		// Read once, so the speed check follows whether the buffer was current when the stream
		// began.
		boolean isCurrent = this.buffer.isCurrent();	 

		try {
			int byteRead;
			while ((byteRead = stream.read(buffer)) != -1) {
				// On release the method returns at once, without the finish, duration and
				// downloading updates further down.
				if (!released && this.buffer.isNotReleased()) {
					this.buffer.writeData(buffer, 0, byteRead, true);
					downloadChunkSize += byteRead;
					cycleCount++;

                    // The quality list and the saved quality index are read again on every loop
                    // pass.
                    AudioQuality[] mAudioQualities = MusicRadioFeature.getInstance().getAudioQualities();
                    int audioQualityIndex = PreferencesHelper.getInt("com.samsung.radio.settings.audioquality.index", 0);
                    // The speed check runs only when more than one quality exists, the chosen
                    // quality's bitrate differs from the first entry's, the buffer is current, and
                    // only on every 15th read.
                    if ((mAudioQualities.length > 1)
                            && (mAudioQualities[1].getBitrate() != null)
                            && (mAudioQualities[audioQualityIndex].getBitrateKbps() != mAudioQualities[0].getBitrateKbps())
                            && ((cycleCount % 15 == 0)
                            && isCurrent)) {
						onGoingTime = System.currentTimeMillis();
						Logger.info(getLogTag(), "onChunkDownloaded", "downloadChunkSize is " + downloadChunkSize);
						Logger.info(getLogTag(), "onChunkDownloaded", "startTime is " + startTime + " onGoingTime is " + onGoingTime);
						// Bytes per millisecond, which is about KB/s. Less than 1 ms elapsed is
						// counted as 1 ms.
						int	 speed = downloadChunkSize / (int) Math.max(1L, onGoingTime - startTime);
						Logger.info(getLogTag(), "onChunkDownloaded", "download speed is " + speed );						
						int indexBitrate = mAudioQualities[audioQualityIndex].getBitrateKbps();

						// The threshold converts the chosen kbps to bytes per ms and adds 1; at
						// 320 kbps it is 41, so a speed of 38 shows the notice.
						// isAudioQualityShown limits the notice to once per onData call.
						if ((speed < (indexBitrate/8 + 1)) && (!isAudioQualityShown) && (indexBitrate != mAudioQualities[0].getBitrateKbps())) { // 20.44 KB/s (163Kbps=20.375KB)
							showAudioQualityChange();
							isAudioQualityShown = true;
						}
					}
				} else {
					Logger.info(getLogTag(), "onChunkDownloaded", "release is called while downloading so stop download!!");
					return;
				}	
			}
                
			Logger.info(getLogTag(), "onChunkDownloaded", "last read chunk - " + byteRead);

			this.buffer.pokePlay(false);
			
			Logger.info(getLogTag(), "onChunkDownloaded", "written - "	+ this.buffer.getDownloadOffset() + ", total - " + totalSize + ", lastChunk - " + item.isLastChunk());

			// Finished when the download offset reaches the server size minus one, or the item is
			// the last chunk. With a size of 5,000,000, an offset of 4,999,999 already counts.
			if (this.buffer.getDownloadOffset() >= totalSize - 1
					|| item.isLastChunk()) {
				this.buffer.getProgress().setFinished(true);
				Logger.info(getLogTag(), "onChunkDownloaded",
						"track is fully downloaded");
			} else {
				Logger.info(getLogTag(), "onChunkDownloaded",
						"track is NOT fully downloaded!!");
			}

			// When the duration derived from the server size differs by more than one second from
			// the track's length, the track and the station track table are updated to the derived
			// value.
			if (durationMillis > 0
					&& Math.abs(track.getLength() - durationMillis) > 1000) {
				Logger.info(getLogTag(), "onChunkDownloaded", "exp dudration - "
						+ durationMillis + ", duration - " + track.getLength());
				track.setLength(durationMillis);
				StationTrackTable.getInstance().updateDuration(track);
			}

			downloading = false;

			Logger.info(getLogTag(), "onChunkDownloaded", "end");
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after printing, so the downloader still sees the failure; downloading stays
			// set on this path.
			throw e;
		}
	}

	// ask the UI to show the audio quality change notice
	private void showAudioQualityChange() {
    	 // An ACTION_ATTACH_DATA broadcast with a UI update category and a radio: URI that names
    	 // the audio quality change page.
    	 Intent showIntent = new Intent();
         showIntent.setAction(Intent.ACTION_ATTACH_DATA);
         showIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
         showIntent.setData(Uri.parse("radio://com.samsung.radio.main-page/change_audioquality"));
         Context context = MusicRadioApp.getAppContext().getApplicationContext();
		 BroadcastHelper.sendWithFlags(context, showIntent);
    }

	/**
	 *   
	 * @param item DownloadItem 
	 */
	@Override
	public void onCancelled(SongDownloadItem item) {
		
		Logger.info(getLogTag(), "onDownloadCancel", "");
		// Only the in-flight flag is cleared; the error counters and the pending range stay as
		// they are.
		downloading = false;
	}

	@Override
	public void onPreempted(SongDownloadItem item) {
		Logger.info(getLogTag(), "onDownloadPaused", "");
	}

	@Override
	public void onError(SongDownloadItem item, int errorCode) {
	    Logger.error(getLogTag(), "onDownloadError", "error - " + errorCode);
        // Kept even when the network is down, so getLastErrorCode reports the latest code in every
        // case.
        lastErrorCode = errorCode;
        if( NetworkUtils.isNetworkAvailable() ){
    		errorCount++;
    		
    		// The first two errors retry immediately from the buffer's current download offset;
    		// the third one sets failed, which makes requestChunkDownload refuse until
    		// setFailed(false).
    		if (errorCount > 2) {
    			failed = true;
    		}
    		
    		downloading = false;
    		if (failed == true) {
	        // over 3 retries in 30sec, or over 5 retries: pause the player, otherwise poll
	        if (errorRetryCount == 0) {
	          lastErrorTime = ServerTime.getDeviceGmtMillis();
	        }
	        errorRetryCount++;
	        if ( (errorRetryCount > 3 && ServerTime.getDeviceGmtMillis() - lastErrorTime < 30*1000) 
	             || errorRetryCount > 5 ) {	          
    		  buffer.pausePlayer();
	            errorRetryCount = 0;
	        } else {
	            buffer.schedulePolling();
	        }
	      }  else {
    		  buffer.downloadFrom(buffer.getDownloadOffset());
	      }
        } else {
          // A network drop marks the listener failed but clears errorCount, and it schedules
          // polling rather than counting toward the retry window.
          failed = true;
          downloading = false;
          errorCount = 0;
          buffer.schedulePolling();
          Logger.error(getLogTag(), "onDownloadError", "NWSTATUS DownloadError as NW is dropped, need to resume download when NW gets back");
        }
	}


}
