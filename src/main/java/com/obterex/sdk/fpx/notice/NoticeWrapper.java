/*
 * Singleton wrapper that passes each lifecycle call (attachBaseContext, appOnCreate, init) to its
 * base class first and then to a WrapperInternal helper. callFunction handles "open" itself and
 * routes every other function name, with its params, through ClassUtils.invoke on the helper's
 * template under the "notice" key. That same template object is what getWrapperLifecycleTemplate
 * hands out.
 */
package com.obterex.sdk.fpx.notice;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class NoticeWrapper extends BaseCoreWrapper {
  private static final NoticeWrapper sInstance;

  static {
    FunLog.logVersion("fpx.wrapper.notice", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    // The instance is created in the same static block right after the version is logged, so
    // loading the class logs the version once.
    sInstance = new NoticeWrapper();
  }
  private final WrapperInternal mInternal = new WrapperInternal();
  private NoticeWrapper(){

  }

  public static NoticeWrapper getInstance() {
    return sInstance;
  }


  @Override
  public void attachBaseContext(Application app, Context context, String initConfigData) {
    super.attachBaseContext(app, context, initConfigData);
    mInternal.attachBaseContext(app, context, initConfigData);
  }

  @Override
  public void appOnCreate(Context context) {
    super.appOnCreate(context);
    mInternal.appOnCreate(context);
  }

  @Override
  public void init(Map<String, String> initParams, OnWrapperListener listener){
    super.init(initParams, listener);
    mInternal.init(initParams, listener);
  }

  @Override
  public String getWrapperName() {
    return this.getClass().getName();
  }

  @Override
  public String getWrapperVersion() {
    return "0.0.1-beta";
  }

  @Override
  public Object callFunction(String functionName, Map<String, Object> params) {
    // Only "open" skips reflection, and it always returns null whatever the helper does.
    if("open".equals(functionName)) {
      mInternal.open(params);
      return null;
    }
    return ClassUtils.invoke(mInternal.getTemplateImpl(),
        "notice", functionName, params);
  }

  @Override
  public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
    return mInternal.getTemplateImpl();
  }
}
