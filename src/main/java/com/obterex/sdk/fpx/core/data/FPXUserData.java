package com.obterex.sdk.fpx.core.data;

import java.util.List;

/**
 * 登录用户数据 (the fields of the account module's FPXUserData)
 */
public class FPXUserData {
    public String accountId;        // 通行证id
    public String userId;           // 用户的uid
    public String ticket;           // 渠道票据
    public String loginData;        // 用户登录 data
    public String sessionKey;       // session_key
    public long userIdCreateTs;     // 用户的uid生成时间戳
    public long currentFpId;        // 当前fp_id
    public long deleteAccountTimeDown; // 注销倒计时
    public List<Long> fpIdList;     // 账号绑定了的fpid
    public boolean isNew;           // 是否为新账号
    public boolean isFormal;        // 是否为正式用户

    /**
     * The other user replaces this one: every field is copied.
     */
    public void update(FPXUserData other) {
        if (other == null) return;
        accountId = other.accountId;
        userId = other.userId;
        ticket = other.ticket;
        loginData = other.loginData;
        sessionKey = other.sessionKey;
        userIdCreateTs = other.userIdCreateTs;
        currentFpId = other.currentFpId;
        deleteAccountTimeDown = other.deleteAccountTimeDown;
        fpIdList = other.fpIdList;
        isNew = other.isNew;
        isFormal = other.isFormal;
    }
}
