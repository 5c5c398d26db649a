/*
 * Parses a login-binding response into a default bind type and a list of bindings, then splits
 * that list. getLoginType returns every binding whose type differs from the default, and
 * getDefaultInfo returns the binding that matches it. Both getters iterate bindInfo, which stays
 * null until a parse has seen a bind_infos array, so such a parse must come first.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.bean.FPUser.BindInfo;
import com.obterex.sdk.account.impl.ConstantInternal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPLoginInfo {

    public ConstantInternal.LoginType defaultBindType;
    public List<BindInfo> bindInfo;
    
    /**
     * Keeps server order. With default EMAIL and bindings [EMAIL, PHONE], this returns only the
     * PHONE entry.
     */
    public List<BindInfo> getLoginType () {
        List<BindInfo> loginInfo = new ArrayList<>();
        for (BindInfo item : bindInfo) {
            if (item.bindType != defaultBindType) {
                loginInfo.add(item);
            }
        }
        return loginInfo;
    }

    /**
     * If several bindings share the default type, the last one wins; returns null when none match.
     */
    public BindInfo getDefaultInfo() {
        BindInfo defaultInfo = null;
        for (BindInfo item : bindInfo) {
            if (item.bindType == defaultBindType) {
                defaultInfo = item;
            }
        }
        return defaultInfo;
    }

    public FPLoginInfo parseFromResponseBodyData(JSONObject data) {
        int bind_type = data.optInt("default_bind_type");
        // unknown types fall back to email
        defaultBindType = ConstantInternal.LoginType.getByCode(bind_type);
        if (defaultBindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY)
            defaultBindType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;

        // An absent or non-array bind_infos leaves bindInfo as it was; otherwise the list is
        // replaced, not merged.
        JSONArray bindInfoArray = data.optJSONArray("bind_infos");
        if (bindInfoArray != null) {
            bindInfo = new ArrayList<>();
            for (int i = 0; i < bindInfoArray.length(); ++i) {
                JSONObject bindInfoObject = bindInfoArray.optJSONObject(i);
                if (bindInfoObject == null) continue;

                JSONObject innerBindObject = FunJson.optJObject(bindInfoObject, "bind_info");
                if (innerBindObject == null) continue;

                BindInfo bindInfo = new BindInfo();

                // An entry is skipped if it is not an object, has no inner bind_info object, or
                // has a type that getByCode maps to EMPTY, so the result can be shorter than the
                // array.
                bindInfo.bindType = ConstantInternal.LoginType.getByCode(FunJson.optInt(bindInfoObject, "bind_type"));
                if (bindInfo.bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                    continue;
                }

                bindInfo.displayName = FunJson.optString(bindInfoObject, "bind_display_name");
                bindInfo.info = new BindInfo.Info();
                bindInfo.info.id = FunJson.optString(innerBindObject, "id");
                bindInfo.info.name = FunJson.optString(innerBindObject, "name");
                bindInfo.info.email = FunJson.optString(innerBindObject, "email");
                bindInfo.info.avatar = FunJson.optString(innerBindObject, "avatar");

                this.bindInfo.add(bindInfo);
            }
        }
        return this;
    }
}
