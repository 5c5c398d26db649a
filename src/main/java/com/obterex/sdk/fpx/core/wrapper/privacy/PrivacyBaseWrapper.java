package com.obterex.sdk.fpx.core.wrapper.privacy;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import org.json.JSONObject;

/**
 * 隐私模块 ("privacy"): the player's consent comes before every other module's init.
 */
public abstract class PrivacyBaseWrapper extends BaseCoreWrapper {
    public abstract void init(JSONObject params, OnPrivacyWrapperListener listener);
}
