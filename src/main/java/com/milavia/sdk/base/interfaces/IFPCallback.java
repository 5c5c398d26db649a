package com.milavia.sdk.base.interfaces;

import com.milavia.sdk.base.exceptions.FunException;

/**
 * Success with data, or failure with a code and the cause.
 */
public interface IFPCallback<T, E> {

	void onSuccess(T data);

	void onFail(E code, FunException e);
}
