/*
 * Notified with the affected Room when a room is deleted, added or renamed.
 */
package com.pb.camera.minterface;

import com.pb.camera.bean.Room;

public interface RoomChangeListener {
    void onRoomDelete(Room room);

    void onAddRoom(Room room);

    void onRoomRename(Room room);
}
