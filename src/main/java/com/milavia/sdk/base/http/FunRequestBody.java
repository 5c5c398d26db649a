package com.milavia.sdk.base.http;

import java.nio.charset.StandardCharsets;

/**
 * A request body: content type plus the bytes to send.
 */
public class FunRequestBody {

	private final String mContentType;
	private final byte[] mBytes;

	private FunRequestBody(String contentType, byte[] bytes) {
		mContentType = contentType;
		mBytes = bytes;
	}

	/** A JSON body, UTF-8 encoded. A null text gives an empty body. */
	public static FunRequestBody createJsonBody(String json) {
		byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
		return new FunRequestBody("application/json; charset=UTF-8", bytes);
	}

	public long contentLength() {
		return mBytes.length;
	}

	public String contentType() {
		return mContentType;
	}

	public byte[] bytes() {
		return mBytes;
	}
}
