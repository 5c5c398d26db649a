package com.obterex.sdk.fpx.core.wrapper.permission;

import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.List;

/**
 * 权限模块 ("permission"): asks for the modules' permissions before they init.
 */
public abstract class PermissionBaseWrapper extends BaseCoreWrapper {
    public abstract void init(List<PermissionInfo> permissions, Runnable onComplete);
}
