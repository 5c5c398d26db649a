package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * Result of {@link com.milavia.sdk.base.http.helper.FunHttpHelper#send}: exactly one of the two
 * methods is called.
 */
public interface FunCallback {

	/** HTTP 2xx. */
	void onResponse(FunResponse response);

	/** Any other status (the response is in the exception), or -1 for a network / IO error. */
	void onFailure(FunHttpException e);
}
