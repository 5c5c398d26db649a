package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;

/**
 * An interceptor that replaces the body bytes (e.g. decrypts them). Responses with httpCode -1
 * are passed on without a body; if {@link #handleBodyBytes} fails, the new body is empty.
 * {@code bodyContentLength()} stays the size received on the wire.
 */
public abstract class FunResponseInterceptor implements IFunResponseInterceptor {

	public FunResponseInterceptor() { }

	/** The new body bytes for the response. */
	protected abstract byte[] handleBodyBytes(FunResponse oldResponse);

	@Override
	public FunResponse handleResponse(FunResponse oldResponse) {
		FunResponse.Builder builder = new FunResponse.Builder()
				.request(oldResponse.request())
				.httpCode(oldResponse.httpCode())
				.msg(oldResponse.msg());
		if (oldResponse.httpCode() == -1) return builder.build();

		byte[] newBytes = null;
		try {
			newBytes = handleBodyBytes(oldResponse);
		} catch (Exception e) {
			FunLog.w("[FunResponseInterceptor|handleResponse] handleBodyBytes failed, {0}", oldResponse, e);
		}
		return builder.body(new FunResponse.BytesBody(oldResponse.bodyContentType(), oldResponse.bodyContentLength(),
				newBytes == null ? new byte[0] : newBytes)).build();
	}
}
