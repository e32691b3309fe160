/*
 * Plays a video on the player layout. onCreate hands the launching intent to play(Intent), which
 * reads the url and title extras and passes them on to play(String, String); subclasses override
 * play(Intent) to take those values from elsewhere.
 */
package com.talmefen.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavavan.train.InterfaceKey;

/**
 * Plays the video at extra url, showing extra title.
 */
public class NormalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        play(getIntent());
    }

    protected void play(Intent intent) {
        play(intent.getStringExtra(InterfaceKey.EXTRA_URL_NAME), intent.getStringExtra(InterfaceKey.EXTRA_TITLE_NAME));
    }

    protected void play(String url, String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // The title is set even without a url; then no video is set up or started.
        if (url == null) {
            return;
        }
        VideoView video = (VideoView) findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(url));
        video.start();
    }
}
