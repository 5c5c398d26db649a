package com.obterex.sdk.fpx.core.data;

/**
 * 设备数据 (deprecated: FPXData.getDeviceDataNew gives DeviceUtils.FPDeviceInfo)
 */
@Deprecated
public class FPXDeviceData {
}
