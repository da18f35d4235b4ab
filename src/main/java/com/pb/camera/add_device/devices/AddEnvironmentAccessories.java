/*
 * Configures the environment-accessory flow, which builds no group view and returns home on
 * success, and refuses to assign unless an environment gateway is already present.
 */
package com.pb.camera.add_device.devices;

import com.pb.camera.R;
import com.pb.camera.add_device.component.AssignEnvDev;
import com.pb.camera.add_device.component.JumpToHome;
import com.pb.camera.add_device.component.Utils;
import com.pb.camera.bean.DeviceMode;

public class AddEnvironmentAccessories extends AbstractAddDevice{

    private static final String ENVIRONMENT_GATEWAY = "0006";

    @Override
    protected void init() {
        assign = new AssignEnvDev(deviceMode);
        jumpTo = new JumpToHome(context, null);
    }

    public AddEnvironmentAccessories(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    public void finishAssign() {
        // With no gateway, the listener (if one is set) gets a localized error and nothing is
        // assigned; this reads the context's resources, so setContext must have run first.
        if (!Utils.isEnvirnmentGateWayExist()) {
            if (mAddDeviceInterface != null) {
                mAddDeviceInterface.addDeviceFailed(context.getResources().getString(R.string.no_environment_gateway_detect));
            }
        } else {
            super.finishAssign();
        }
    }
}
