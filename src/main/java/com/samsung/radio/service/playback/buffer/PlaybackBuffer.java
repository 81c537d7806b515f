package com.samsung.radio.service.playback.buffer;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.playback.event.PlaybackState;

/**
 * API to implement buffering logic~
 *
 */
public interface PlaybackBuffer extends PlaybackState {

	/**
	 * track을 업데이트 함(다음 곡이 왔을 때 track 갱신)
	 * @param track
	 * @return true 면 track update 성공. 해당 track 이 활성화 되었으면 바로 activate 해야 함.
	 */
    boolean updateTrack(Track track);
    
    /**
     * 다음 곡이 준비되었으며, 제한시간내에 연주하기 위해 시간지연을 하도록 한다.
     * @param millis
     */
    void setScheduledTime(long millis);

    /**
     * 최대 버퍼사이즈 요청
     * @param bufferSize
     */
    void setController(BufferSizeProvider bufferSize);
    
	/**
	 * 활성화 상태 전환
	 */
	void activate();
	
	/**
	 * 현재 재생곡인지 여부 
	 * @return
	 */
	boolean isCurrent();

	/**
	 * polling 시작
	 */
	void schedulePoll();

	/**
	 * Request playback buffer to retry download and resume playback.<br/>
	 * To avoid playback stopped for buffering such a thing.<br/>
	 * If server url is expired, then request again.
	 * @param forceRetry true 이면 강제로 다시 다운로드
	 * @param scheduled 지연 시간
	 * @param resume 다운로드후 playback을 계속할건지 여부
	 * @param onlySkipMode 진행여부 
	 */
	void retry(boolean forceRetry, int scheduled, boolean resume, boolean onlySkipMode);

	/**
	 * 호출이 되어야 플레이빅 버퍼가 동작함-_-
	 * @param shouldPlay
	 * @param targetTime
	 * @param async
	 */
	void start2(boolean shouldPlay, long targetTime, boolean async);

	/**
	 * 해당 Playback 종료 요청
	 * @param wait 종료시 wait 가 필요한지
	 * @param scheduled 지연시간
	 */
	void requestRelease(boolean wait, boolean scheduled);


	/**
	 * playback buffer을 release 한다.
	 * @param releaseByUser 사용자에 의해 종료되었는지?
	 * @param async
	 * @param scheduled 지연시간
	 */
	void releaseWithOptions(boolean releaseByUser, boolean async,
			boolean scheduled);

	/**
	 * 일시 중지 요청
	 */
	void pausePlayer();

	/**
	 * 시작, 처음으로 seek
	 * @return
	 */
	boolean seekToFirst();
	
	/**
	 * 재생 요청
	 */
	void resume();
	
	/**
	 * Redeclared here to settle the same method inherited from PlaybackState.
	 */
	@Override
	Track getTrack();
	
	/**
	 * 오프라인 재생 모드 여부
	 * @return
	 */
	boolean isOffline();

	/**
	 * 에러상태에서 재생할 에러 파일 설정
	 */
	void setErrorStreamPath(String filePath);
	
	/**
	 * 남은 재생 가능 시간을 리턴
	 * @return
	 */
    int getRemainingTime();


	/**
	 * 재생 위치를 리턴
	 * @return
	 */
	@Override
	int getPosition();
    
    /**
     * Whether the player is buffering now.
     * @return
     */
    boolean isPlayerBuffering();

	/**
	 * Method to check whether it's deepListen playback or not.
	 *
	 * @return true for deep listen playback
	 */
	boolean isDeepListen();
	
	/**
	 * Half-played state of the track.
	 */
	boolean isHalfPlayed();

	boolean isFullStream();

	boolean isPlayerPlaying();

	boolean isNotReleased();

	boolean hasEnoughBuffer();

	void setSessionId(String sessionId);

}
