package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for a video to share (see ShareDialog). */
public class ShareVideo extends ShareMedia {

    private ShareVideo(Uri uri) {
        super(uri);
    }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
