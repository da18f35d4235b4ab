/*
 * Activity whose only behavior is to set its content view to the activity_play_cloud_record layout
 * when it is created.
 */
package com.pb.camera.h264;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pb.camera.R;

/**
 * 云录像播放页面
 */

public class PlayCloudRecord extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_cloud_record);


    }
}
