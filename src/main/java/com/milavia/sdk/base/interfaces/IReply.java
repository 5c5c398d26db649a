package com.milavia.sdk.base.interfaces;

import com.milavia.sdk.base.data.FunReply;

/**
 * Receives a {@link FunReply}.
 */
public interface IReply<T> {

	void onReply(FunReply<T> reply);
}
