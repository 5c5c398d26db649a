package com.obterex.sdk.fpx.platform;

import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import org.json.JSONObject;

/**
 * Forwards platform results to the wrapper manager under the "platform" module. A successful
 * login is also posted as the FPX event "platform_login" (the advert plugins listen for it); a
 * logout forgets the player's account and role in FPXData and is posted as "platform_logout".
 */
public class PlatformCallback {

    private PlatformCallback() {
    }

    public static PlatformCallback getInstance() {
        return PlatformCallback.InstanceImpl.mInstance;
    }

    public void initCallback(int code, String msg) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "init", code, msg, null);
    }

    public void loginCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "login", code, msg, data);
        if (code == 1) {
            FPXEventHandler.buildEvent().setTag("platform_login").post();
        }
    }

    public void logoutCallback(int code, String msg) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "logout", code, msg, null);
        if (code == 1) {
            FPXData.getInstance().clear();
            FPXEventHandler.buildEvent().setTag("platform_logout").post();
        }
    }

    public void bindCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "bind", code, msg, data);
    }

    public void unbindCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "unbind", code, msg, data);
    }

    public void upgradeCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "upgrade", code, msg, data);
    }

    public void exitCallback(int code, String msg) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "exit", code, msg, null);
    }

    private static class InstanceImpl {
        private static final PlatformCallback mInstance = new PlatformCallback();
    }
}
