package com.obterex.sdk.fpx.platform.info.account;

/**
 * A passport login to verify with the FPX account server: the passport user id and its session
 * key.
 */
public class AccountInfo {
    public String userId;
    public String token;
}
