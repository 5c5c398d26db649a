package com.obterex.sdk.plugin.social.platform;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the social platforms' sign-in (their SDKs and servers can't be had here): the
 * test identity that a platform's stand-in answers, and the token it gives, which the stand-in
 * passport server checks.
 * <p>
 * Setting (system property) stub.social.&lt;platform&gt; (google, facebook, discord, huawei,
 * line, qq, tiktok, twitter, vk, wechat): "cancel" (the player cancels), "fail" (the sign-in
 * fails), else the player's id there ("&lt;platform&gt;-player" when unset). Name, e-mail,
 * avatar and token follow from the platform and the id; the token is
 * "&lt;platform&gt;.&lt;id&gt;.&lt;signature&gt;".
 */
public final class StandInIdentity {

    public static final String CANCEL = "cancel";
    public static final String FAIL = "fail";

    public final String platform;
    public final String id;
    public final String name;
    public final String email;
    public final String avatar;
    public final String token;

    private StandInIdentity(String platform, String id) {
        this.platform = platform;
        this.id = id;
        this.name = "Player " + id;
        this.email = id + "@" + platform + ".example";
        this.avatar = "https://" + platform + ".example/avatar/" + id + ".png";
        this.token = platform + "." + id + "." + sign(platform, id);
    }

    /**
     * What the setting says for the platform: CANCEL, FAIL or the player's id.
     */
    public static String setting(String platform) {
        String value = System.getProperty("stub.social." + platform);
        return value == null || value.isEmpty() ? platform + "-player" : value;
    }

    /**
     * The identity the setting gives, or null when it says cancel or fail.
     */
    public static StandInIdentity current(String platform) {
        String value = setting(platform);
        return CANCEL.equals(value) || FAIL.equals(value) ? null : of(platform, value);
    }

    public static StandInIdentity of(String platform, String id) {
        return new StandInIdentity(platform, id);
    }

    /**
     * The identity whose token this is, or null for a token no stand-in gave.
     */
    public static StandInIdentity ofToken(String token) {
        if (token == null) return null;
        int first = token.indexOf('.');
        int last = token.lastIndexOf('.');
        if (first <= 0 || last <= first) return null;
        StandInIdentity identity = of(token.substring(0, first), token.substring(first + 1, last));
        return identity.token.equals(token) ? identity : null;
    }

    private static String sign(String platform, String id) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(("stand-in-" + platform).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            byte[] bytes = mac.doFinal(id.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 8; i++) hex.append(String.format("%02x", bytes[i]));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
