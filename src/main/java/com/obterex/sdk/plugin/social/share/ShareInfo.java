/*
 * A plain holder given to IShare's methods; each field stays null until its setter is called.
 */
package com.obterex.sdk.plugin.social.share;

import java.util.List;

/**
 * What to share: a url, local image and video files, hashtags.
 */
public class ShareInfo {
    private String url;
    /**
     * The setters keep the list that was passed in, so later changes to that list show here.
     */
    private List<String> images;
    private List<String> videos;
    private List<String> hashTagList;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public List<String> getImages() { return images; }

    public void setImages(List<String> images) { this.images = images; }

    public List<String> getVideos() { return videos; }

    public void setVideos(List<String> videos) { this.videos = videos; }

    public List<String> getHashTagList() { return hashTagList; }

    public void setHashTagList(List<String> hashTagList) { this.hashTagList = hashTagList; }
}
