/*
 * Builds the platform module's account and payment requests and turns each JSON reply into a
 * FunResult for its caller. Every request body starts from baseParams, which holds the app,
 * channel and package ids from config. Order calls add orderParams, which takes the account id
 * from FPXData and the pay channel from the current pay template. Account calls go through post,
 * with the account domain's backup domains attached, and their replies are parsed by parseUser.
 * Payment calls go through payment, whose PaymentReply passes back the HTTP code and URL, so each
 * caller reports its FpxPayEagle event before its callback runs.
 */
package com.obterex.sdk.fpx.platform.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.eagle.FpxPayEagle;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.utils.FunSdkUtils;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.platform.PlatformDistribution;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.pay.IFPXPay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform module's calls to the FPX account server (servers.account) and payment server
 * (servers.payment, each call reporting its FpxPayEagle event), as FunRequestHelper builds them. A server code 0 answers 1; other server codes are passed on (110018 account
 * blocked, 130001 service stopped, …); no answer is 101000. Callbacks come on the UI thread.
 */
public class PlatformApi {

    /**
     * Each path is appended to a configured domain: the first two to the account server's through
     * post, the four payment paths to the payment server's through payment.
     */
    public static final String LOGIN_VERIFY = "/api/login_verify";
    public static final String CHECK_GUEST_LOGIN = "/api/check_guest_login";
    public static final String PRODUCT_LIST = "/api/payment/product_list";
    public static final String CREATE_ORDER = "/api/payment/create_order";
    public static final String VERIFY_ORDER = "/api/payment/verify_order";
    public static final String CONSUME = "/api/payment/consume";

    /**
     * Told the order a payment call was about and the server's result.
     */
    public interface OrderCallback {
        void onResult(FpxOrderInfo order, FunResult<JSONObject> result);
    }

    /**
     * Told the code and message of a guest check.
     */
    public interface RiskListener {
        void onLogin(int code, String msg);
    }

    /**
     * Verifies a passport login (its user id and session key) with the FPX server; data is the
     * FPX account of that passport user.
     */
    public static void loginVerify(AccountInfo info, ICommonCallback<FunResult<FPXUserData>> callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "user_id", info.userId);
        FunJson.put(params, "token", info.token);
        post(LOGIN_VERIFY, params, callback);
    }

    /**
     * Checks a guest login's FPX account (with the guest login's answer, code and message) with
     * the FPX server; the risk listener hears the server's verdict before the callback gets the
     * account.
     */
    public static void checkGuestLogin(int code, String message, FPXUserData userData,
                                       ICommonCallback<FunResult<FPXUserData>> callback, RiskListener risk) {
        JSONObject params = baseParams();
        FunJson.put(params, "code", code);
        FunJson.put(params, "msg", message);
        // Without an FPX account, account_id and ticket are sent as empty strings rather than left
        // out.
        FunJson.put(params, "account_id", userData == null ? "" : userData.accountId);
        FunJson.put(params, "ticket", userData == null ? "" : userData.ticket);
        // The risk listener gets the mapped code (1 on success) and the message first, then the
        // callback gets the same result object; either one may be null and is then skipped.
        post(CHECK_GUEST_LOGIN, params, result -> {
            if (risk != null) risk.onLogin(result.code, result.msg);
            if (callback != null) callback.callback(result);
        });
    }

    /**
     * The products the payment server sells in this package.
     */
    public static void getProductList(ICommonCallback<FunResult<List<FPXProductData>>> callback) {
        payment(PRODUCT_LIST, baseParams(), (httpCode, result, url) -> {
            // The event counts as success only on the mapped code 1, that is server code 0; a
            // failed request reports its HTTP code and 101000.
            FpxPayEagle.payList(result.code == 1, httpCode, result.code, String.valueOf(result.msg), url);
            FunResult<List<FPXProductData>> products = new FunResult<>(result.code, result.msg);
            // On any other code the result keeps only code and message, and its data is never set.
            if (result.code == 1) {
                List<FPXProductData> list = new ArrayList<>();
                JSONArray items = FunJson.optJArray(result.data, "products");
                // A missing products array gives an empty list, and entries that fail isLegal are
                // dropped, so 3 items with one illegal give a list of 2.
                for (int i = 0; items != null && i < items.length(); i++) {
                    FPXProductData product = new FPXProductData();
                    product.parseJson(items.optJSONObject(i));
                    if (product.isLegal()) list.add(product);
                }
                products.setData(list);
            }
            callback.callback(products);
        });
    }

    /**
     * A new order of the logged-in account for the order's product; data holds its order_id.
     */
    public static void createOrder(FpxOrderInfo order, OrderCallback callback) {
        JSONObject params = orderParams(order);
        FunJson.put(params, "product_name", order.productName);
        FunJson.put(params, "server_id", order.gameServerId);
        FunJson.put(params, "role_id", order.gameRoleId);
        FunJson.put(params, "extra_data", order.extraData);
        // The order's other map is sent as a nested JSON object under other_data, next to the flat
        // fields.
        FunJson.put(params, "other_data", new JSONObject(order.getOtherMap()));
        payment(CREATE_ORDER, params, (httpCode, result, url) -> {
            // The pay event is reported before the callback, and the same order instance is passed
            // back without changes here, so the caller reads order_id from the result data.
            FpxPayEagle.payOrder(payInfo(order), result.code == 1, httpCode, result.code, String.valueOf(result.msg), url);
            callback.onResult(order, result);
        });
    }

    /**
     * The store's purchase (verifyJson: purchase_data, data_signature) checked and delivered by
     * the payment server; on success the order gets the extra and other data it was created with.
     */
    public static void verifyOrder(FpxOrderInfo order, String verifyJson, OrderCallback callback) {
        JSONObject params = orderParams(order);
        FunJson.put(params, "verify_data", verifyJson);
        payment(VERIFY_ORDER, params, (httpCode, result, url) -> {
            FpxPayEagle.payVerify(payInfo(order), result.code == 1, httpCode, result.code, String.valueOf(result.msg), url);
            if (result.code == 1) {
                // extra_data from the server replaces the order's value; if it is absent, the
                // value already set stays.
                order.extraData = FunJson.optString(result.data, "extra_data", order.extraData);
                JSONObject other = FunJson.optJObject(result.data, "other_data");
                // Each key of other_data is merged into the order's other map and overwrites a key
                // with the same name; a missing other_data leaves the map as it was, and a failed
                // verify changes neither field.
                for (Iterator<String> it = other == null ? null : other.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    order.putOtherMap(key, other.opt(key));
                }
            }
            callback.onResult(order, result);
        });
    }

    /**
     * Tells the payment server that a purchase the store could not consume is to be consumed.
     */
    public static void consume(FpxOrderInfo order, String verifyJson, OrderCallback callback) {
        JSONObject params = orderParams(order);
        // Consume sends the store transaction id along with the usual order fields and the same
        // verify data as verifyOrder.
        FunJson.put(params, "transaction_id", order.getTransactionId());
        FunJson.put(params, "verify_data", verifyJson);
        payment(CONSUME, params, (httpCode, result, url) -> {
            FpxPayEagle.consumeByServer(payInfo(order), result.code == 1, httpCode, result.code, String.valueOf(result.msg), url);
            callback.onResult(order, result);
        });
    }

    /**
     * This is shared by createOrder, verifyOrder and consume; the account id comes from the user
     * data held in FPXData when the request is built, not from the order.
     */
    private static JSONObject orderParams(FpxOrderInfo order) {
        JSONObject params = baseParams();
        FunJson.put(params, "account_id", FPXData.getInstance().getUserData().accountId);
        FunJson.put(params, "order_id", order.orderId);
        FunJson.put(params, "product_id", order.productId);
        FunJson.put(params, "amount", order.amount);
        FunJson.put(params, "currency", order.getCurrency());
        FunJson.put(params, "pay_channel", payChannel());
        return params;
    }

    /**
     * The channel comes from whatever pay template PlatformDistribution holds now; a template that
     * does not implement IFPXPay gives null, which goes into both the request and the pay event.
     */
    private static String payChannel() {
        PlatformTemplate pay = PlatformDistribution.getInstance().getPayTemplate();
        return pay instanceof IFPXPay ? ((IFPXPay) pay).payChannel() : null;
    }

    /**
     * The event payload is built from the order's current fields, and the store product id is set
     * only when the order carries an fpxProduct.
     */
    private static FpxPayEagle.PayInfo payInfo(FpxOrderInfo order) {
        FpxPayEagle.PayInfo info = new FpxPayEagle.PayInfo(payChannel());
        info.setOrderId(order.orderId);
        info.setFpxProductId(order.productId);
        info.setPrice(order.amount);
        info.setCurrency(order.getCurrency());
        info.setIapOrderInfo(order.getTransactionId());
        if (order.fpxProduct != null) {
            info.setStoreProductId(order.fpxProduct.getStoreProductId());
        }
        return info;
    }

    /**
     * This lets payment hand back the HTTP status and the full URL with the result, so each caller
     * can report them in its pay event.
     */
    private interface PaymentReply {
        void onReply(int httpCode, FunResult<JSONObject> result, String url);
    }

    /**
     * A POST to the payment server; code 0 answers 1 with the answer's data, no answer 101000.
     */
    private static void payment(String path, JSONObject params, PaymentReply reply) {
        // Unlike post, payment requests go only to the payment domain, with no backup URLs.
        String url = ConfigTools.INSTANCE.getHttpDomainUrl("payment") + path;
        FunHttpHelper.send(FunRequestHelper.getInstance().buildAesRequestBuilderByConfig(url, params).build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject body = response.bodyJson();
                int code = FunJson.optInt(body, "code", -1);
                // A reply without a code field maps to -1, so {"code":0} gives 1 and
                // {"code":130001} stays 130001; the data object is attached whatever the code.
                FunResult<JSONObject> result = new FunResult<>(code == 0 ? 1 : code, FunJson.optString(body, "msg"));
                reply.onReply(response.httpCode(), result.setData(FunJson.optJObject(body, "data")), url);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("PlatformApi{0} fail, {1}", path, e.httpInfo(), e);
                // The failure result carries the exception's HTTP info as its message and no data.
                reply.onReply(e.httpCode(), new FunResult<>(101000, e.httpInfo()), url);
            }
        });
    }

    private static JSONObject baseParams() {
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", ConfigTools.INSTANCE.getFpxConfigByKey("app_id"));
        FunJson.put(params, "channel_id", ConfigTools.INSTANCE.getFpxConfigByKey("channel_id"));
        FunJson.put(params, "package_id", ConfigTools.INSTANCE.getFpxConfigByKey("package_id"));
        return params;
    }

    private static void post(String path, JSONObject params, ICommonCallback<FunResult<FPXUserData>> callback) {
        String domain = ConfigTools.INSTANCE.getHttpDomainUrl("account");
        // The same path is appended to each backup domain in place before the array is set as the
        // request's backup URLs.
        String[] backups = FunSdkUtils.parseBackupDomains(
                FunJson.optString(ConfigTools.INSTANCE.getHttpDomainConfig("account"), "backup_domains"));
        for (int i = 0; i < backups.length; i++) {
            backups[i] = backups[i] + path;
        }
        FunHttpHelper.send(FunRequestHelper.getInstance()
                .buildAesRequestBuilderByConfig(domain + path, params)
                .backupUrls(backups)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject body = response.bodyJson();
                int code = FunJson.optInt(body, "code", -1);
                FunResult<FPXUserData> result = new FunResult<>(code == 0 ? 1 : code, FunJson.optString(body, "msg"));
                // Unlike payment, the data is parsed into FPXUserData only when the server code is
                // 0, so a failed result carries no user.
                if (code == 0) {
                    result.setData(parseUser(FunJson.optJObject(body, "data")));
                }
                callback.callback(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("PlatformApi{0} fail, {1}", path, e.httpInfo(), e);
                // Callers see a network failure as code 101000, through the same callback as any
                // other code that is not 1.
                callback.callback(new FunResult<>(101000, e.httpInfo()));
            }
        });
    }

    private static FPXUserData parseUser(JSONObject data) {
        FPXUserData user = new FPXUserData();
        // A null data object gives an empty FPXUserData rather than null.
        if (data == null) return user;
        // Missing fields take org.json's defaults (empty string, 0 or false), and channel_uid
        // becomes userId.
        user.userId = data.optString("channel_uid");
        user.accountId = data.optString("account_id");
        user.ticket = data.optString("ticket");
        user.sessionKey = data.optString("session_key");
        user.currentFpId = data.optLong("current_fpid");
        user.isNew = data.optBoolean("is_new");
        user.isFormal = data.optBoolean("is_formal");
        user.userIdCreateTs = data.optLong("account_create_ts");
        user.deleteAccountTimeDown = data.optLong("delete_time_left");
        List<Long> fpIds = new ArrayList<>();
        JSONArray fpIdList = data.optJSONArray("fpid_list");
        // A missing fpid_list leaves an empty list, never null.
        for (int i = 0; fpIdList != null && i < fpIdList.length(); i++) {
            fpIds.add(fpIdList.optLong(i));
        }
        user.fpIdList = fpIds;
        // The whole data object is also kept as a string next to the parsed fields.
        user.loginData = data.toString();
        return user;
    }
}
