/*
 * Holds one purchase order, both as a row of the order_history table through the @Table and
 * @Column annotations and as an in-memory carrier for channel data. Fields are set through plain
 * setters or directly, since most are public. The JSON fields, fpxProduct, isUsed and otherMap
 * carry no @Column and are not declared columns. otherMap gathers free-form key-value data through
 * putOtherMap, and toJObject packs the product id, order id, extra data, amount and that map into
 * a JSONObject. No method validates or links fields, so callers must fill each one they need.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.annotation.Table;
import com.obterex.sdk.fpx.core.data.FPXProductData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Table(name = "order_history")
public final class FpxOrderInfo {
    @Column(name = "id", autoGen = true, isId = true, property = "NOT NULL")
    private int id;
    @Column(name = "productName")
    public String productName;
    @Column(name = "productId")
    public String productId;
    @Column(name = "productDesc")
    public String productDesc;
    /**
     * amount is a string defaulting to "0", while amount_fen is a separate long defaulting to 0.
     * No method derives one from the other, so setting one leaves the other unchanged.
     */
    @Column(name = "amount")
    public String amount = "0";
    @Column(name = "amount_fen")
    public long amount_fen;
    @Column(name = "currency")
    private String currency;
    @Column(name = "callbackUrl")
    private String callbackUrl = null;
    @Column(name = "productType")
    private String productType;
    /**
     * Declared UNIQUE, so the table cannot hold two rows with the same orderId.
     */
    @Column(name = "orderId", property = "UNIQUE")
    public String orderId;
    @Column(name = "extraData")
    public String extraData;
    /**
     * Starts as an empty string, not null, so an unset transaction id prints as '' in toString.
     */
    @Column(name = "transactionId")
    private String transactionId = "";

    @Column(name = "gameServerId")
    public String gameServerId;

    @Column(name = "gameRoleId")
    public String gameRoleId;
    @Column(name = "payChannel")
    public String payChannel;

    @Column(name = "accountId")
    public String accountId;
    @Column(name = "fpid")
    public String fpid;
    @Column(name = "notifyUrl")
    public String notifyUrl;
    @Column(name = "sign")
    public String sign;
    public JSONObject channelExtraData;
    public JSONObject channel_params;
    public JSONObject extra_config;
    public FPXProductData fpxProduct;

    public void setFpxProduct(FPXProductData fpxProduct) {
        this.fpxProduct = fpxProduct;
    }

    public JSONObject getExtra_config() {
        return extra_config;
    }

    public void setExtra_config(JSONObject extra_config) {
        this.extra_config = extra_config;
    }

    public JSONObject getChannel_params() {
        return channel_params;
    }

    public void setChannel_params(JSONObject channel_params) {
        this.channel_params = channel_params;
    }

    public JSONObject getChannelExtraData() {
        return channelExtraData;
    }

    public void setChannelExtraData(JSONObject channelExtraData) {
        this.channelExtraData = channelExtraData;
    }

    //是否已经购买
    public boolean isUsed;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_fen(long amount_fen) {
        this.amount_fen = amount_fen;
    }

    public long getAmount_fen() {
        return amount_fen;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Adds or replaces one entry; a repeated key keeps only the latest value.
     */
    public void putOtherMap(String key, Object map) {
        otherMap.put(key, map);
    }

    /**
     * Copies every entry of the given map, overwriting keys already present; a null map makes
     * HashMap.putAll throw NullPointerException.
     */
    public void putOtherMap(Map<String, Object> map) {
        otherMap.putAll(map);
    }

    /**
     * Final and created with the object, so it is never null. getOtherMap hands out this same map,
     * so changes made through it show up in toJObject and toString.
     */
    private final Map<String, Object> otherMap = new HashMap<>();

    public Map<String, Object> getOtherMap() {
        return otherMap;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Builds a five-key JSONObject from the current field values. otherMap is serialized to a
     * string first, so {"a":1} arrives as "otherData":"{\"a\":1}" and not as a nested object; an
     * empty map gives "{}".
     */
    public JSONObject toJObject() {
        JSONObject resp = new JSONObject();
        FunJson.put(resp, "productId", productId);
        FunJson.put(resp, "orderId", orderId);
        FunJson.put(resp, "extraData", extraData);
        FunJson.put(resp, "otherData", new JSONObject(otherMap).toString());
        FunJson.put(resp, "amount", amount);
        return resp;
    }

    @Override
    public String toString() {
        // Prints every field, column or not, and labels isUsed as isPurchased.
        return "FpxOrderInfo{" +
                "id=" + id +
                ", productName='" + productName + '\'' +
                ", productId='" + productId + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", amount='" + amount + '\'' +
                ", amount_fen=" + amount_fen +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", productType='" + productType + '\'' +
                ", orderId='" + orderId + '\'' +
                ", extraData='" + extraData + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currency='" + currency + '\'' +
                ", gameServerId='" + gameServerId + '\'' +
                ", gameRoleId='" + gameRoleId + '\'' +
                ", payChannel='" + payChannel + '\'' +
                ", accountId='" + accountId + '\'' +
                ", fpid='" + fpid + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", sign='" + sign + '\'' +
                ", channelExtraData=" + channelExtraData +
                ", channel_params=" + channel_params +
                ", extra_config=" + extra_config +
                ", fpxProduct=" + fpxProduct +
                ", isPurchased=" + isUsed +
                ", otherMap=" + otherMap +
                '}';
    }
}
