/*
 * Shows one media URL full screen in a VideoView with the platform's playback controls and starts
 * playing as soon as the activity is created. onCreate builds the view and controller before it
 * asks getMediaUrl for the address, so a subclass that overrides that hook can already reach
 * videoView.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the media of its URL extra. */
public class ExoMediaPlayerActivity extends AppCompatActivity {
    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getMediaUrl()));
        videoView.start();
    }

    protected String getMediaUrl() {
        return getIntent().getStringExtra("URL");
    }
}
