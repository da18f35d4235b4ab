/*
 * Plays introducepic.gif from the assets on first login, and the enter button opens
 * HomePageActivity in a new task and closes this screen. onDestroy stops the animation, detaches
 * it from the view and recycles it.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 首次登录的产品介绍：播放 assets 里的 introducepic.gif，点击"立即体验"进入首页（LogInActivity 已经 finish）。
 */
public class VideoIntroduceActivity extends Activity implements View.OnClickListener {

    private GifImageView mGifImageView;
    private GifDrawable mGifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_introduce);
        mGifImageView = (GifImageView) findViewById(R.id.video_introduce_gif);
        findViewById(R.id.video_introduce_enter).setOnClickListener(this);
        try {
            // If the asset cannot be read, the exception is only logged; the screen stays without
            // animation and the button still works.
            mGifDrawable = new GifDrawable(getAssets(), "introducepic.gif");
            mGifImageView.setImageDrawable(mGifDrawable);
            mGifDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, HomePageActivity.class);
        // NEW_TASK lets HomePageActivity start in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null when loading failed; recycle releases the GIF's native frame memory, so it is
        // detached from the view first.
        if (mGifDrawable != null) {
            mGifDrawable.stop();
            mGifImageView.setImageDrawable(null);
            mGifDrawable.recycle();
            mGifDrawable = null;
        }
        super.onDestroy();
    }
}
