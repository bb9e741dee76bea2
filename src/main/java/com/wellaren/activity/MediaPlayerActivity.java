/*
 * Plays whatever the app-wide MediaManager holds, rather than an intent extra, and titles the
 * screen with the media's title.
 */
package com.wellaren.activity;

import android.graphics.Color;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaManager;

/** Plays what the app's MediaManager was last given; audio plays over a black screen. */
public class MediaPlayerActivity extends ExoMediaPlayerActivity {
    @Override
    protected String getMediaUrl() {
        // This hook runs from the parent's onCreate after videoView exists, so the view can
        // already be styled here.
        MediaManager media = ((ApplicationContext) getApplicationContext()).mediaManager;
        getSupportActionBar().setTitle(media.getTitle());
        if (!media.isVideo()) {
            videoView.setBackgroundColor(Color.BLACK);
        }
        return media.getUrl();
    }
}
