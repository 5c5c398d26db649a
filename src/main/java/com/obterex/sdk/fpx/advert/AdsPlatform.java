package com.obterex.sdk.fpx.advert;

/**
 * 广告/归因平台: the platform an advert plugin stands for, where it names one.
 */
public enum AdsPlatform {
    AppsFlyer,
    Unity
}
