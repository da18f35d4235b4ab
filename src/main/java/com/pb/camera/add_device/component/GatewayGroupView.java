/*
 * Backs a picker of gateway cameras. setupShow loads every gateway camera into listItems and
 * returns their aliases in the same order, so a picked index maps straight back to an Equipment.
 * handleChoose copies that gateway's group id and name into the shared DeviceMode, and
 * getDefaultPos preselects a gateway found in a given room.
 */
package com.pb.camera.add_device.component;

import com.pb.camera.R;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.roommanager.DeviceManagerUtils;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.roommode.object.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class GatewayGroupView extends IGroupView<Equipment> {

    public GatewayGroupView(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    public List<String> setupShow() {
        listItems = DeviceManagerUtils.getAllGateCamera();
        List<String> showItems = new ArrayList<>();
        for (Equipment equipment: listItems) {
            showItems.add(equipment.getDalias());
        }
        return showItems;
    }

    @Override
    public void handleChoose(int position) {
        Equipment equipment = listItems.get(position);
        mDeviceMode.setDevgroupId("" + equipment.getGroupid());
        mDeviceMode.setGname(equipment.getGroupname());
    }

    /**
     * 默认选中该房间内的网关
     * @param position 房间的位置
     * @return 网关在列表中的位置，没有找到时为0
     */
    public int getDefaultPos(int position) {
        // setupShow must have run first, because matches are looked up in listItems.
        int defaultPos = 0;
        List<Room> rooms = RoomManager.getRoomManager().getRooms();
        if (position >= rooms.size()) {
            return defaultPos;
        }

        Room room = rooms.get(position);
        RoomDeviceManager roomDeviceManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(room.getGids());
        if (roomDeviceManager == null) {
            return defaultPos;
        }

        List<Equipment> equipments = roomDeviceManager.getmRoomDevices();
        if (equipments == null) {
            return defaultPos;
        }

        // This stays 0 when the room has no gateway-type device, and becomes -1 only if every
        // candidate missed; both cases give 0 below. For example, if the first gateway is not in
        // the list and the second sits at index 3, the result is 3.
        int foundPos = 0;
        for (Equipment equipment: equipments) {
            if (!DeviceType.isGateCamera(equipment.getDtypes())
                    && !"3593".equals(equipment.getDtypes())) {
                continue;
            }
            // indexOf depends on Equipment's equality. A -1 means this room device is not in the
            // picker list, so the scan moves on to the next candidate.
            foundPos = listItems.indexOf(equipment);
            if (foundPos != -1) {
                break;
            }
        }
        if (foundPos != -1) {
            defaultPos = foundPos;
        }
        return defaultPos;
    }

    @Override
    public int getHintMsg() {
        return R.string.select_gate_way_device;
    }

    @Override
    public int getNoneSelectMsg() {
        return R.string.none_gate_camera;
    }
}
