package com.obterex.sdk.fpx.notice;

/**
 * The notice backend's settings: the notice server (servers.notice.domain).
 */
public final class Config {
    public String noticeUrl;
}
