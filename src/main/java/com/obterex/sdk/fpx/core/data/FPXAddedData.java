package com.obterex.sdk.fpx.core.data;

/**
 * 附加数据: null where unknown
 */
public class FPXAddedData {
    public Boolean isEuropeanUnion;
}
