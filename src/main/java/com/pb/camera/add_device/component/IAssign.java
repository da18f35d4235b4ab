/*
 * Base for strategies that put the device described by deviceMode into a group and report the
 * asynchronous result through AddDeviceListenerInterface.
 */
package com.pb.camera.add_device.component;

import com.pb.camera.bean.DeviceMode;

import java.io.Serializable;

public abstract class IAssign implements Serializable {

    protected DeviceMode deviceMode;
    public IAssign(DeviceMode deviceMode) {
        this.deviceMode = deviceMode;
    }

    public interface AddDeviceListenerInterface {
        void onAddDeviceSuccess();

        void onAddDeviceFailed(String message);
    }


    public abstract void addDevice2Group(AddDeviceListenerInterface addDeviceListenerInterface);
}
