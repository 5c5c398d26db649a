/*
 * Shared log label strings: a separator token plus names of init and lifecycle steps.
 */
package com.obterex.sdk.fpx.core.base;

public class LogConstant {
    public final static String SPACE = "_call_";
    public final static String INIT = "init";
    public final static String LIFE_APP_ON_CREATE = "appOnCreate ";
    public final static String LIFE_ATTACH_BASE_CONTEXT = "attachBaseContext";


}
