package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for a link to share (see ShareDialog). */
public class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {

    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
        super(hashtag);
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
