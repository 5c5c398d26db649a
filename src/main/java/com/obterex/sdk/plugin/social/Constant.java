/*
 * Holds the shared vocabulary of the social plugin: share kinds, platforms and numeric result
 * codes. Each platform carries a display name, a share code, an auth code and a helper class name
 * formed from SOCIAL_IMP_NAME. Lookups scan the constants in declaration order and return Unknown
 * or UNKNOWN when nothing matches. Name matching goes through a per-platform predicate, so a
 * platform can accept aliases.
 */
package com.obterex.sdk.plugin.social;

import android.text.TextUtils;

import com.milavia.sdk.base.interfaces.IDataProcessing;

import java.util.Locale;

public final class Constant {
    private Constant() {
    }

    /**
     * Kinds of content that can be shared; lowerName is the key that findByName compares against.
     */
    public enum ShareType {

        UNKNOWN,
        TEXT,
        URL,
        IMAGE,
        VIDEO,
        IMAGE_TO_URL("imageToUrl"),
        ;

        private final String lowerName;

        /**
         * Case-insensitive lookup by lowerName, and empty or null input gives UNKNOWN. Example:
         * "IMAGETOURL" finds IMAGE_TO_URL because its key is "imageToUrl", but "image_to_url"
         * gives UNKNOWN.
         */
        public static ShareType findByName(String name) {

            if (TextUtils.isEmpty(name)) {
                return UNKNOWN;
            }

            for (ShareType e : ShareType.values()) {
                if (e.lowerName.equalsIgnoreCase(name)) {
                    return e;
                }
            }

            return UNKNOWN;
        }

        ShareType(String lowerName) {
            this.lowerName = lowerName;
        }

        /**
         * The default key is the constant name lowered with the English locale, so VIDEO gives
         * "video" whatever the device locale is.
         */
        ShareType() {
            this.lowerName = this.name().toLowerCase(Locale.ENGLISH);
        }

        public String getLowerName() {
            return lowerName;
        }
    }

    /**
     * Platforms that a helper can be bound to. A share code of -1 marks a platform without share
     * support, and 0 appears on more than one constant.
     */
    public enum SocialPlatform {
        Unknown("unknown", 0, 0),

        WeChatSession("WeChat", 1, 11),

        /**
         * This is the two-number form: 2 is the auth code, and the share code becomes -1.
         */
        WeChatTimeline("WeChatTimeline", 2
        ),

        QQSession("QQ", 3, 20
        ),

        QZone("QZone", 4, 0
        ),

        WeiBo("Weibo", 5, 0),

        DouYin("DouYin", 6, 0),

        XHS("XHS", 7, 0),

        BiliBili("BiliBili", 8, 0),

        TikTok("TikTok", 9, 22),

        Facebook("Facebook", 10, 10),

        /**
         * Accepts both "System" and "contacts", in any case, as this platform's name.
         */
        System("System", 100, 101, new IDataProcessing<String, Boolean>() {
            @Override
            public Boolean callback(String name) {
                return SocialPlatform.System.lowerName.equalsIgnoreCase(name)
                        || "contacts".equalsIgnoreCase(name);
            }
        }),

        /**
         * Shares code 0 with Unknown, so findByShareCode(0) returns Unknown, which is declared
         * first.
         */
        WhatsApp("WhatsApp", 0, 11),

        Google("Google", 13
        ),

        Line("Line", 18),

        Discord("Discord", 21),
        VK("VK", 12),
        HuaWei("HuaWei", 19),
        Twitter("Twitter",11,16),
        ;

        private final String name;
        private final String lowerName;
        private final int shareCode;
        private final String className;
        private final int authCode;
        /**
         * Name predicate used by equalsByName and findByName. When a constructor passes null, it
         * is set to a case-insensitive match on lowerName.
         */
        private final IDataProcessing<String, Boolean> isSamePlatform;

        /**
         * Example: "WeChat" gives class name
         * com.obterex.sdk.plugin.social.platform.WeChatSocialHelper.
         */
        SocialPlatform(String name, int shareCode, int authCode) {
            this(name, shareCode, authCode, String.format(SOCIAL_IMP_NAME, name));
        }

        /**
         * The class name is formatted from the display name, not the constant name, so QQSession
         * yields ...platform.QQSocialHelper.
         */
        SocialPlatform(String name, int shareCode, int authCode, String className) {
            this(name, shareCode, authCode, className, null);
        }

        SocialPlatform(String name, int shareCode, int authCode, IDataProcessing<String, Boolean> isSamePlatform) {
            this(name, shareCode, authCode, String.format(SOCIAL_IMP_NAME, name), isSamePlatform);
        }

        SocialPlatform(String name, int shareCode, int authCode, String className, IDataProcessing<String, Boolean> isSamePlatform) {
            this.name = name;
            this.lowerName = name.toLowerCase(Locale.ENGLISH);
            this.shareCode = shareCode;
            this.className = className;
            this.authCode = authCode;
            if (isSamePlatform == null) {
                // The lambda reads lowerName when it is called, and by then the constructor has
                // already set it.
                isSamePlatform = s -> this.lowerName.equalsIgnoreCase(s);
            }
            this.isSamePlatform = isSamePlatform;
        }

        // Platform without share support: share code is -1
        SocialPlatform(String name, int authCode) {
            this(name, -1, authCode);
        }

        SocialPlatform(String name, int authCode, String className) {
            this(name, -1, authCode, className);
        }

        /**
         * Returns the first constant in declaration order with this share code, or Unknown if none
         * has it. For example, -1 finds WeChatTimeline, and 11 finds Twitter, because
         * WeChatSession's 11 is its auth code.
         */
        public static SocialPlatform findByShareCode(int shareCode) {
            for (SocialPlatform platform : SocialPlatform.values()) {
                if (platform.shareCode == shareCode) {
                    return platform;
                }
            }
            return Unknown;
        }

        public String getName() {
            return name;
        }

        public int getShareCode() {
            return shareCode;
        }

        public String getClassName() {
            return className;
        }

        /**
         * Compares the exact display name with case-sensitive equals: "WeChat" finds
         * WeChatSession, while "wechat" gives Unknown.
         */
        @Deprecated
        public static SocialPlatform findByLowName(String lowName) {
            for (SocialPlatform platform : SocialPlatform.values()) {
                if (platform.name.equals(lowName)) {
                    return platform;
                }
            }
            return Unknown;
        }

        /**
         * Returns the first platform whose predicate accepts the name, otherwise Unknown. A null
         * name matches no default predicate, because equalsIgnoreCase(null) is false.
         */
        public static SocialPlatform findByName(String name) {
            for (SocialPlatform platform : SocialPlatform.values()) {
                if (platform.equalsByName(name)) {
                    return platform;
                }
            }
            return Unknown;
        }

        public int getAuthCode() {
            return authCode;
        }

        public String getLowerName() {
            return lowerName;
        }

        public boolean equalsByName(String name) {
            // A custom predicate may return null, and that counts as no match.
            Boolean res = isSamePlatform.callback(name);
            return res != null && res;
        }

    }

    /**
     * Pattern for helper class names. SocialManager loads the class it produces by reflection and
     * calls that class's static getInstance.
     */
    static final String SOCIAL_IMP_NAME = "com.obterex.sdk.plugin.social.platform.%1$sSocialHelper";

    /**
     * Result codes passed to ShareCallback. SocialManager itself sends only FAIL, and its upload
     * path also forwards whatever code the upload failure reports.
     */
    public static final class ErrCode {
        private ErrCode() {
        }

        /**
         * 分享成功
         */
        public static final int OK = 0;

        /**
         * 分享失败
         */
        public static final int FAIL = 1;

        public static final int SHARE_TO_PLATFORM = 101;

        /**
         * 取消分享
         */
        public static final int CANCEL = 2;

        /**
         * 不支持分享操作
         */
        public static final int NOT_SUPPORT = 3;

        public static final int NEED_AUTH = 4;
        /**
         * 需要同意用户协议
         */
        public static final int OPEN_TERMS = 202;
        public static final int OPEN_PRIVACY = 201;
    }
}
