package com.obterex.sdk;

/**
 * The push library's settings, filled by the FPX push plugin (FunPushHelper) before FPPush.init
 * and read by PushServerAPI and FPPushHelper.
 */
public class FcmPushConfig {
    /** The push server, config servers.push.domain. */
    public static String serverUrl;
    public static String lang;
    public static String appId;
    /** The logged-in account id, set on each registration. */
    public static String userId;
    /** AES key and IV of the request and reply bodies. */
    public static String mApiKey;
    public static String mApiIV;
    /** The HMAC key of the AUTH header, config app_secret. */
    public static String mAppSecret;
    /** Sound files in res/raw, comma separated ("bell.mp3,coin.wav"): one channel each. */
    public static String mSoundName;
}
