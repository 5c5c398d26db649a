package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPResult;

public interface FPEventCallBack<T> {
    void onSuccess(int code, FPResult<T> result);

    void onFail(int errorCode);

    /**
     * The flow ended in a view of its own (an error page): the caller closes its views.
     */
    void closeView();
}
