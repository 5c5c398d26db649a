package com.milavia.sdk.base.proxy;

/**
 * Where the core library hands the base library its game and user data source; nothing in the
 * base library reads it yet.
 */
public final class DataProxy {

	private DataProxy() { }

	public static void setDataImpl(Object impl) {
	}
}
