package com.obterex.sdk.upload.image;

import org.json.JSONObject;

/**
 * A picture sent for review (Uploader.uploadImage).
 */
public final class Image {

    private Image() { }

    public static class Config {
        public String appId;
        /** signs the request */
        public String appKey;
        /** the review server (servers.pic_upload_review.domain) */
        public String baseUrl;
    }

    public interface Callback {
        /**
         * @param response the server's data ({url, review_status}) on success
         */
        void onResult(boolean isSuccess, int errorCode, String msg, JSONObject response);
    }
}
