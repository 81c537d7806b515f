package com.samsung.radio.net.request;

import com.samsung.radio.net.request2.ApiListener;

/**
 * Abstraction of Request using Body Part.
 *
 * @param <SuccessResult> Result Object Type
 */
public abstract class BodyRequest<SuccessResult> extends BaseApiRequest<Object> {
	
	public BodyRequest(int apiType, int targetId, ApiListener callback) {
		super(apiType, targetId, callback);
	}

	/**
	 * The result is the URL and body pair, not a parsed response.
	 */
	@Override
	public Object getResult() {
		return getUrlAndBody();
	}

	@Override
	public int getHttpMethod() {
		return 1;
	}

	/**
	 * getUrlAndBody 요청 Uri 와 바디 생성
	 * 
	 * @return String[] String[0]은 요청할 URL String[1]은 body
	 */
	protected abstract String[] getUrlAndBody();
}
