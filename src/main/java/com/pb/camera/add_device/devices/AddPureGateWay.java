/*
 * Configures the gateway-only flow: rooms serve as groups, the security-device assigner adds the
 * device, and success moves to the JumpToEasyLink step, as the environment gateway does.
 */
package com.pb.camera.add_device.devices;

import com.pb.camera.add_device.component.AssignSecDevice;
import com.pb.camera.add_device.component.JumpToEasyLink;
import com.pb.camera.add_device.component.RoomGroupView;
import com.pb.camera.bean.DeviceMode;

public class AddPureGateWay extends AbstractAddDevice {

    public AddPureGateWay(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    protected void init() {
        assign = new AssignSecDevice(deviceMode);
        jumpTo = new JumpToEasyLink(context, deviceMode);
        groupView = new RoomGroupView(deviceMode);
    }
}
