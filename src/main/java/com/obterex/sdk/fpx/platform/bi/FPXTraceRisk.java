/*
 * Sends risk-trace events for payment and login steps through FPXLogAgent.traceRisk, each as a map
 * of named fields. Payment events share one trace id: payStart creates it from the device id and
 * current time, every later pay event carries it, and payEnd clears it after sending. Pay events
 * sent before payStart or after payEnd therefore carry an empty id. The public channel field is
 * copied into each pay event, and every send is wrapped so any Throwable is logged rather than
 * thrown to the caller.
 */
package com.obterex.sdk.fpx.platform.bi;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import java.util.HashMap;
import java.util.Map;

public class FPXTraceRisk {

    private FPXTraceRisk() {

    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and class
     * initialisation ensures this happens once.
     */
    private static class InstanceImpl {
        private static final FPXTraceRisk mInstance = new FPXTraceRisk();
    }

    public static FPXTraceRisk getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Empty until payStart, and empty again after payEnd.
     */
    private String payTraceId = "";
    public String channel = "";

    @Deprecated
    public void payStart(String productId) {
        // A new id is generated on every payStart, replacing any id left by a flow that never
        // reached payEnd.
        payTraceId = createTraceId();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("product_id", productId);
            params.put("trace_id", payTraceId);
            params.put("channel", channel);
            FPXLogAgent.getInstance().traceRisk("pay_start", params);
        } catch (Throwable e) {
            FunLog.e("FPXTraceRisk.payStart", e);
        }
    }

    @Deprecated
    public void payInit(String status, int errCode, String errMsg) {
        payBase("pay_init", status, errCode, errMsg, null);
    }

    @Deprecated
    public void payList(String status, int errCode, String errMsg, String url) {
        payBase("pay_list", status, errCode, errMsg, null, url);
    }

    @Deprecated
    public void payOrder(String status, int errCode, String errMsg, FpxOrderInfo info, String url) {
        payBase("pay_order", status, errCode, errMsg, info, url);
    }

    @Deprecated
    public void payPurchase(String status, int errCode, String errMsg, FpxOrderInfo info) {
        payBase("pay_purchase", status, errCode, errMsg, info);
    }

    @Deprecated
    public void payVerify(String status, int errCode, String errMsg, FpxOrderInfo info, String url) {
        payBase("pay_verify", status, errCode, errMsg, info, url);
    }

    @Deprecated
    public void payConsume(String status, int errCode, String errMsg, FpxOrderInfo info) {
        payBase("pay_consume", status, errCode, errMsg, info);
    }

    @Deprecated
    public void payEnd(String status, int errCode, String errMsg, FpxOrderInfo info) {
        // The id is cleared only after the end event is sent, so that event still carries it.
        payBase("pay_end", status, errCode, errMsg, info);
        payTraceId = "";
    }

    public void configServer(String status, int errCode, String errMsg) {
    }

    private void payBase(String event, String status, int errCode, String errMsg, FpxOrderInfo info) {
        payBase(event, status, errCode, errMsg, info, "");
    }

    /**
     * Error fields are added for any status other than exactly "success", including null or empty.
     * A null info is replaced by a new FpxOrderInfo, so the product and order fields are still
     * present with that object's default values. The url is added only when non-empty, so the
     * five-argument overload, which passes "", never sends one.
     */
    private void payBase(String event, String status, int errCode, String errMsg, FpxOrderInfo info, String url) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (!"success".equals(status)) {
                params.put("error_code", errCode);
                params.put("error_message", errMsg);
            }

            info = (info == null) ? new FpxOrderInfo() : info;
            if(!TextUtils.isEmpty(url)){
                params.put("url", url);
            }
            params.put("event", event);
            params.put("status", status);
            params.put("product_id", info.getProductId());
            params.put("order_id", info.getOrderId());
            params.put("product_amount", info.getAmount());
            params.put("product_currency", info.getCurrency());
            params.put("channel", channel);
            params.put("trace_id", payTraceId);
            FPXLogAgent.getInstance().traceRisk(event, params);
        } catch (Throwable e) {
            FunLog.e("FPXTraceRisk.payBase", e);
        }
    }

    /**
     * Hashes the device id followed by the epoch milliseconds; two calls in the same millisecond
     * on one device give the same id.
     */
    private String createTraceId() {
        return FunEncrypt.md5(DeviceUtils.getDeviceId() + System.currentTimeMillis());
    }

    /***************************************************************************************/
    /******************************以下是登录打点*****************************************/

    public void loginStart() {
        loginBase("login_start", "", 0, "");
    }

    public void loginPassportCheck(String status, int errCode, String errMsg) {
        loginBase("login_passport_check", status, errCode, errMsg);
    }

    public void loginCallback(String status, int errCode, String errMsg) {
        loginBase("login_callback", status, errCode, errMsg);
    }

    public void logOut(String status, int errCode, String errMsg) {
        loginBase("logout", status, errCode, errMsg);
    }

    public void sdkInit(String status, int errCode, String errMsg) {
        loginBase("sdk_init", status, errCode, errMsg);
    }

    /**
     * Uses the same error rule as payBase, but adds no order fields, channel or trace id.
     * loginStart passes an empty status, so its event carries error_code 0 and an empty
     * error_message while the status field is left out.
     */
    private void loginBase(String event, String status, int errCode, String errMsg) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (!"success".equals(status)) {
                params.put("error_code", errCode);
                params.put("error_message", errMsg);
            }

            params.put("event", event);
            if (!TextUtils.isEmpty(status)) {
                params.put("status", status);
            }
            FPXLogAgent.getInstance().traceRisk(event, params);
        } catch (Throwable e) {
            FunLog.e("FPXTraceRisk.loginBase", e);
        }
    }

}
