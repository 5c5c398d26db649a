package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for a photo to share (see ShareDialog). */
public class SharePhoto extends ShareMedia {

    private SharePhoto(Uri uri) {
        super(uri);
    }

    public static class Builder {
        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}
