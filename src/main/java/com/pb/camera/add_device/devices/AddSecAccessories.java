/*
 * Configures the security-accessory flow: a GatewayGroupView supplies the choices to attach to,
 * the security-device assigner adds the device, and success moves to the JumpToLinkHint step.
 */
package com.pb.camera.add_device.devices;

import com.pb.camera.add_device.component.AssignSecDevice;
import com.pb.camera.add_device.component.GatewayGroupView;
import com.pb.camera.add_device.component.JumpToLinkHint;
import com.pb.camera.bean.DeviceMode;

public class AddSecAccessories extends AbstractAddDevice {

    public AddSecAccessories(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    protected void init() {assign = new AssignSecDevice(deviceMode);

        jumpTo = new JumpToLinkHint(context, deviceMode);

        groupView = new GatewayGroupView(deviceMode);
    }
}
