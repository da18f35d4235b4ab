/*
 * Helpers for the add-device flow. A DeviceMode's hex devtype is turned into decimal and sorted
 * into one of five type constants, and that constant picks the AbstractAddDevice subclass to
 * build. ChangeDeviceToEquipment converts the device into the Equipment form used by per-room
 * device managers, and addToGroup puts it into the cached list of its group.
 * createNewEnviromentRoom creates the environment room on the server and resumes the assignment
 * through AssignEnvDev.
 */
package com.pb.camera.add_device.component;

import com.pb.camera.add_device.devices.AbstractAddDevice;
import com.pb.camera.add_device.devices.AddCamera;
import com.pb.camera.add_device.devices.AddEnvironmentAccessories;
import com.pb.camera.add_device.devices.AddEnvironmentGateWay;
import com.pb.camera.add_device.devices.AddPureGateWay;
import com.pb.camera.add_device.devices.AddSecAccessories;
import com.pb.camera.application.App;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.utils.Logger;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import java.util.List;

public class Utils {

    private static final String TAG = "Utils";

    //    根据DeviceType判断需要执行的操作
    public final static int CAMERA_TYPE = 0;
    public final static int SEC_ACCESSORIES = 1;
    public final static int ENVIRONMENT_ACCESSORIES_TYPE = 2;
    public final static int ENVIRONMENT_GATEWAY_TYPE = 3;
    public final static int PURE_GATEWAY_TYPE = 4;

    /**
     * devtype is hex, so "0C" is tested as "12". The checks run in order: camera first, then
     * environment types other than "6", then "6" as the environment gateway, then "3593" as a pure
     * gateway. Everything else counts as a security accessory. A null or non-hex value throws
     * NumberFormatException, which is not caught here.
     */
    public static int getAddDeviceType(String deviceType) {
        deviceType = "" + Integer.parseInt(deviceType, 16);
        if (DeviceType.isCameraDevice(deviceType)) {
            return Utils.CAMERA_TYPE;
        } else if (DeviceType.isEnvironmentDevice(deviceType) &&
                !"6".equals(deviceType)) {
            return Utils.ENVIRONMENT_ACCESSORIES_TYPE;
        } else if ("6".equals(deviceType)) {
            return Utils.ENVIRONMENT_GATEWAY_TYPE;
        } else if ("3593".equals(deviceType)) {
            return Utils.PURE_GATEWAY_TYPE;
        } else {
            return Utils.SEC_ACCESSORIES;
        }
    }

    public static AbstractAddDevice getAddDeviceClass(DeviceMode deviceMode) {
        return getAddDeviceClass(deviceMode, getAddDeviceType(deviceMode.getDevtype()));
    }

    /**
     * Any value outside the five constants builds AddSecAccessories through the default branch,
     * the same as SEC_ACCESSORIES.
     */
    public static AbstractAddDevice getAddDeviceClass(DeviceMode deviceMode, int addingDeviceType) {
        AbstractAddDevice addDevice;
        switch (addingDeviceType) {
            case Utils.CAMERA_TYPE:
                addDevice = new AddCamera(deviceMode);
                break;

            case Utils.ENVIRONMENT_ACCESSORIES_TYPE:
                addDevice = new AddEnvironmentAccessories(deviceMode);
                break;

            case Utils.ENVIRONMENT_GATEWAY_TYPE:
                addDevice = new AddEnvironmentGateWay(deviceMode);
                break;

            case Utils.PURE_GATEWAY_TYPE:
                addDevice = new AddPureGateWay(deviceMode);
                break;
            case Utils.SEC_ACCESSORIES:
            default:
                addDevice = new AddSecAccessories(deviceMode);
                break;

        }
        return addDevice;
    }

    //    DeviceMode转Equipment
    public static Equipment ChangeDeviceToEquipment(DeviceMode mDevice) {
        Equipment mEquipment = new Equipment();
        mEquipment.setDalias(mDevice.getDalias());
        // The type is stored in decimal. If the whole string is not hex, only its last character
        // is parsed, so "Q5" gives "5". If that character is not hex either, the second exception
        // escapes.
        try {
            mEquipment.setDtypes("" + Integer.parseInt(mDevice.getDevtype(), 16));
        } catch (NumberFormatException e) {
            String type = mDevice.getDevtype().
                    substring(mDevice.getDevtype().length() - 1, mDevice.getDevtype().length());
            mEquipment.setDtypes("" + Integer.parseInt(type, 16));
            e.printStackTrace();
        }


        // Ids are stored lower-case, and each new Equipment starts with device state "0".
        mEquipment.setDids(mDevice.getDevid().toLowerCase());
        mEquipment.setGroupname(mDevice.getGname());
        mEquipment.setGroupid(mDevice.getDevgroupId());
        mEquipment.setDevState("0");
        return mEquipment;
    }

    /**
     * With no device manager for the group id, the equipment is dropped without notice and nothing
     * is cached.
     */
    public static void addToGroup(Equipment equipment) {
        RoomDeviceManager roomDeviceManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(equipment.getGroupid());
        if (roomDeviceManager != null) {
            roomDeviceManager.addDevice(equipment);
        }
    }

    public static void addToGroup(DeviceMode deviceMode) {
        Equipment equipment = ChangeDeviceToEquipment(deviceMode);
        addToGroup(equipment);
    }

    /**
     * Returns true only when the environment room exists and its other-device list holds an entry
     * of type "0". If there is no room or no such entry, it returns false.
     */
    public static boolean isEnvirnmentGateWayExist() {
        Room room = RoomManager.getRoomManager().getEnvironemtRoom();
        if (room != null) {
            RoomDeviceManager deviceManager = GlobalRoomDeviceManager.getInstance()
                    .getDeviceManager(room.getGids());
            List<Equipment> list = deviceManager.getmOtherDevices();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if ("0".equals(list.get(i).getDtypes())) { // 判断是否有网关
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Creates the environment room on the server. On success it registers the room in RoomManager
     * and assigns deviceMode to it. On failure the listener gets a fixed message.
     */
    public static void createNewEnviromentRoom(final DeviceMode deviceMode, final IAssign.AddDeviceListenerInterface addDeviceListenerInterface) {
        DrPengChannleWork.creatGroup(Room.environment_room_name, new ChannleWorkInterface<String>() {
            @Override
            public void onFailed(String message) {
                addDeviceListenerInterface.onAddDeviceFailed("新建房间失败");
            }

            @Override
            public String onSuccess(String groupId) {
                // 构造环境房间实体类并加入房间管理，设备归入该房间
                Room room = new Room();
                room.setName(Room.environment_room_name);
                room.setAccounts(App.getInstance().getAccount());
                room.setGids(groupId);
                room.setUserid(App.getInstance().getUserId_2());
                RoomManager.getRoomManager().addEnvironemtRoom(room);
                deviceMode.setDevgroupId(groupId);
                deviceMode.setGname(Room.environment_room_name);
                Logger.d(TAG, room.toString());
                // deviceMode already carries the new group id, so this second pass does not stop
                // at the null check and goes on to preJudge.
                new AssignEnvDev(deviceMode).addDevice2Group(addDeviceListenerInterface);
                return null;
            }
        });
    }

}
