/*
 * Shows wiring instructions for a device that is not a camera, with a hint image chosen by the
 * deviceType string extra. A help link opens HelpActivity at step 6. The next-step button returns
 * to HomePageActivity in a new task.
 */
package com.pb.camera.setwifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pb.camera.HomePageActivity;
import com.pb.camera.R;

public class SetOtherDeviceWIFIActivity extends AppCompatActivity{


    public static final String DEVICE_TYPE = "deviceType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_other_device_wifi);
        Intent intent = getIntent();
        String deviceType = null;
        try {
            deviceType = intent.getStringExtra(DEVICE_TYPE);
        }catch (NumberFormatException e){
            e.printStackTrace();
            deviceType = intent.getStringExtra(DEVICE_TYPE);
        }
        ImageView imageView = (ImageView) findViewById(R.id.device_hint_image);
        // Only the type strings "9" and "15" swap in the window-detector image; any other value,
        // or a missing extra, keeps the layout's default image.
        if ("9".equals(deviceType) || "15".equals(deviceType)) {
            imageView.setImageResource(R.drawable.image_window_dector);
        }

        findViewById(R.id.tv_bottom_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetOtherDeviceWIFIActivity.this, HelpActivity.class);
                // HelpActivity reads the "step" int extra; 6 selects the help page for this
                // screen.
                intent.putExtra("step", 6);
                startActivity(intent);
            }
        });
    }

        /**
         * 点击跳转到主页面
         */
        public void OnNextStep (View view){
            Intent intent = new Intent(this, HomePageActivity.class);
            // FLAG_ACTIVITY_NEW_TASK alone does not clear the setup activities below; it only
            // starts the home page as a task launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
