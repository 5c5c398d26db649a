package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for photos to share (see ShareDialog). */
public class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {

    private final List<SharePhoto> items;

    private SharePhotoContent(List<SharePhoto> items, ShareHashtag hashtag) {
        super(hashtag);
        this.items = items;
    }

    public List<SharePhoto> getItems() {
        return items;
    }

    public static class Builder {
        private final List<SharePhoto> items = new ArrayList<>();
        private ShareHashtag hashtag;

        public Builder addPhoto(SharePhoto item) {
            items.add(item);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(items, hashtag);
        }
    }
}
