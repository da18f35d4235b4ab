/*
 * Configures the environment-gateway flow: the environment assigner adds the device, no group view
 * is built, and success moves to the JumpToEasyLink step with the current context.
 */
package com.pb.camera.add_device.devices;

import com.pb.camera.add_device.component.AssignEnvDev;
import com.pb.camera.add_device.component.JumpToEasyLink;
import com.pb.camera.bean.DeviceMode;

public class AddEnvironmentGateWay extends AbstractAddDevice {

    public AddEnvironmentGateWay(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    protected void init() {
        assign = new AssignEnvDev(deviceMode);
        jumpTo = new JumpToEasyLink(context, deviceMode);
    }
}
