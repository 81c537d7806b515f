package com.samsung.radio.service.playback.buffer;

/**
 * 버퍼매니저 API
 *
 */
public interface BufferManager {
	
	/**
	 * 버퍼용량을 지정함
	 * @param maxBuffers
	 */
	void setMaxBuffers(int maxBuffers);
	
	/**
	 * 버퍼 추가
	 * @param buffer
	 */
	void addBuffer(PlaybackBuffer buffer);

	/**
	 * time 이 current인 경우 buffer 를 추가함.<br/>
	 * time 만큼의 버퍼링 시간이 필요하다는 것을 의미. -_-
	 * @param time
	 * @param buffer
	 */
	void scheduleBuffer(long time, PlaybackBuffer buffer);
	
	/**
	 * 삭제
	 * @param buffer
	 */
	void removeBuffer(PlaybackBuffer buffer);

	/**
	 * buffer 에서 스마트 팝 관련 콜백을 요청
	 * @param buffer
	 * @return 이미 콜백이 요청되어 있는 상태면 false 리턴
	 */
	boolean requestCallback(PlaybackBuffer buffer);
}
