/*
 * Player that takes its video from a video-info XML extra instead of a plain url extra. The parsed
 * VideoInfo gets the title and image extras, then its url and title go to the inherited player.
 */
package com.talmefen.player;

import android.content.Intent;

import com.quavavan.train.InterfaceKey;
import com.talmefen.player.model.VideoInfo;
import com.talmefen.player.util.XmlParser;

/**
 * Plays the video that extra content, a video-info XML, names, with extra title and img.
 */
public class PhonePlayerActivity extends NormalActivity {
    String sessionId;
    String api;
    VideoInfo videoInfo;

    @Override
    protected void play(Intent intent) {
        sessionId = intent.getStringExtra(InterfaceKey.EXTRA_SESSIONID);
        api = intent.getStringExtra(InterfaceKey.EXTRA_API_NAME);
        videoInfo = XmlParser.parseVideoInfoResult(intent.getStringExtra(InterfaceKey.EXTRA_PLAY_CONTENT));
        // parseVideoInfoResult must return a non-null VideoInfo, since its fields are written
        // here.
        videoInfo.title = intent.getStringExtra(InterfaceKey.EXTRA_TITLE_NAME);
        videoInfo.img = intent.getStringExtra(InterfaceKey.EXTRA_IMAGE_NAME);
        play(videoInfo.url, videoInfo.title);
    }
}
