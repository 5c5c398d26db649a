/*
 * Loads the privacy implementation named in the module config, by reflection, and later runs its
 * init. attachBaseContext walks sdk_list, creates and attaches each acceptable plugin class, and
 * keeps the last one. init then delegates to that template, or reports consent as granted when
 * none was loaded.
 */
package com.obterex.sdk.fpx.privacy;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WrapperInternal {


    //所有生命周期函数都有所对应的实现类SDK
   private PrivacyTemplate privacyTemplate;

    void attachBaseContext(Application app, Context appCtx, String cfg) {
        JSONObject cfgJo = JsonUtils.parseObject(cfg);
        // Unparseable config: the method returns early and no template is loaded.
        if(cfgJo == null) {
            FunLog.e("advert module init failed, please check config file");
            return;
        }
        JSONArray sdkListJa = cfgJo.optJSONArray("sdk_list");
        if(sdkListJa != null && sdkListJa.length() > 0) {
            // Each usable entry is attached in turn, and a later one replaces an earlier template.
            for(int i = 0; i < sdkListJa.length(); i++) {
                JSONObject tmpSdkJo = sdkListJa.optJSONObject(i);
                if(tmpSdkJo == null) {
                    continue;
                }
                String clzImpl = tmpSdkJo.optString("plugin_class_name");

                PrivacyTemplate impl = null;
                // The class is only instantiated when ClassUtils.checkClass accepts it against
                // PrivacyTemplate.
                if (ClassUtils.checkClass(clzImpl, PrivacyTemplate.class)) {
                    impl = ClassUtils.getInstance(clzImpl, PrivacyTemplate.class);
                }
                if (impl != null) {
                    // 此处可获取到模块SDK实现类，并赋值给对应变量
                    impl.attachBaseContext(appCtx, tmpSdkJo.toString());
                    privacyTemplate = impl;
                }
            }
        } else {
            FunLog.e("advert module init failed, please check config file");
        }
        return;
    }


    /**
     * No work is needed here for this module.
     */
    void appOnCreate(Context application) {
    }

    void init(JSONObject params, OnPrivacyWrapperListener pwl) {
        if (privacyTemplate != null) {
            privacyTemplate.init(pwl);
        } else {
            // Without a template, consent counts as granted at once; pwl must not be null on this
            // path.
            pwl.onNext(true);
        }
    }
    public PrivacyTemplate getTemplateImp(){
        return privacyTemplate;
    }

}
