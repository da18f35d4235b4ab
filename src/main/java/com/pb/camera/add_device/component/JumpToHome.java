/*
 * Returns to the home page. FLAG_ACTIVITY_NEW_TASK lets the stored context start it even when that
 * context is not an Activity, and DeviceMode is not read.
 */
package com.pb.camera.add_device.component;

import android.content.Context;
import android.content.Intent;

import com.pb.camera.HomePageActivity;
import com.pb.camera.bean.DeviceMode;

public class JumpToHome extends IJumpTo {

    public JumpToHome(Context context, DeviceMode deviceMode) {
        super(context, deviceMode);
    }

    @Override
    public void jump() {
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
