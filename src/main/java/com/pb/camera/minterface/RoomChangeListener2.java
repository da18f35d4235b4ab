/*
 * Declares the same three room callbacks as RoomChangeListener, but as a separate type.
 */
package com.pb.camera.minterface;

import com.pb.camera.bean.Room;

public interface RoomChangeListener2 {
    void onRoomDelete(Room room);

    void onAddRoom(Room room);

    void onRoomRename(Room room);
}
