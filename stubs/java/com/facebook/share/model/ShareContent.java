package com.facebook.share.model;

/** Stand-in for Facebook's share content (see ShareDialog): the hashtag it carries. */
public abstract class ShareContent<P extends ShareContent<P, E>, E> {

    private final ShareHashtag shareHashtag;

    ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
