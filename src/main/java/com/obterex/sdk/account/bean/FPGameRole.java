/*
 * Parses the role list array the same way. A null array gives an empty list, non-object entries
 * are skipped, and absent fields take the org.json defaults: "" for text and 0 for numbers. A role
 * without fpid therefore reads as 0, which marks an empty slot.
 */
package com.obterex.sdk.account.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A role of the passport user in one game (/rolesapi/get_fp_game_role_list); fpid 0 is an empty
 * slot.
 */
public class FPGameRole {
    public long fpid;
    public String avatar;
    public String role_name;
    public long lastlogin;
    public int level;
    public String server_name;

    public static List<FPGameRole> parseJsonArray(JSONArray array) {
        List<FPGameRole> roles = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            FPGameRole role = new FPGameRole();
            role.fpid = item.optLong("fpid");
            role.avatar = item.optString("avatar");
            role.role_name = item.optString("role_name");
            role.lastlogin = item.optLong("lastlogin");
            role.level = item.optInt("level");
            role.server_name = item.optString("server_name");
            roles.add(role);
        }
        return roles;
    }
}
