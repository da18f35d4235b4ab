/*
 * Assigns a security device to the group already set in deviceMode with one server request. The
 * outcome goes to the listener, and on success the device is added to the local room device list.
 */
package com.pb.camera.add_device.component;

import com.pb.camera.bean.DeviceMode;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

public class AssignSecDevice extends IAssign {

    public AssignSecDevice(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    public void addDevice2Group(final AddDeviceListenerInterface addDeviceListenerInterface) {
        DrPengChannleWork.addDevice2Group(deviceMode, new ChannleWorkInterface<String>() {
            @Override
            public String onSuccess(String result) {
                // Success is reported before the local list is updated.
                addDeviceListenerInterface.onAddDeviceSuccess();
                Utils.addToGroup(deviceMode);
                return null;
            }

            @Override
            public void onFailed(String t) {
                addDeviceListenerInterface.onAddDeviceFailed(t);
            }
        });
    }
}
