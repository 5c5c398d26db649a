package com.obterex.sdk.funpay;

import java.util.Map;

import org.json.JSONArray;

/**
 * A code of -1 means the response had no code, -2 means it could not be parsed, and -3 means the
 * request failed.
 */
public interface FunPayCallback {

    /**
     * @param code 0 表示成功
     * @param msg  结果信息
     * @param list 商品列表，失败时为 null
     */
    void onGetProductList(int code, String msg, JSONArray list);

    /**
     * @param event_name 事件名称
     * @param event_data 事件参数
     */
    void onEagleBi(String event_name, Map<String, Object> event_data);
}
