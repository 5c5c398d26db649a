/*
 * Carries the code, msg and data of an FPResult plus a ReplayRunnable, so a caller gets the same
 * result together with an action that can rerun it.
 */
package com.obterex.sdk.account.bean;

import com.obterex.sdk.account.callback.ReplayRunnable;

import org.json.JSONObject;

/**
 * 类FPReplyResult的实现描述：重放返回
 */
public class FPReplyResult<T> extends FPResult<T> {

    public ReplayRunnable<JSONObject> replay;

    public FPReplyResult(FPResult<T> fpResult, ReplayRunnable<JSONObject> replayAction) {
        this.code = fpResult.code;
        this.msg = fpResult.msg;
        this.data = fpResult.data;
        this.replay = replayAction;
    }

    /**
     * Returns this so the call can be chained.
     */
    public FPReplyResult<T> setReplay(ReplayRunnable<JSONObject> replay) {
        this.replay = replay;
        return this;
    }
}
