/*
 * Shows an animated door-closing hint for a number of seconds, then moves on to
 * SettleAccountActivity. onCreate reads "closeTime" from the extras (30 when absent), loads the
 * GIF with Glide and posts a delayed Timer message. When that message arrives, handlerTime opens
 * the settlement screen with the same extras and finishes this one. onDestroy removes pending
 * messages, so leaving early does not trigger the move.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;

public class DoorCloseTipActivity extends BaseActivity {
    private static final String TAG = "DoorCloseTipActivity";

    ImageView ivGifDoorClose;

    private Bundle bundle;

    /**
     * Message code that handleMessage matches to start the move to settlement.
     */
    private final int Timer = 100;
    private int closeTime = 30;//默认 30 秒关闭提示界面
    private Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Timer) {
                // Forwards the received extras unchanged, closeTime included, to the settlement
                // screen.
                showActivity(DoorCloseTipActivity.this, SettleAccountActivity.class, bundle);
                GoloActivityManager.create().finishActivity(DoorCloseTipActivity.this);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_close);

        ivGifDoorClose = (ImageView) findViewById(R.id.iv_gif_door_close);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            closeTime = bundle.getInt("closeTime", 30);
        }

        Log.i(TAG, "onCreate: " + closeTime + "秒");

        Glide.with(context)
                .load(R.drawable.ic_gif_door_close) //此处gif图片存放在drawable目录下
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivGifDoorClose);

        // The delay is in milliseconds, so the default closeTime of 30 gives 30 * 1000 = 30000 ms.
        handlerTime.sendEmptyMessageDelayed(Timer, closeTime * 1000); // 打开箱门时间之后，关闭箱门提示页面
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 在Activity销毁的时候，清除Handler和Message。
        if (handlerTime != null) {
            // Passing null removes every pending message and callback, including the Timer
            // message.
            handlerTime.removeCallbacksAndMessages(null);
            handlerTime = null;
        }
    }
}
