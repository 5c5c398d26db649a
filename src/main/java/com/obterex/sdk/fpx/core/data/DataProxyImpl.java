package com.obterex.sdk.fpx.core.data;

/**
 * The game and user data source (FPXData) that BaseWrapperManager hands the base library.
 */
public class DataProxyImpl {
}
