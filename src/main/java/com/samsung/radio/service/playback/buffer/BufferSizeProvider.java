package com.samsung.radio.service.playback.buffer;

/**
 * 최대 버퍼 사이즈
 *
 */
public interface BufferSizeProvider {

	/**
	 * 최대 버퍼 사이즈 리턴
	 * @return
	 */
	int getBufferSize();
}
