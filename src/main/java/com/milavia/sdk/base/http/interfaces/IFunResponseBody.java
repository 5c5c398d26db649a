package com.milavia.sdk.base.http.interfaces;

import java.io.InputStream;

/**
 * The body of a {@link com.milavia.sdk.base.http.FunResponse}; it can be read more than once.
 */
public interface IFunResponseBody {

	long contentLength();

	String contentType();

	String string();

	byte[] bytes();

	InputStream byteStream();

	void close();
}
