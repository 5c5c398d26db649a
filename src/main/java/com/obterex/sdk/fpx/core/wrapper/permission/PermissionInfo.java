/*
 * A permission name, its necessary flag, and the reason shown when refused.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * 模块所需的运行时权限
 */
public class PermissionInfo {
    public String permission;
    public boolean necessary;
    public String reason;
}
