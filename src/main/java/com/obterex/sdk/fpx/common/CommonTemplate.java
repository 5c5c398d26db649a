/*
 * Base class for plugins loaded by the common wrapper. Subclasses supply attachBaseContext, a name
 * and a version, while appOnCreate and init by default only log those.
 */
package com.obterex.sdk.fpx.common;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public abstract class CommonTemplate extends WrapperLifecycleTemplate {
    /**
     * Receives the plugin's own sdk_list entry as a JSON string, not the whole config.
     */
    public abstract void attachBaseContext(Context context, String config);

    public void appOnCreate(Context context) {
        FunLog.v("appOnCreate common name:[{0}], version:[{1}]", getName(), getVersion());
    }

    public void init(Map<String, String> config, OnWrapperListener listener) {
        FunLog.v("init common name:[{0}], version:[{1}]", getName(), getVersion());
    }

    public abstract String getName();

    public abstract String getVersion();
}
