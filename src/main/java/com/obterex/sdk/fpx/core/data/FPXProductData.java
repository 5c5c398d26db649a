/*
 * Describes one purchasable product with default values from JSON and optional store-side values
 * for currency, price and amount. parseJson fills the fields from JSON keys, update merges in
 * another record's non-empty or positive fields, and the public getters return the store value
 * when one is set and the default otherwise. The def* methods and fpxProductId read the defaults
 * directly. Equality and hashing use productId alone, so records for the same id match even when
 * their prices differ.
 */
package com.obterex.sdk.fpx.core.data;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunJson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.json.JSONObject;

public class FPXProductData implements FunJson.JsonSerialization<FPXProductData> {
    /**
     * Source-only string constants for productType; parseJson uses INAPP when the JSON has no
     * product_type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private String productId;
    private String currency;
    private String price;
    private String amount;
    private long amountFen;
    private String productType;
    private String storeProductId;
    private String storeCurrency;
    private String storePrice;
    private String storeAmount;
    /**
     * Starts at -1 so getAmountFen falls back to amountFen until a positive store value is set.
     */
    private long storeAmountFen = -1;

    public void parseJson(JSONObject decode) {
        // A null or empty object changes nothing, not even productType, which the steps below
        // would otherwise reset.
        if (decode == null || decode.length() == 0) {
            return;
        }
        // Each has() check leaves a field as it was when its key is missing, so this method can
        // layer a partial object over an existing one.
        if (decode.has("amount")) {
            amount = decode.optString("amount");
        }
        if (decode.has("amount_fen")) {
            amountFen = decode.optLong("amount_fen");
        }
        if (decode.has("currency")) {
            currency = decode.optString("currency");
        }
        if (decode.has("channel_product_id")) {
            storeProductId = decode.optString("channel_product_id");
        }
        if (decode.has("product_id")) {
            productId = decode.optString("product_id");
        }
        // Unlike the other keys, this field is assigned even when its key is missing, falling back
        // to "inapp".
        productType = decode.optString("product_type", ProductType.INAPP);
        if (decode.has("price")) {
            price = decode.optString("price");
        } else {
            // With no "price" key, price is currency followed by amount, e.g. "USD" and "4.99"
            // give "USD4.99"; string concatenation turns a null part into "null", e.g. "null4.99".
            price = currency + amount;
        }
    }

    /**
     * Strings are copied only when non-empty and numbers only when positive, so update can never
     * clear a field; productId is never copied.
     */
    public void update(FPXProductData productData) {
        if (productData == null) {
            return;
        }
        if (!TextUtils.isEmpty(productData.currency)) {
            currency = productData.currency;
        }
        if (!TextUtils.isEmpty(productData.price)) {
            price = productData.price;
        }
        if (!TextUtils.isEmpty(productData.amount)) {
            amount = productData.amount;
        }
        if (productData.amountFen > 0) {
            amountFen = productData.amountFen;
        }
        if (!TextUtils.isEmpty(productData.productType)) {
            productType = productData.productType;
        }
        if (!TextUtils.isEmpty(productData.storeProductId)) {
            storeProductId = productData.storeProductId;
        }
        if (!TextUtils.isEmpty(productData.storeCurrency)) {
            storeCurrency = productData.storeCurrency;
        }
        if (!TextUtils.isEmpty(productData.storePrice)) {
            storePrice = productData.storePrice;
        }
        if (!TextUtils.isEmpty(productData.storeAmount)) {
            storeAmount = productData.storeAmount;
        }
        if (productData.storeAmountFen > 0) {
            storeAmountFen = productData.storeAmountFen;
        }
    }

    @Override
    public JSONObject toJson() {
        // Amount, amount_fen, currency and price are written through the getters, so store values
        // replace the defaults here; the store fields have no keys of their own, so a record
        // rebuilt by fromJson holds those values as its defaults.
        JSONObject data = new JSONObject();
        FunJson.put(data, "amount", getAmount());
        FunJson.put(data, "amount_fen", getAmountFen());
        FunJson.put(data, "currency", getCurrency());
        FunJson.put(data, "channel_product_id", storeProductId);
        FunJson.put(data, "product_id", productId);
        FunJson.put(data, "price", getPrice());
        FunJson.put(data, "product_type", productType);

        return data;
    }

    @Override
    public FPXProductData fromJson(JSONObject jo) {
        FPXProductData obj = new FPXProductData();
        obj.parseJson(jo);
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FPXProductData that = (FPXProductData) o;
        // Only productId is compared, matching hashCode; two records whose ids are both null are
        // equal.
        return Objects.equals(productId, that.productId);
    }

    @Override
    public boolean isLegal() {
        // Checks only the default fields, not the store ones. After parseJson with no "price" key,
        // price is never empty even when currency and amount are missing, e.g. "nullnull".
        return !TextUtils.isEmpty(productId)
                && !TextUtils.isEmpty(price)
                && !TextUtils.isEmpty(currency)
                && !TextUtils.isEmpty(amount);
    }

    @Deprecated
    public boolean isSub() {
        return isSubs();
    }

    public boolean isSubs() {
        return ProductType.SUBS.equals(productType);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Deprecated
    public String getOutProductId() {
        return getStoreProductId();
    }

    @Deprecated
    public void setOutProductId(String outProductId) {
        setStoreProductId(outProductId);
    }

    public String getCurrency() {
        // The store value wins when it is non-empty, so setCurrency has no visible effect while
        // storeCurrency is set.
        if (TextUtils.isEmpty(storeCurrency)) {
            return currency;
        }
        return storeCurrency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        if (TextUtils.isEmpty(storePrice)) {
            return price;
        }
        return storePrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmount() {
        if (TextUtils.isEmpty(storeAmount)) {
            return amount;
        }
        return storeAmount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getAmountFen() {
        // A store value of zero or less counts as unset, covering the -1 starting value.
        if (storeAmountFen <= 0) {
            return amountFen;
        }
        return storeAmountFen;
    }

    public void setAmountFen(long amountFen) {
        this.amountFen = amountFen;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Returns the default id field; the store id is read through getStoreProductId.
     */
    public String fpxProductId() {
        return productId;
    }

    public String defCurrency() {
        return currency;
    }

    public String defPrice() {
        return price;
    }

    public String defAmount() {
        return amount;
    }

    public long defAmountFen() {
        return amountFen;
    }

    public void setStoreCurrency(String storeCurrency) {
        this.storeCurrency = storeCurrency;
    }

    public String getStoreCurrency() {
        return storeCurrency;
    }

    public void setStorePrice(String storePrice) {
        this.storePrice = storePrice;
    }

    public String getStorePrice() {
        return storePrice;
    }

    public void setStoreAmount(String storeAmount) {
        this.storeAmount = storeAmount;
    }

    public String getStoreAmount() {
        return storeAmount;
    }

    public void setStoreAmountFen(long storeAmountFen) {
        this.storeAmountFen = storeAmountFen;
    }

    public long getStoreAmountFen() {
        return storeAmountFen;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productId);
    }

    @Override
    public String toString() {
        return "FPXProductData{" +
                "productId='" + productId + '\'' +
                ", currency='" + currency + '\'' +
                ", price='" + price + '\'' +
                ", amount='" + amount + '\'' +
                ", amountFen=" + amountFen +
                ", productType='" + productType + '\'' +
                ", storeProductId='" + storeProductId + '\'' +
                ", storeCurrency='" + storeCurrency + '\'' +
                ", storePrice='" + storePrice + '\'' +
                ", storeAmount='" + storeAmount + '\'' +
                ", storeAmountFen=" + storeAmountFen +
                '}';
    }
}
