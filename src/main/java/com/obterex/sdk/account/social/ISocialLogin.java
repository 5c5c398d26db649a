/*
 * Contract for one social login provider: init must report success before SocialFactory stores it,
 * and the stored provider then handles auth, logout and closing its views.
 */
package com.obterex.sdk.account.social;

import com.milavia.sdk.base.interfaces.IFPCallback;
import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONObject;

public interface ISocialLogin {

    /**
     * 社会登录实例初始化，主要工作是提取并解析相关信息，为验证做准备
     *
     * @param data 与社交登录相关的基础信息
     */
    void init(JSONObject data, IFPCallback<JSONObject, Integer> call);

    /**
     * 发起社交登录验证
     */
    void auth(AuthResultListener listener);

    /**
     * sdk账号注销
     */
    void logout();

    /**
     * 关闭当前界面
     */
    void closeView();

    /**
     * 对应的社媒类型
     */
    ConstantInternal.LoginType loginType();

}
