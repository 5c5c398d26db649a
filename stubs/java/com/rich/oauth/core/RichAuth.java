package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;

import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

import org.json.JSONObject;

/**
 * Stand-in for the RichAuth carrier one-tap login SDK (not in this build): init and pre-login
 * succeed; login opens no carrier page, reports the page as shown and answers a token for the
 * test number of the setting stub.richauth.number, with carrier 1.
 */
public class RichAuth {

    private static final RichAuth sInstance = new RichAuth();

    public static RichAuth getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, InitCallback callback) {
        System.out.println("[RichAuth stand-in] init " + appId);
        callback.onInitSuccess();
    }

    public void setDebugMode(boolean debug) {
    }

    public void setOverTime(int ms) {
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        callback.onPreLoginSuccess();
    }

    public void login(Activity activity, UIConfigBuild config, TokenCallback callback) {
        if (config.pageInListener != null) {
            config.pageInListener.onAuthPageInSuccess(new JSONObject());
        }
        String number = System.getProperty("stub.richauth.number", "13800000000");
        System.out.println("[RichAuth stand-in] one-tap login for " + number);
        callback.onTokenSuccessResult("richauth-token-" + number, "1");
    }

    public void closeOauthPage() {
    }
}
