package com.obterex.sdk.fpx.fpush;

/**
 * FunPushHelper's settings.
 */
class Config {
    /** The push server, config servers.push.domain. */
    String serverUrl;
}
