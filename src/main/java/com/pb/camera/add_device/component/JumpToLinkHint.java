/*
 * Opens the Wi-Fi setup screen for other devices and passes the device type as a decimal string
 * under the deviceType extra.
 */
package com.pb.camera.add_device.component;

import android.content.Context;
import android.content.Intent;

import com.pb.camera.bean.DeviceMode;
import com.pb.camera.setwifi.SetOtherDeviceWIFIActivity;

public class JumpToLinkHint extends IJumpTo {

    public JumpToLinkHint(Context context, DeviceMode deviceMode) {
        super(context, deviceMode);
    }

    @Override
    public void jump() {
        Intent intent = new Intent(context, SetOtherDeviceWIFIActivity.class);
        String type = "15";
        try {
            // devtype is hexadecimal, so "1F" becomes "31". A null or non-hex value throws, which
            // leaves the fallback "15".
            type = "" + Integer.parseInt(deviceMode.getDevtype(), 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        intent.putExtra("deviceType", type);
        context.startActivity(intent);
    }
}
