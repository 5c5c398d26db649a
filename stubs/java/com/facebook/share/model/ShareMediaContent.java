package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for photos and videos to share (see ShareDialog). */
public class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {

    private final List<ShareMedia> items;

    private ShareMediaContent(List<ShareMedia> items, ShareHashtag hashtag) {
        super(hashtag);
        this.items = items;
    }

    public List<ShareMedia> getItems() {
        return items;
    }

    public static class Builder {
        private final List<ShareMedia> items = new ArrayList<>();
        private ShareHashtag hashtag;

        public Builder addMedium(ShareMedia item) {
            items.add(item);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(items, hashtag);
        }
    }
}
