package com.obterex.sdk.plugin.social.platform;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.obterex.sdk.plugin.social.Constant;
import com.obterex.sdk.plugin.social.base.SocialInfo;
import com.obterex.sdk.plugin.social.login.AuthCallback;
import com.obterex.sdk.plugin.social.login.LoginCallback;
import com.obterex.sdk.plugin.social.login.LoginImp;
import com.obterex.sdk.plugin.social.util.Util;

import org.json.JSONObject;

/**
 * Stand-in for a social platform's login SDK (not to be had here), shared by the platform
 * helpers' stand-ins: init needs the platform's key in its config (e.g. "app_id", also as
 * "&lt;platform&gt;_app_id"); auth answers, on the main thread as the SDK's screen would, the
 * test identity of StandInIdentity (status 0 with its token), a cancel (2) or a failure (1), as
 * the setting stub.social.&lt;platform&gt; says.
 */
abstract class StandInSocialHelper extends LoginImp {

    private final Constant.SocialPlatform platform;
    private final String name;
    private final String requiredKey;
    private boolean initialised;

    StandInSocialHelper(Constant.SocialPlatform platform, String name, String requiredKey) {
        this.platform = platform;
        this.name = name;
        this.requiredKey = requiredKey;
    }

    @Override
    public void init(JSONObject config, IFPCallback<JSONObject, Integer> callback) {
        initialised = !TextUtils.isEmpty(Util.getInitParameter(config, requiredKey, name, null));
        if (callback == null) return;
        if (initialised) {
            callback.onSuccess(null);
        } else {
            callback.onFail(1, new FunException(name + ": init failed, " + requiredKey + " is empty"));
        }
    }

    @Override
    public Constant.SocialPlatform getSocialPlatform() {
        return platform;
    }

    @Override
    public void login(LoginCallback callback) {
        Util.callAuth(this, callback);
    }

    @Override
    public void auth(AuthCallback callback) {
        if (!initialised) {
            if (callback != null) callback.callback(1, name + ": not initialised", null);
            return;
        }
        String setting = StandInIdentity.setting(name);
        StandInIdentity identity = StandInIdentity.current(name);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (identity == null) {
                boolean cancel = StandInIdentity.CANCEL.equals(setting);
                callback.callback(cancel ? 2 : 1, name + (cancel ? ": auth canceled" : ": auth failed"), null);
                return;
            }
            SocialInfo<JSONObject> info = new SocialInfo<>();
            info.setSocialId(identity.id);
            info.setSocialToken(identity.token);
            info.setSocialName(identity.name);
            info.setSocialEmail(identity.email);
            info.setSocialAvatar(identity.avatar);
            info.setSocialPlatform(platform);
            callback.callback(0, name + ": auth success", info);
        });
    }

    @Override
    public void logout(LoginCallback callback) {
        if (callback != null) callback.callback(0, "success", null);
    }
}
