/*
 * Holds the current role's server, role and id strings, and merges newer data into them.
 */
package com.obterex.sdk.fpx.core.data;

import android.text.TextUtils;

/**
 * 游戏角色数据
 */
public class FPXGameData {
    public String serverId;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String fpId;

    /**
     * Copies the non-empty fields of the other data.
     */
    public void update(FPXGameData other) {
        if (other == null) return;
        // Null or empty values never overwrite: updating a roleLevel of "5" with "" keeps "5", so
        // a partial update changes only the fields it sets.
        if (!TextUtils.isEmpty(other.serverId)) serverId = other.serverId;
        if (!TextUtils.isEmpty(other.roleId)) roleId = other.roleId;
        if (!TextUtils.isEmpty(other.roleName)) roleName = other.roleName;
        if (!TextUtils.isEmpty(other.roleLevel)) roleLevel = other.roleLevel;
        if (!TextUtils.isEmpty(other.fpId)) fpId = other.fpId;
    }
}
