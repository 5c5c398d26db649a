package com.milavia.sdk.base.proxy;

/**
 * Holds the game and user data source that the core library sets for the base library.
 */
public final class DataProxy {

	private static IDataProxy sDataImpl;

	private DataProxy() { }

	public static void setDataImpl(IDataProxy impl) {
		sDataImpl = impl;
	}
}
