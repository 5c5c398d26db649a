/*
 * Each call returns a new, unfilled FPXDeviceData.
 */
package com.obterex.sdk.fpx.core.utils;

import com.obterex.sdk.fpx.core.data.FPXDeviceData;

/**
 * @deprecated com.milavia.sdk.base.utils.DeviceUtils holds the device information.
 */
@Deprecated
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static FPXDeviceData getDeviceInfo() {
        return new FPXDeviceData();
    }
}
