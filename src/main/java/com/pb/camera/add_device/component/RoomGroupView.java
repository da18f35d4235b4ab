/*
 * Backs a room picker. setupShow loads RoomManager's rooms into listItems and returns their names
 * in the same order, and handleChoose copies the picked room's group id and name into the shared
 * DeviceMode.
 */
package com.pb.camera.add_device.component;

import com.pb.camera.R;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Room;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.utils.Assert;

import java.util.ArrayList;
import java.util.List;

public class RoomGroupView extends IGroupView<Room> {


    public RoomGroupView(DeviceMode deviceMode) {
        super(deviceMode);
    }

    @Override
    public List<String> setupShow() {
        ArrayList<String> mShowItems = new ArrayList<>();
        listItems = RoomManager.getRoomManager().getRooms();
        Assert.notNull(listItems);
        for (Room room: listItems) {
            mShowItems.add(room.getName());
        }
        return mShowItems;
    }

    @Override
    public void handleChoose(int position) {
        Room room = listItems.get(position);
        mDeviceMode.setDevgroupId("" + room.getGids());
        mDeviceMode.setGname(room.getName());
    }

    @Override
    public int getDefaultPos(int position) {
        // Positions past the end fall back to the first room: with 3 rooms, position 5 gives 0.
        // setupShow must have filled listItems first.
        return position >= listItems.size() ? 0: position;
    }

    @Override
    public int getHintMsg() {
        return R.string.add_camera_room_hint;
    }

    @Override
    public int getNoneSelectMsg() {
        return R.string.none_rooms;
    }

}
