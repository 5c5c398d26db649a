package com.obterex.sdk.fpx.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.pay.IFPXPay;
import com.obterex.sdk.fpx.platform.view.PlatformPayErrorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * 平台插件模版: a login and/or pay plugin of the platform module, picked from sdk_list by
 * PlatformDistribution. The account functions answer nothing here; a plugin overrides those it
 * serves.
 */
public abstract class PlatformTemplate extends WrapperLifecycleTemplate {

    /**
     * The plugin's "extr" object from its sdk_list entry, never null once attached.
     */
    protected JSONObject mExtrConfig = new JSONObject();

    public boolean attachBaseContext(Context context, JSONObject config) {
        JSONObject extr = config == null ? null : config.optJSONObject("extr");
        mExtrConfig = extr == null ? new JSONObject() : extr;
        return true;
    }

    /**
     * @deprecated use attachBaseContext(Context, JSONObject)
     */
    @Deprecated
    public void attachBaseContext(Context context, String config) {
        attachBaseContext(context, JsonUtils.parseObject(config));
    }

    public void appOnCreate(Context context) {
    }

    public void init() {
        FunLog.d("PlatformTemplate.init: {0} v{1}", getPlatformName(), getPlatformVersion());
    }

    public void login(Map<String, Object> params) {
        notSupported("login");
    }

    public void bind(Map<String, Object> params) {
        notSupported("bind");
    }

    public void unbind(Map<String, Object> params) {
        notSupported("unbind");
    }

    public String getAccountInfo(Map<String, Object> params) {
        notSupported("getAccountInfo");
        return "";
    }

    public boolean hasUserCenter(Map<String, Object> params) {
        return false;
    }

    public void logout() {
        notSupported("logout");
    }

    public void exit() {
        notSupported("exit");
    }

    public void openUserCenter(Map<String, Object> params) {
        notSupported("openUserCenter");
    }

    public void getStoreGrade(Map<String, Object> params) {
        notSupported("getStoreGrade");
    }

    public boolean openStoreEnable(Map<String, Object> params) {
        return false;
    }

    public void openStore(Map<String, Object> params) {
        FunLog.d("PlatformTemplate.openStore: {0}", getPlatformName());
    }

    public void startNewGame(Map<String, Object> params) {
        notSupported("startNewGame");
    }

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();

    /**
     * The game's activity (the billing sheets open over it).
     */
    protected Activity getActivity() {
        return ActivityStackManager.getInstance().getGameActivity();
    }

    /**
     * True while no account is logged in.
     */
    protected boolean checkNotLogin() {
        return TextUtils.isEmpty(FPXData.getInstance().getUserData().accountId);
    }

    protected void payCallback(int code, String msg, JSONObject data) {
        payCallback(code, msg, data, null, false);
    }

    protected void payCallback(int code, String msg, JSONObject data, boolean historyOrder) {
        payCallback(code, msg, data, null, historyOrder);
    }

    protected void payCallback(int code, String msg, JSONObject data, FpxOrderInfo order) {
        payCallback(code, msg, data, order, false);
    }

    /**
     * ("platform","pay",code,msg,data), data defaulting to the order's JSON. A failed pay that
     * the player is making (not a cancel, not an earlier purchase found again) shows the
     * pay-failure view when the plugin wants it.
     */
    protected void payCallback(int code, String msg, JSONObject data, FpxOrderInfo order, boolean historyOrder) {
        if (data == null && order != null) {
            data = order.toJObject();
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform", "pay", code, msg, data);
        if (code != 1 && code != 10303 && !historyOrder
                && this instanceof IFPXPay && ((IFPXPay) this).showPayFailTips()) {
            PlatformPayErrorView.showView(msg);
        }
    }

    private void notSupported(String func) {
        FunLog.w("PlatformTemplate.{0}: not supported by {1}", func, getPlatformName());
    }
}
