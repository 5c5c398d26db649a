package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a video to share (see ShareDialog). */
public class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {

    private final List<ShareVideo> items;

    private ShareVideoContent(List<ShareVideo> items, ShareHashtag hashtag) {
        super(hashtag);
        this.items = items;
    }

    public List<ShareVideo> getItems() {
        return items;
    }

    public static class Builder {
        private final List<ShareVideo> items = new ArrayList<>();
        private ShareHashtag hashtag;

        /**
         * Each call adds a video, whereas the Facebook SDK's setVideo replaces the content's one
         * video.
         */
        public Builder setVideo(ShareVideo item) {
            items.add(item);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(items, hashtag);
        }
    }
}
