/*
 * Starts network setup for camera devices and closes the add-device screens behind it; for any
 * other type jump() does nothing. The DeviceMode is first converted to an Equipment, so the type
 * is checked in its decimal form and the id arrives lower-case before being upper-cased for the
 * extras.
 */
package com.pb.camera.add_device.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pb.camera.add_device.SettingCameraNameActivity;
import com.pb.camera.application.App;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Equipment;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.setwifi.SettingCameraNetActivity;

public class JumpToSetWifi extends IJumpTo {

    public JumpToSetWifi(Context context, DeviceMode deviceMode) {
        super(context, deviceMode);
    }

    @Override
    public void jump() {
        Equipment equipment = Utils.ChangeDeviceToEquipment(deviceMode);
        if (DeviceType.isCameraDevice(equipment.getDtypes())) {
            Intent intentC = new Intent(context, SettingCameraNetActivity.class);
            intentC.putExtra("UUID", equipment.getDids().toUpperCase());
            intentC.putExtra("DeviceType", equipment.getDtypes().toUpperCase());
            intentC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentC);

            SettingCameraNameActivity settingCameraNameActivity = null;
            // The loop keeps the last matching activity in the list, and only that one is
            // finished.
            for (Activity activity: App.getInstance().getAllActivity()) {
                if (activity instanceof SettingCameraNameActivity) {
                    settingCameraNameActivity = (SettingCameraNameActivity) activity;
                }
            }
            if (settingCameraNameActivity != null) {
                settingCameraNameActivity.finish();
            }
            ((Activity) context).finish();
        }
    }
}
