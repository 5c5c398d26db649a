package com.milavia.sdk.base.interfaces;

/**
 * A plain result callback.
 */
public interface ICommonCallback<T> {

	void callback(T t);
}
