/*
 * Starts and runs the house-video screen. start passes the placement, video id, cache name and
 * store tag as intent extras, and onCreate reads them into fields that the player listeners, click
 * and onDestroy share, then plays the file. The show event fires when the video is prepared and
 * the close event from onDestroy, so every way out, whether the video ends, fails or the screen is
 * left, reports it.
 */
package com.support.delicious;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.support.google.AdConfig;

/**
 * Plays the cached house video (file cacheName + videoId) full screen and reports show, click
 * and close as video-type (2) events of "delicious"; a touch opens the store of the video item.
 */
public class VideoActivity extends Activity {
    private String placement;
    private String videoId;
    private String tag;

    public static void start(Activity activity, String placement, String videoId, String cacheName, String tag) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("placement", placement);
        intent.putExtra("videoId", videoId);
        intent.putExtra("cacheName", cacheName);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        placement = intent.getStringExtra("placement");
        videoId = intent.getStringExtra("videoId");
        tag = intent.getStringExtra("tag");
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                SdkEnv.sendEvent(1, "delicious", placement, 2);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ending and failing both just finish, and the close event then comes from
                // onDestroy.
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift counts, so one tap gives one click. Every touch is consumed, which
                // keeps VideoView's own onTouchEvent from running.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    click();
                }
                return true;
            }
        });
        // The cache key is cacheName followed directly by videoId, so "video" and "12" give
        // "video12".
        videoView.setVideoURI(Uri.parse(SdkCache.cache().makeUri(intent.getStringExtra("cacheName") + videoId, false)));
        videoView.start();
    }

    private void click() {
        SdkEnv.sendEvent(2, "delicious", placement, 2);
        AdConfig config = AdConfig.getInstance();
        // Finds the first type-5 item whose videoId matches. With no match, only the click event
        // is sent and nothing opens, and every tap repeats both the event and the store opening.
        for (int i = 0; i < config.getItemCount(5); i++) {
            AdConfig.AdData item = config.getItem(5, i);
            if (item.videoId != null && item.videoId.equals(videoId)) {
                SdkEnv.openPlayStore(item.packageName, tag);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        SdkEnv.sendEvent(3, "delicious", placement, 2);
        super.onDestroy();
    }
}
