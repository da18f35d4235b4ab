/*
 * Configures the camera flow: rooms serve as groups, the security-device assigner adds the camera,
 * and success moves to Wi-Fi setup with the context from setContext.
 */
package com.pb.camera.add_device.devices;

import com.pb.camera.add_device.component.AssignSecDevice;
import com.pb.camera.add_device.component.JumpToSetWifi;
import com.pb.camera.add_device.component.RoomGroupView;
import com.pb.camera.bean.DeviceMode;

public class AddCamera extends AbstractAddDevice {

    public AddCamera(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    protected void init() {
        assign = new AssignSecDevice(deviceMode);
        jumpTo = new JumpToSetWifi(context, deviceMode);
        groupView = new RoomGroupView(deviceMode);
    }
}
