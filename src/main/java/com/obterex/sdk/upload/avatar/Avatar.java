package com.obterex.sdk.upload.avatar;

/**
 * A role's avatar (custom picture) sent for review (Uploader.uploadAvatar).
 */
public final class Avatar {

    private Avatar() { }

    public static class Config {
        public String roleId;
        public String accountId;
        public String serverId;
        public String channelId;
        public String appId;
        /** signs the request */
        public String appKey;
        /** the review server (servers.pic_upload_review.domain) */
        public String baseUrl;
        /** the game's own data, handed back with the review */
        public String payload;
        public int level;
        public double payment;
        public boolean isManualReview;
    }

    public interface Callback {
        /**
         * @param url the picture's URL on success, else the error message
         */
        void onResult(boolean status, int errorCode, String url);
    }
}
