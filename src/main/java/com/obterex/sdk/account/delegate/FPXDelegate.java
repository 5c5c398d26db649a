package com.obterex.sdk.account.delegate;

import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.RiskCallback;

import java.util.Map;

/**
 * CallbackManager holds a single delegate; a later attachFPXDelegate call replaces the earlier
 * one.
 */
public interface FPXDelegate {

    interface FPXDelegateCallback {
        /**
         * The params map goes with the continue decision to the caller.
         */
        void onResult(boolean isContinue, Map<String, String> params);
    }

    /**
     * @param type   type
     * @param uuid   uuid
     * @param fpxUserData FPXUserData
     * @param callback ApiCallback
     * @param riskCallback RiskCallback
     */
    void fpxVerify(int type, String uuid, FPXUserData fpxUserData, ApiCallback<FPXUserData> callback, RiskCallback riskCallback);

    /**
     * @param fpxUserData fpxUserData
     */
    void onNewUser(FPXUserData fpxUserData);


    /**
     * @param fpxUserData FPXUserData
     */
    void upUserData(FPXUserData fpxUserData);
}
