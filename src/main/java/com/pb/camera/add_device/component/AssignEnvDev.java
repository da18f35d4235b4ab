/*
 * Assigns an environment device to the environment room's group. The group id comes from the room
 * held by RoomManager, or the room is created first and its creation callback calls back in with
 * the new id. Once an id is set, preJudge runs, and only its success leads to afterPreJudge, which
 * adds the device to the group. Either failure goes straight to the listener.
 */
package com.pb.camera.add_device.component;

import com.pb.camera.bean.DeviceMode;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

public class AssignEnvDev extends IAssign {

    public AssignEnvDev(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    public void addDevice2Group(final AddDeviceListenerInterface addDeviceListenerInterface) {
        // On success, the room creation callback writes the new group id into deviceMode and
        // assigns again.
        if (RoomManager.getRoomManager().getEnvironemtRoom() == null) {
            Utils.createNewEnviromentRoom(deviceMode, addDeviceListenerInterface);
        } else {
            deviceMode.setDevgroupId(RoomManager.getRoomManager().getEnvironemtRoom().getGids());
        }

        // With no group id yet (the room is being created), the method returns here.
        if (deviceMode.getDevgroupId() == null) {
            return;
        } else {
           // preJudge must succeed before the add request is sent, and its result value is
           // ignored.
           DrPengChannleWork.preJudge(deviceMode, new ChannleWorkInterface() {
               @Override
               public Object onSuccess(Object result) {
                   afterPreJudge(deviceMode, addDeviceListenerInterface);
                   return null;
               }

               @Override
               public void onFailed(String t) {
                    addDeviceListenerInterface.onAddDeviceFailed(t);
               }
           });
        }

    }

    public void afterPreJudge(DeviceMode deviceMode, final AddDeviceListenerInterface addDeviceListenerInterface) {
        DrPengChannleWork.addEnvDevice2Group(deviceMode, new ChannleWorkInterface<String>() {

            @Override
            public String onSuccess(String result) {
                // The listener hears of success before the local room device list is updated, so
                // code run inside onAddDeviceSuccess will not yet find the device there.
                addDeviceListenerInterface.onAddDeviceSuccess();
                Utils.addToGroup(AssignEnvDev.this.deviceMode);
                return null;
            }

            @Override
            public void onFailed(String t) {
                addDeviceListenerInterface.onAddDeviceFailed(t);
            }
        });
    }
}
