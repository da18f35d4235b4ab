/*
 * Opens the gateway network setting screen. The device id is passed as an extra under that
 * screen's GATEID key, and it is the only value read from DeviceMode.
 */
package com.pb.camera.add_device.component;

import android.content.Context;
import android.content.Intent;

import com.pb.camera.bean.DeviceMode;
import com.pb.camera.environment.GateawayNetSettingActivity;

public class JumpToEasyLink extends IJumpTo {

    public JumpToEasyLink(Context context, DeviceMode deviceMode) {
        super(context, deviceMode);
    }

    @Override
    public void jump() {
        Intent intent = new Intent(context, GateawayNetSettingActivity.class);
        intent.putExtra(GateawayNetSettingActivity.GATEID, deviceMode.getDevid());
        context.startActivity(intent);
    }
}
