package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

/**
 * Called on every raw response (also on httpCode -1, which has no body) before success or
 * failure is decided; the returned response is what the callback sees.
 */
public interface IFunResponseInterceptor {

	FunResponse handleResponse(FunResponse oldResponse);
}
