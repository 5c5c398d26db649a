/*
 * Public entry point that forwards each call to one shared FunPayInternal, which keeps the config
 * and callback. Call init first, because getProductList and pay do nothing until an init succeeds.
 */
package com.obterex.sdk.funpay;

import com.milavia.sdk.base.utils.thread.ThreadUtil;

public class FunPay {

    public static final String TAG = "FunPay";
    private FunPayInternal mFunPayInternal = new FunPayInternal();

    /**
     * The holder class delays creating the singleton until getInstance first runs, and class
     * initialisation creates it only once.
     */
    private static final class Holder {
        public static final FunPay sInstance = new FunPay();
    }

    private FunPay() {
    }

    public static FunPay getInstance() {
        return Holder.sInstance;
    }

    /**
     * 初始化
     */
    public void init(Config config, FunPayCallback funPayCallback) {
        mFunPayInternal.init(config, funPayCallback);
    }

    public FunPayInternal getFunPayInternal() {
        return mFunPayInternal;
    }

    /**
     * 拉取商品列表
     */
    public void getProductList() {
        mFunPayInternal.getProductList();
    }

    /**
     * 拉起webview支付页面
     *
     * @param oid    3rd工程订单号
     * @param tc     透传参数
     */
    public void pay(String openId, String oid, String tc) {
        // Posted to the UI thread because pay builds and shows a view.
        ThreadUtil.runOnUI(() -> mFunPayInternal.pay(openId, oid, tc));
    }

}
