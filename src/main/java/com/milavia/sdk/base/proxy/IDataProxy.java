package com.milavia.sdk.base.proxy;

/**
 * Game and user data the base library may read; implemented by the core library.
 */
public interface IDataProxy {

	String getAccountId();

	String getRoleId();

	String getServerId();
}
