package com.milavia.sdk.base.exceptions;

import com.milavia.sdk.base.http.FunResponse;

/**
 * A failed HTTP request: a non-2xx status (the buffered response is kept), or a network / IO
 * error ({@link #httpCode()} == -1, no body).
 */
public class FunHttpException extends FunException {

	private final FunResponse mResponse;

	public FunHttpException(FunResponse response) {
		super(response.httpCode(), info(response));
		mResponse = response;
	}

	private static String info(FunResponse response) {
		return "[" + response.httpCode() + "] " + response.msg() + " " + response.url();
	}

	public int httpCode() {
		return mResponse.httpCode();
	}

	/** "[code] msg url" */
	public String httpInfo() {
		return getMessage();
	}

	/** The URL that was tried last. */
	public String url() {
		return mResponse.url();
	}

	/** The response body text, null when there is none (network error). */
	public String bodyString() {
		return mResponse.bodyString();
	}

	public FunResponse response() {
		return mResponse;
	}
}
