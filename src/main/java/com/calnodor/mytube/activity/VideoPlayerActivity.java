/*
 * Plays one video file full screen, given its path through start. start puts the path in the
 * "path" extra, and onCreate reads it and wires a VideoView with playback controls. Once the media
 * is prepared, it locks the orientation to portrait or landscape from the video's width and
 * height. Play events and sessions are reported to Umeng analytics.
 */
package com.calnodor.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calnodor.R;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayerActivity extends AppCompatActivity {

    //data
    private String videoPath;

    //view
    private VideoView videoView;

    private int videoHeight;
    private int videoWidth;

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context,VideoPlayerActivity.class);
        intent.putExtra("path",videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title request and the full-screen flag come before setContentView, as the window
        // feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_videoplayer);

        videoPath = getIntent().getStringExtra("path");

        Uri mUri = Uri.parse(videoPath);
        videoView = (VideoView) findViewById(R.id.mVedioView1);

        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        videoView.setVideoURI(mUri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth= mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // Taller than wide means portrait; e.g. 720x1280 gives portrait, while 1920x1080
                // or a square video gives landscape.
                if(videoHeight > videoWidth) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        // VideoView begins playback once preparation completes, so start can be called before
        // onPrepared runs.
        videoView.start();

        MobclickAgent.onEvent(this,"PlayVideo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause for analytics session timing.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
