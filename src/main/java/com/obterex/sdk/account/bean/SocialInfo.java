/*
 * Holds the identity a social login returned (id, token, name, email and avatar) alongside the raw
 * JSON it came from. Access is through plain getters and setters with no checks or conversion.
 */
package com.obterex.sdk.account.bean;

import org.json.JSONObject;

public class SocialInfo {
    private String socialId;        // 社交登录 用户 ID
    private String socialToken;     // 社交登录 Token
    private String socialName;      // 社交登录 用户名
    private String socialEmail;     // 社交登录 邮箱
    private String socialAvatar;    // 社交登录 头像概览
    private JSONObject socialData; // 社交登录原始信息。其中包含 socialId/socialToken/socialName/socialEmail 等在内的全部 key-value 信息

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public void setSocialName(String socialName) {
        this.socialName = socialName;
    }

    public String getSocialName() {
        return socialName;
    }

    public void setSocialEmail(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public String getSocialEmail() {
        return socialEmail;
    }

    public JSONObject getSocialData() {
        return socialData;
    }

    /**
     * Keeps the given JSONObject by reference, so later edits by the caller show through
     * getSocialData. Nothing keeps it in step with the separate fields.
     */
    public void setSocialData(JSONObject socialData) {
        this.socialData = socialData;
    }

    public String getSocialAvatar() {
        return socialAvatar;
    }

    public void setSocialAvatar(String socialAvatar) {
        this.socialAvatar = socialAvatar;
    }
}
