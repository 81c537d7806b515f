package com.samsung.radio.service.playback.buffer;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchEntry;

/**
 * Tracking track downloade and play position.
 * <br/>
 *
 * 다운로드 시간과 재생시간을 트랙킹
 */
public interface BufferPosition {

	/**
	 * Current playback position.
	 */
	public int getPosition();
	public long getBytesDownloaded();

	/**
	 * Bytes written to the file so far.
	 * @return
	 */
	public long getBytesWritten();
	
	/**
	 * Reset Buffer Posiiton. 
	 * @param offset byte offset
	 */
	public void setOffset(int offset);

	/**
	 * Byte offset last set through setOffset.
	 */
	public int getOffset();

	/**
	 * 다운로드 완료 여부
	 * @param finished
	 */
	public void setFinished(boolean finished);
	public boolean isFinished();

	/**
	 * 전체 곡의 재생시간
	 * @param totalTime
	 */
	public void setTotalTime(long totalTime);

	/**
	 * Byte offset up to which the track has been downloaded.
	 * @return
	 */
	public long getDownloadOffset();
	/**
	 * Adds length bytes to the count written to the file.
	 * @param length
	 */
	public void addBytesWritten(int length);
	public void addBytesDownloaded(int bytesDownloaded);

	public void setTrack(Track track);
	
	/**
	 * to position
	 * @param currentTime
	 * @return
	 */
	public long adjustOffset(long currentTime);

    /**
     * Time still left to play.
     */
    public int getRemainingTime();

    public long getReadPosition();

    /**
     * Refreshes this position from a cached track and its prefetch entry.
     */
    public void updateFromStream(CachedTrack cachedTrack, PrefetchEntry record);
}
