/*
 * Receives one FPResult carrying a code, a message and SocialInfo data.
 */
package com.obterex.sdk.account.social;

import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.SocialInfo;

public interface AuthResultListener {
    void onResult(FPResult<SocialInfo> result);
}
