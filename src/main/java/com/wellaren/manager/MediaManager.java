/*
 * One shared slot read by MediaPlayerActivity. setMedia leaves isVideo alone, so unless setIsVideo
 * is called the last value carries over.
 */
package com.wellaren.manager;

/** The media that MediaPlayerActivity plays next. */
public class MediaManager {
    private String url;
    private String title;
    private boolean isVideo;

    public void setMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public String getUrl() { return url; }

    public String getTitle() { return title; }

    public boolean isVideo() { return isVideo; }
}
