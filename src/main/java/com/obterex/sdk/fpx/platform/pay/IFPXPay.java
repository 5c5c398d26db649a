package com.obterex.sdk.fpx.platform.pay;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import java.util.List;

/**
 * The pay side of a platform plugin (the sdk_list entry of sdk_type ChannelUseTypeOnlyPay, or the
 * general one). PlatformWrapper hands it the product list after init, the game's role data and
 * each order it created; the plugin answers through PlatformTemplate.payCallback.
 */
public interface IFPXPay {

    /**
     * The pay channel's name, as the orders and pay events carry it.
     */
    String payChannel();

    /**
     * Whether a failed pay shows the pay-failure view (extr "sdk_show_pay_fail_tips").
     */
    boolean showPayFailTips();

    /**
     * Completes the products with the store's prices; the callback gets the same list.
     */
    void initProductList(List<FPXProductData> products, ICommonCallback<List<FPXProductData>> callback);

    void enterGame(FPXGameData gameData);

    void pay(FpxOrderInfo orderInfo);
}
