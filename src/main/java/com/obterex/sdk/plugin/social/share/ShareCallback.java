package com.obterex.sdk.plugin.social.share;

public interface ShareCallback {
    /**
     * @param code a Constant.ErrCode
     */
    void callback(int code, String msg);
}
