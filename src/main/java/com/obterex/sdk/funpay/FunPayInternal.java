/*
 * Does the payment work behind FunPay: it checks the config, fetches the product list over HTTP
 * and opens the pay web page. init stores the callback even when the config is rejected, but only
 * a config with product URL, pay URL and game project set raises isInitSuccess, and both request
 * methods check that flag first. Product-list results, both success and failure, and analytics
 * events reach the caller only through the stored FunPayCallback. The pay URL carries the player
 * id encrypted with the config's AES key and IV.
 */
package com.obterex.sdk.funpay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;

import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunPayInternal {

    /**
     * Set only by a valid init and never cleared, so a later init with a bad config keeps the
     * earlier config and flag.
     */
    private boolean isInitSuccess;
    private FunPayCallback funPayCallback;
    private Config config;

    public void init(Config cfg, FunPayCallback callback) {
        this.funPayCallback = callback;
        FunLog.d("FunPay init config= " + cfg);
        if (checkInitSuccess(cfg)) {
            isInitSuccess = true;
            this.config = cfg;
        }
    }

    /**
     * Key and IV are not checked here; if either is missing, encryption fails later and returns no
     * bytes.
     */
    private boolean checkInitSuccess(Config cfg) {
        return cfg != null
                && !TextUtils.isEmpty(cfg.getProductUrl())
                && !TextUtils.isEmpty(cfg.getPayUrl())
                && !TextUtils.isEmpty(cfg.getGameProject());
    }

    public void getProductList() {
        if (!isInitSuccess) {
            return;
        }

        JSONObject body = new JSONObject();
        FunJson.put(body, "game_project", config.getGameProject());
        // The country comes from the device's default locale, for example US.
        FunJson.put(body, "country", Locale.getDefault().getCountry());
        FunJson.put(body, "source", Config.SOURCE);
        FunRequestBody requestBody = FunRequestBody.createJsonBody(body.toString());
        FunHttpHelper.send(new FunRequest.Builder()
                        .url(getIapProductsUrl())
                        .toUIThread()
                        .post(requestBody)
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        try {
                            FunLog.d(FunPay.TAG, "getProductList = onResponse " + response.bodyString());
                            JSONObject jsonObject = response.bodyJson();
                            // A missing code reads as -1, so a body without one is reported as a
                            // failure with the response message.
                            int code = FunJson.optInt(jsonObject, "code", -1);
                            JSONArray list = jsonObject.optJSONArray("data");
                            // Codes sent to the callback: 0 with the data array, which is null if
                            // the body has none; the server's own code on a server error; -2 when
                            // reading the body throws; -3 when the request itself fails.
                            if (code == 0) {
                                onGetProductList(0, "ok", list);
                            } else {
                                onGetProductList(code, response.msg(), null);
                            }
                        } catch (Exception e) {
                            onGetProductList(-2, e.getMessage(), null);
                        }
                    }

                    @Override
                    public void onFailure(FunHttpException e) {
                        FunLog.d(FunPay.TAG, "getProductList = onFailure " + e.toString());
                        onGetProductList(-3, e.getMessage(), null);
                    }
                });
    }

    /**
     * 拉起webview支付页面
     *
     * @param tc     透传参数
     */
    public void pay(String openId, String oid, String tc) {
        if (!isInitSuccess) {
            return;
        }

        String openUrl = getWebUrl(openId, oid, tc);
        FunLog.d(FunPay.TAG, "pay url:" + openUrl);
        FunPayView funPayView = new FunPayView(FunSdk.getAppContext(), openUrl);
        // When portrait is required, the activity's earlier requested orientation is saved and
        // restored once the pay view detaches.
        if (config.isNeedPortrait()) {
            // Integer.MIN_VALUE marks "nothing to restore". It is not a valid orientation, so an
            // activity that had requested unspecified (-1) is restored as well.
            int oldOrientation = Integer.MIN_VALUE;
            try {
                Activity activity = FunSdk.getActivity();
                oldOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                // orientation could not be changed, nothing to restore later
                oldOrientation = Integer.MIN_VALUE;
            }
            // Copied into a final local so the detach lambda can capture it.
            int finalOldOrientation = oldOrientation;
            funPayView.setOnDetachedListener(view -> {
                if (finalOldOrientation != Integer.MIN_VALUE) {
                    try {
                        Activity activity = FunSdk.getActivity();
                        activity.setRequestedOrientation(finalOldOrientation);
                    } catch (Exception e) {
                    }
                }
            });
        }
        FunViewManager.showView(funPayView);
    }

    /**
     * Checks for null because init accepts a null callback.
     */
    private void onGetProductList(int code, String msg, JSONArray list) {
        if (funPayCallback != null) {
            funPayCallback.onGetProductList(code, msg, list);
        }
    }


    /**
     * Public so FunPayView can report its web errors through the caller's callback.
     */
    public void onEagleBi(String event_name, Map<String, Object> event_data) {
        if (funPayCallback != null) {
            funPayCallback.onEagleBi(event_name, event_data);
        }
    }

    /**
     * Joins base and path with one slash: both "base/" and "base" give
     * "base/api/sdk/inappproducts".
     */
    private String getIapProductsUrl() {
        StringBuilder urlBuild = new StringBuilder(config.getProductUrl());
        if (config.getProductUrl() != null && config.getProductUrl().endsWith("/")) {
            urlBuild.append("api/sdk/inappproducts");
        } else {
            urlBuild.append("/api/sdk/inappproducts");
        }

        return urlBuild.toString();
    }

    private String getWebUrl(String openId, String oid, String customData) {
        //格式化输入参数
        String payUrl = config.getPayUrl();
        // A base that already ends in /sdk/pay is used as it is, so config may give either form.
        if (payUrl != null && !payUrl.endsWith("/sdk/pay")) {
            payUrl = payUrl + "/sdk/pay";
        }

        StringBuilder urlBuild = new StringBuilder(payUrl);
        // openid is AES-encrypted and then Base64-encoded. openid and tc are URL-encoded. s is
        // fixed to "app", matching Config.SOURCE.
        urlBuild.append("?openid=").append(FunHttpHelper.encode(encOpenId(openId)))
                .append("&oid=").append(oid)
                .append("&l=").append(FunLanguageUtils.getLocaleLang())
                .append("&g=").append(config.getGameProject())
                .append("&s=app")
                .append("&tc=").append(FunHttpHelper.encode(customData));
        return urlBuild.toString();
    }

    /**
     * NO_WRAP keeps the Base64 text on one line, so no newline enters the query string.
     */
    private String encOpenId(String openId) {
        return Base64.encodeToString(encToBytesAesCbc(openId), Base64.NO_WRAP);
    }

    /**
     * Key and IV are the raw bytes of the config strings. AES needs a 16, 24 or 32-byte key and
     * CBC needs a 16-byte IV, or cipher.init throws.
     */
    private byte[] encToBytesAesCbc(String oid) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(config.getApiKey().getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(config.getApiIV().getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            return cipher.doFinal(oid.getBytes());
        } catch (Throwable e) {
            FunLog.w(FunPay.TAG, "Config.encToBytes_aes_cbc error: " + oid, e);
        }
        return new byte[0];
    }
}
