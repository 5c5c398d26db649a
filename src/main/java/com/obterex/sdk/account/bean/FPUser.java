/*
 * Holds the signed-in account. parseFromResponseBodyData fills the session and display fields from
 * a response body and rebuilds the bind list, getBindInfo then looks up one bound login type in
 * that list, and BindInfo.toJObject writes an entry back out under the same keys it was read from.
 * The parser leaves loginType, fpRole, fpxUserData and formAction as they were. The class is
 * Serializable, so its field set is part of any stored form.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类FPUser的实现描述：用户结构体
 */
public final class FPUser implements Serializable {
    private static final long serialVersionUID = -3420631398116698996L;

    public ConstantInternal.LoginType loginType;             // 当前用户登录方式。登录后获取
    public long fpUid;                  // fpUid
    public String sessionKey;
    public long sessionKeyTimeout;
    public boolean isNewUser;
    public long fpidCreateTs;
    public String displayName;
    public String accountDisplayName;
    public String userDisplayName;
    public FPRole fpRole;
    public FPXUserData fpxUserData;
    public List<BindInfo> bindInfo;     // 绑定用户列表

    public int formAction = 0;  // 请求来源

    /**
     * Omits accountDisplayName, userDisplayName, fpRole, fpxUserData and formAction.
     */
    @Override
    public String toString() {
        return "FPUser{" +
                "loginType=" + loginType +
                ", fpUid=" + fpUid +
                ", sessionKey='" + sessionKey + '\'' +
                ", sessionKeyTimeout=" + sessionKeyTimeout +
                ", isNewUser=" + isNewUser +
                ", fpidCreateTs=" + fpidCreateTs +
                ", displayName='" + displayName + '\'' +
                ", bindInfo=" + bindInfo +
                '}';
    }

    /**
     * 获取对应登录类型的绑定信息
     */
    public BindInfo getBindInfo(ConstantInternal.LoginType type) {
        // Returns the first entry whose bindType equals type, or null when the list is null, empty
        // or has no match. The parser never adds an entry with KEY_LOGIN_TYPE_EMPTY, so a
        // parser-built list never matches that type.
        if (bindInfo != null && !bindInfo.isEmpty()) {
            for (int i = 0; i < bindInfo.size(); i++) {
                BindInfo one = bindInfo.get(i);
                if (one.bindType == type) {
                    return one;
                }
            }
        }
        return null;
    }

    /**
     * 解析用户信息
     */
    public FPUser parseFromResponseBodyData(JSONObject bodyData) {
        // The opt getters do not throw: a missing key yields 0, an empty string or false, so a
        // partial body still parses.
        fpUid = bodyData.optLong("fp_uid");
        sessionKey = bodyData.optString("session_key");
        sessionKeyTimeout = bodyData.optLong("session_key_timeout");
        isNewUser = bodyData.optBoolean("is_new");
        fpidCreateTs = bodyData.optLong("ctime");
        // displayName prefers bind_display_name and falls back to user_display_name when that is
        // empty or missing, while accountDisplayName and userDisplayName keep each source as is.
        // For example, an empty bind name and user name "abc" give displayName "abc" and an empty
        // accountDisplayName.
        displayName = bodyData.optString("bind_display_name");
        accountDisplayName = bodyData.optString("bind_display_name");
        if (displayName.isEmpty()) {
            displayName = bodyData.optString("user_display_name");
        }
        userDisplayName = bodyData.optString("user_display_name");

        // When bind_infos is absent, the old bindInfo list is kept. When it is present, the list
        // is replaced by a fresh one, even if that ends up empty.
        JSONArray bindInfos = bodyData.optJSONArray("bind_infos");
        if (bindInfos != null) {
            bindInfo = new ArrayList<>();
            for (int i = 0; i < bindInfos.length(); i++) {
                JSONObject one = bindInfos.optJSONObject(i);
                if (one != null) {
                    // Entries with no non-empty bind_info object, or whose bind_type does not map
                    // to a real login type, are skipped rather than stored half-filled.
                    JSONObject bindInfoJ = FunJson.optJObject(one, "bind_info", null);
                    if (bindInfoJ == null || bindInfoJ.length() == 0) {
                        continue;
                    }
                    BindInfo itemInfo = new BindInfo();
                    itemInfo.bindType = ConstantInternal.LoginType.getByCode(FunJson.optInt(one, "bind_type"));
                    if (itemInfo.bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                        continue;
                    }
                    itemInfo.displayName = FunJson.optString(one, "bind_display_name");
                    itemInfo.info = new BindInfo.Info();
                    itemInfo.info.id = FunJson.optString(bindInfoJ, "id");
                    itemInfo.info.name = FunJson.optString(bindInfoJ, "name");
                    itemInfo.info.email = FunJson.optString(bindInfoJ, "email");
                    itemInfo.info.avatar = FunJson.optString(bindInfoJ, "avatar");
                    bindInfo.add(itemInfo);
                }
            }
        }
        return this;
    }


    public static class BindInfo {
        public ConstantInternal.LoginType bindType;           // 绑定类型
        public String displayName;          // 绑定时返回的用户名
        public Info info;

        /**
         * Writes the keys that parseFromResponseBodyData reads, so the result can be parsed again
         * as one element of bind_infos. bindType and info must be non-null here.
         */
        public JSONObject toJObject() {
            JSONObject jObject = new JSONObject();
            FunJson.put(jObject, "bind_type", bindType.getCode());
            FunJson.put(jObject, "bind_display_name", displayName);
            FunJson.put(jObject, "bind_info", info.toJObject());
            return jObject;
        }

        @Override
        public String toString() {
            return "BindInfo{" +
                    "bindType=" + bindType +
                    ", displayName='" + displayName + '\'' +
                    ", info=" + info +
                    '}';
        }

        public static class Info {
            public String id;
            public String name;
            public String email;
            public String avatar;

            public JSONObject toJObject() {
                JSONObject jObject = new JSONObject();
                FunJson.put(jObject, "id", id);
                FunJson.put(jObject, "name", name);
                FunJson.put(jObject, "email", email);
                FunJson.put(jObject, "avatar", avatar);
                return jObject;
            }

            @Override
            public String toString() {
                return "Info{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", email='" + email + '\'' +
                        ", avatar='" + avatar + '\'' +
                        '}';
            }
        }
    }
}
