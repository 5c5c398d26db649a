/*
 * Carries one user's identity from a social platform, filled through setters by the platform code
 * and read by helpers such as Util.callAuth. T is the type of the platform's own data.
 */
package com.obterex.sdk.plugin.social.base;

import com.obterex.sdk.plugin.social.Constant;

/**
 * What a social platform tells of its user: token, id, name, e-mail, avatar and the platform's
 * own data.
 */
public class SocialInfo<T> {
    private String socialToken;
    private String socialId;
    private String socialName;
    private String socialEmail;
    private String socialAvatar;
    /**
     * Null unless setSocialData is called.
     */
    private T socialData;
    private Constant.SocialPlatform socialPlatform;

    public SocialInfo() {
    }

    /**
     * Copies every field except socialData, because other's data is not known to be a T; the copy
     * starts with null data.
     */
    public SocialInfo(SocialInfo<?> other) {
        this.socialToken = other.socialToken;
        this.socialId = other.socialId;
        this.socialName = other.socialName;
        this.socialEmail = other.socialEmail;
        this.socialAvatar = other.socialAvatar;
        this.socialPlatform = other.socialPlatform;
    }

    public String getSocialToken() { return socialToken; }

    public void setSocialToken(String socialToken) { this.socialToken = socialToken; }

    public String getSocialId() { return socialId; }

    public void setSocialId(String socialId) { this.socialId = socialId; }

    public String getSocialName() { return socialName; }

    public void setSocialName(String socialName) { this.socialName = socialName; }

    public String getSocialEmail() { return socialEmail; }

    public void setSocialEmail(String socialEmail) { this.socialEmail = socialEmail; }

    public String getSocialAvatar() { return socialAvatar; }

    public void setSocialAvatar(String socialAvatar) { this.socialAvatar = socialAvatar; }

    public T getSocialData() { return socialData; }

    public void setSocialData(T socialData) { this.socialData = socialData; }

    public Constant.SocialPlatform getSocialPlatform() { return socialPlatform; }

    public void setSocialPlatform(Constant.SocialPlatform socialPlatform) { this.socialPlatform = socialPlatform; }
}
