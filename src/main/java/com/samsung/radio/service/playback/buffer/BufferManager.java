package com.samsung.radio.service.playback.buffer;

/**
 * 버퍼매니저 API: the callbacks a playback buffer makes to its owner
 *
 */
public interface BufferManager {
	
	/**
	 * 다운로드 에러를 통지함
	 * @param errorCode
	 */
	void onBufferDownloadError(int errorCode);
	
	/**
	 * 버퍼가 갱신됨 (재생 준비 확인)
	 * @param buffer
	 */
	void onTrackReady(PlaybackBuffer buffer);

	/**
	 * buffer 에 지정된 시간(time)에 도달함
	 * @param time
	 * @param buffer
	 */
	void onBufferTimerEvent(long time, PlaybackBuffer buffer);
	
	/**
	 * listen mode(skip 가능 여부)가 바뀜
	 * @param buffer
	 */
	void onChangedSkipableMode(PlaybackBuffer buffer);

	/**
	 * buffer 에서 새 다운로드 URL 을 요청
	 * @param buffer
	 * @return 재시도를 하면 true
	 */
	boolean onDownloadUrlExpired(PlaybackBuffer buffer);
}
