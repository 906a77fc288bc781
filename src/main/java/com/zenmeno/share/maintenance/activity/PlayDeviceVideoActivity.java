/*
 * Plays the video whose URI comes in the "videoPath" extra, with standard media controls; playback
 * starts by itself once the player is prepared, scaled to fill the view with cropping.
 */
package com.zenmeno.share.maintenance.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;

public class PlayDeviceVideoActivity extends BaseActivity{

    private String videoPath = "";
    private VideoView vvPlayDevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paly_video_device_use);
        initView(this, "操作示范视频");

        videoPath = getIntent().getStringExtra("videoPath");

        init();

    }

    private void init() {

        vvPlayDevice = (VideoView) findViewById(R.id.vv_play_video_device_use);

        // The videoPath extra must be set, since Uri.parse throws on null.
        Uri uri = Uri.parse(videoPath);
        vvPlayDevice.setVideoURI(uri);
        vvPlayDevice.setMediaController(new MediaController(context));
        vvPlayDevice.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Set in onPrepared because the MediaPlayer instance is only available once the
                // video is prepared.
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                vvPlayDevice.start();

            }
        });
    }

}
