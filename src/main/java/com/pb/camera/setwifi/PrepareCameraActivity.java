/*
 * Passes 2 to onStep and plays a looping tutorial video from assets in a SurfaceView, then routes
 * to the next screen by camera type. playFromStart adds a SurfaceView with a 750:1334 ratio. On
 * surfaceChanged during creation, a TaskHelper task opens the asset and waits until creation ends;
 * the callback then sets the data source and prepares asynchronously, and onPrepared starts
 * playback. isStop and mIsHolderDestroyed are checked at each async step, so a stopped activity or
 * lost surface skips playback. surfaceDestroyed releases the player, and onResume restarts a
 * prepared player or rebuilds the view.
 */
package com.pb.camera.setwifi;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;

import java.io.IOException;

/**
 * 准备界面
 *
 */
public class PrepareCameraActivity extends BaseSetWifiActivity {
    private static final String TAG = "PrepareCameraActivity";
    private MediaPlayer mPlayer;
    private boolean mIsReady;
    /**
     * Set only in onPrepared; onResume resumes the player only when this is true and the surface
     * still exists.
     */
    private boolean mIsPlayerPrepared;
    private String uuid;
    private String deviceType;

    /**
     * Starts true, so onResume after layout, before any surface exists, rebuilds the video view.
     */
    private boolean mIsHolderDestroyed = true;
    /**
     * Set in onStop and cleared in onResume; read in surfaceChanged, the task callback and
     * onPrepared.
     */
    private boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateView();
        onStep(2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizing uses mFrameLayout's measured height, and focus arrives after layout. The null
        // check keeps later focus gains from adding another view.
        if (hasFocus && mPlayer == null) {
            playFromStart();
        }
    };

    private void playFromStart() {
        mPlayer = new MediaPlayer();
        mIsPlayerPrepared = false;
        // Width is height × 750 / 1334, e.g. a 1334 px tall frame gives a 750 px wide view,
        // centered both ways.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFrameLayout.getMeasuredHeight() * 750 / 1334, mFrameLayout.getHeight());
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        final SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.setLayoutParams(layoutParams);
        mFrameLayout.addView(surfaceView);

        final SurfaceHolder holder = surfaceView.getHolder();

        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Buffer keeps the same ratio from the real surface height, e.g. 1000 px tall
                // gives 562 px wide after integer division.
                holder.setFixedSize(holder.getSurfaceFrame().height() * 750 / 1334, holder.getSurfaceFrame().height());
                surfaceView.requestLayout();
                mIsReady = true;
                mIsHolderDestroyed = false;
            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
                if (isStop) return;
                // isCreating is true only for the surfaceChanged that comes with creation, so the
                // video load starts once per new surface.
                if (holder.isCreating()){
                    Logger.d(TAG , "surface changed "+width +" : " +height);
                    TaskHelper.exec(new TaskHelper.Task() {
                        public AssetFileDescriptor assetFileDescriptor;

                        @Override
                        public void execute() throws Exception {
                            assetFileDescriptor = getAssets().openFd("cartoon_set_wifi_step2.mp4");
                            // Polls every 100 ms on the task thread until creation callbacks
                            // finish, so setDisplay runs on a fully created surface.
                            while (holder.isCreating()){
                                Thread.sleep(100);
                            }
                        }

                        @Override
                        public void callback(Exception e) {
                            // If the activity stopped or the surface was lost during loading, the
                            // descriptor is closed and nothing plays.
                            if (isStop|| holder == null || mIsHolderDestroyed){
                                closeQuietly(assetFileDescriptor);
                                return;
                            }
                            mPlayer.setDisplay(holder);
                            try {
                                //prepare
                                mPlayer.setDataSource(assetFileDescriptor.getFileDescriptor() , assetFileDescriptor.getStartOffset() , assetFileDescriptor.getLength());
                                // Preparation is asynchronous; playback begins in onPrepared.
                                mPlayer.prepareAsync();
                                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        try {
                                            // Checked again because the activity may have stopped,
                                            // or the surface may have gone, during preparation.
                                            if (isStop|| holder == null || mIsHolderDestroyed){
                                                return;
                                            }
                                            mPlayer.start();
                                            mPlayer.setLooping(true);
                                            mIsPlayerPrepared = true;
                                        }catch (IllegalStateException e1){
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } finally {
                                // MediaPlayer lets the caller close the descriptor once
                                // setDataSource returns, so it is closed on every path.
                                closeQuietly(assetFileDescriptor);
                            }
                        }
                    });
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here and setting the flag lets onResume rebuild the view through
                // playFromStart.
                releasePlayer();
                mIsHolderDestroyed = true;
            }
        });
    }



    @Override
    protected void onFinish() {
        //do nothing
    }

    @Override
    public void OnNextStep(View view) {
        // isSelfResearchCam decides the route. True goes straight to SettingCameraWifiActivity,
        // otherwise SelectCameraActivity; both receive UUID and DeviceType.
        if (isSelfResearchCam()) {
            Intent intent = new Intent(this, SettingCameraWifiActivity.class);
            intent.putExtra("UUID", getIntent().getStringExtra("UUID"));
            intent.putExtra("DeviceType", getIntent().getStringExtra("DeviceType"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SelectCameraActivity.class);
            intent.putExtra("DeviceType", getIntent().getStringExtra("DeviceType"));
            intent.putExtra("UUID", getIntent().getStringExtra("UUID"));
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
        // A prepared player on a live surface resumes. With the surface gone and the frame laid
        // out (height > 0), the view is rebuilt. Otherwise onWindowFocusChanged or the surface
        // callbacks start playback.
        if (mPlayer != null && mIsPlayerPrepared && !mIsHolderDestroyed){
            mPlayer.start();
        }else if (mIsHolderDestroyed && mFrameLayout.getHeight() > 0){
            playFromStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mPlayer != null) {
                // pause throws IllegalStateException in states such as not yet prepared; then the
                // catch leaves isStop unchanged.
                mPlayer.pause();
            }
            isStop = true;
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Accepts null, and close failures are printed instead of thrown.
     */
    private static void closeQuietly(AssetFileDescriptor afd) {
        if (afd == null) return;
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        // Release runs as a TaskHelper job, so mPlayer is cleared when the job runs, not when this
        // method returns.
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = null;
            }
        });
    }
}
