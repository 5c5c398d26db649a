package com.obterex.sdk.fpx.advert;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for the plugins named in the advert config's sdk_list. The wrapper calls attachBaseContext
 * with the plugin's own sdk_list entry, then onCreate, then init; init logs getAdvertName and
 * getAdvertVersion, so a subclass that overrides it should call super.
 */
public abstract class AdvertTemplate extends WrapperLifecycleTemplate {

    public abstract void attachBaseContext(Context context, String config);

    public void onCreate(Context context) {
        FunLog.v("appOnCreate advert name:[{0}], version:[{1}]", getAdvertName(), getAdvertVersion());
    }

    public void init() {
        FunLog.v("init advert name:[{0}], version:[{1}]", getAdvertName(), getAdvertVersion());
    }

    /**
     * @param eventId the game's event id, mapped to the platform's event name by the plugin
     */
    public abstract void track(String eventId, Map<String, Object> params);

    public abstract String getAdvertName();

    public abstract String getAdvertVersion();

    public AdsPlatform getAdsPlatform() {
        return null;
    }

    /**
     * Only a plugin that makes invite links overrides this; the others ignore the call.
     */
    public void createInviteLink(Map<String, Object> params) {
    }

    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }

    protected void fpxCallback(String func, int code, String msg) {
        fpxCallback(func, code, msg, null);
    }

    protected void fpxCallback(String func, int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("advert", func, code, msg, data);
    }
}
