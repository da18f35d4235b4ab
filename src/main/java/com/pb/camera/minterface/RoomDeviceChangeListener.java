/*
 * Notified when equipment is deleted, added or renamed; each callback also passes a
 * RoomDeviceManager alongside the Equipment.
 */
package com.pb.camera.minterface;

import com.pb.camera.bean.Equipment;
import com.pb.camera.roommanager.RoomDeviceManager;

public interface RoomDeviceChangeListener {
    void onDeviceDelete(Equipment equipment, RoomDeviceManager roomDeviceManager);

    void onDeviceAdd(Equipment equipment, RoomDeviceManager roomDeviceManager);

    void onDeviceRename(Equipment equipment, RoomDeviceManager roomDeviceManager);
}
